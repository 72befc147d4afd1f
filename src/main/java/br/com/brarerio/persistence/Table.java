package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Será utilizadas nas tabelas do banco de dados.
 * Serve para ordenar os nomes das tabelas
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    // nome da tabela no banco
    // Caso nao informe o nome a tabela tera o mesmo nome da classe
    // Mas é recomendado informar
    String name() default "";
}
