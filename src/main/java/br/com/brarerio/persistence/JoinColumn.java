package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Utilizada para mapear junção de tabelas 1:1, 1:N ou N:N
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE})
public @interface JoinColumn {

    //name: informa o nome da coluna.
    String name() default "";

    //Padrão true. Permite que tenha valor null. Caso seja false a coluna será criada não será nulavel. Declarando NOT NULL
    boolean nullable() default true;

    //Se true permitirá Inserir. Caso seja false não conseguar
    // fazer inserção de um novo registro no banco de dados.
    boolean insertable() default true;

    // referencedColumnName: nome da outra coluna correspondente a chave estrangeira.
    // Será analisada se a variavel campo estiver marcada com qualquer relacionamente a outra tabela
    // OneToOne ou OneToMany ou ManytoOne ou ManytoMany
    // Ah! deve-se informar o nome da chave primaria atraves do nome da coluna
    // na outra classe
    String referencedColumnName() default "";
}
