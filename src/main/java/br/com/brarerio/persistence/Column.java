package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Usada em métodos e campos para definir características da coluna. Ela é opicional.
 * As colunas são criadas por padrões caso não haja essa anotação.
 * <p>
 * As colunas terão o mesmo nome da propriedade(campo) informado. Exemplo:
 * <p>
 * public class Pessoa {
 * {@code @Column}
 * private String nome;
 * }
 * A coluna na tabela no banco de dados se chamará nome.
 * <p>
 * Caso queira usar um nome especifico deve informar o nome da coluna na anotação. Ex:
 * <p>
 * public class Pessoa {
 * {@code @Column(name="nm_usuario")}
 * private String nome;
 * }
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Column {

    //  name: nome da coluna no banco de dados
    String name() default "";

    //nullable: se receber false, não poderá ter valor null. Será adicionado o  NOT NULL
    boolean nullable() default false;

    // Se true as características da coluna serão alteradas e passarão a ter um índice único.
    // Isso significa que não podera ser inserido valores iguais na coluna.
    boolean unique() default false;

    //Define o tamanho da coluna
    int length() default 0;
}
