package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Semelhante ao muitos para um e um para muitos sem tabela de junção ou principal
 * <p>
 * O ManyToOne é normalmente usado em combinação com OneToMany para criar um relacionamento bidirecional.
 * Neste caso, o ManyToOne definir a propriedade de o OneToMany.
 * Note que, no exemplo abaixo, mappedBy é usado para enfatizar que OneToMany é a fonte, e não a cópia o relacionamento em uma tabela de junção
 * Usamos, pra amarrar os dois valores(FK e PK) atraves do ManyToOne
 * Da outra maneria seria Many to one unidirecional (sem uso adicional de tabela)
 * <p>
 * Modo de utilizar:
 * <p>
 * %Classe A - owning side
 * Para deixar claro quem é quem no relacionamento, utilizamos a classe A como owner
 * {@code @OneToMany(mappedBy = "b")}
 * private Set<B> bs;
 * <p>
 * <p>
 * %Classe B - inverse side
 * <p/>
 * {@code @ManyToOne}
 * private A a;
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ManyToOne {

    //Forçar o carregamento dos dados do banco. O default é EAGER.
    FetchType fetch() default FetchType.EAGER;
}
