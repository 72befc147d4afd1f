package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * É uma anotação pra declarar que o atributo atual será mapeado
 * com chaves primarias, da qual garantirá a unicidade.
 * <p>
 * Obrigatorio
 * <p>
 * Modo de utilizar:
 * <p>
 * <p><b>
 * %Classe
 * <p/>
 * {@code @Id}
 * private Long id;
 * </b></p>
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Id {
    // Defaults to true, so a bare @Id has autoIncrement = true; write @Id(autoIncrement = false)
    // to turn it off.
    boolean autoIncrement() default true;
}
