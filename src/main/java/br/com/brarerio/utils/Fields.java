package br.com.brarerio.utils;

import br.com.brarerio.interfaces.Ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Campos da própria classe que são colunas: nem static, nem transient, nem @Ignore. Os campos de
 * uma superclasse (como SarueRecord) não são colunas.
 */
public class Fields {

    public static List<Field> getTableFields(Class<?> table) {
        List<Field> columns = new ArrayList<>();
        for (Field field : table.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && !field.isAnnotationPresent(Ignore.class))
                columns.add(field);
        }
        return columns;
    }

    public static List<Field> getDeclaredFields(Class<?> table) {
        return getTableFields(table);
    }
}
