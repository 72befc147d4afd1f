package br.com.brarerio.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Usada para ignorar campos. Padrão de uso:
 * <p><b>
 * {@link Ignore}
 * private String nome;
 * </b></p>
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {
}
