package br.com.brarerio.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Devera ser usado com propriedades do tipo java.util.Date e java.util.Calendar.
 * Indica o stipo de persistencia a ser usado no banco.
 * Ex:
 * %Classe
 * <p/>
 * {@code @Temporal(TemporalType.TIMESTAMP)}
 * private Date data;
 * <p>
 * TemporalType.DATE: usado para recuperar somente a data - 2015-12-20
 * TemporalType.TIME: usado para recuperar somente horario - 12:00:00
 * TemporalType.TIMESTAMP: usado para recuperar ambos valores - 2015-12-20 12:00:00
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Temporal {
    // value has no default, so every @Temporal must name a TemporalType, as in
    // @Temporal(TemporalType.TIMESTAMP). The converters here always write Date and Calendar as
    // yyyy-MM-dd HH:mm:ss text, whatever the type.
    TemporalType value();

    //Caso true persisitra a data do sistema. Catso false horario informado pelo usuario.
    boolean current() default false;
}
