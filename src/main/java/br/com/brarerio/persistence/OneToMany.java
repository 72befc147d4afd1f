package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Essa anotação deve ser usada somente no lado onde um registro A possui vários registros B.
 * Utilizado em relacionamentos N:N caso ele seja o Filho ou 1:N caso ele seja o Pai da relação.
 * Para especificar o lado Pai quando possuir um relacionamento 1 para N com bidirecionalidade,
 * deve usar o mappedBy.
 * <p>
 * mappedBy: informa que a entidade sera refernciado pela entidade B com um atributo já mapeado ambos do lado da entidade A.
 * <p>
 * Modo de utilizar:
 * <p>
 * %Classe A
 * Como não especifica o mappedBy, a classe B poderá ter através da anotação ManyToOne.
 * {@code@OneToMany}
 * <p>
 * private Long idClasse;
 * {@code@OneToMany(mappedBy = "b")}
 * private Set<B> bs;
 * <p>
 * %Classe B
 * Como em B foi especificado a classe A com mappedBy, a Classe B será entidade relacional.
 *
 * private Long idClasse;
 * {@code@ManyToOne}
 * private a a;
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface OneToMany {
    /**
     * Indica o nome do campo na entidade de destino que é mapeado para a entidade.
     */
    String mappedBy() default "";

    /**
     * O padrão é EAGER.
     */
    FetchType fetch() default FetchType.EAGER;
}
