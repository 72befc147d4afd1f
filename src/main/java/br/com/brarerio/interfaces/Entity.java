package br.com.brarerio.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Essa anotação é fundamental. Sem ela as classes não serão consideradas
 * tabelas para o SGBD. É obrigatoria. Seu padrão
 *
 * <b>@Entity</b>
 * <p>
 * public class Pessoa {
 * }
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Entity {
}
