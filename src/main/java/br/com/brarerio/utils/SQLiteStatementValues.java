/*
 * Binds one entity field into a compiled SQLiteStatement at a given parameter position, with the
 * conversions chosen by the field type's name. A JoinColumn field binds the referenced object's
 * key instead of the object, as ConvertValues does. A null value binds nothing.
 */
package br.com.brarerio.utils;

import android.database.sqlite.SQLiteStatement;

import br.com.brarerio.persistence.JoinColumn;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SQLiteStatementValues<T> {

    /**
     * indice is the statement's 1-based parameter position. On an exception the column name is
     * printed and the message logged, and that parameter is left unbound.
     */
    public static void DbType(Object object, Field column, SQLiteStatement stmt, int indice) {
        try {

            column.setAccessible(true);

            Class<?> columnType = column.getType();
            String columnName = StringSqlFormat.columnName(column);
            Object columnValue = column.get(object);

            if (columnValue != null) {
                if (column.isAnnotationPresent(JoinColumn.class)) {
                    Field joinColumn = StringSqlFormat.getJoinColumn(column);
                    joinColumn.setAccessible(true);
                    columnName = StringSqlFormat.getJoinColumnName(column);
                    columnType = joinColumn.getType();
                    // The key is read from the referenced object, not from object.
                    columnValue = joinColumn.get(columnValue);
                    values(columnType, columnName, columnValue, joinColumn, stmt, indice);
                } else {
                    values(columnType, columnName, columnValue, column, stmt, indice);
                }
            }
        } catch (Exception e) {
            System.out.println("Nome coluna " + StringSqlFormat.columnName(column));
            Logs.e(e.getMessage());
        }
    }

    private static SQLiteStatement values(Class<?> columnType, String columnName, Object columnValue, Field column, SQLiteStatement stmt, int indice) {
        switch (columnType.getName()) {
            case "short":
            case "java.lang.Short":
            case "java.lang.Byte":
                // Short and Byte widen to long through Number.longValue.
                stmt.bindLong(indice, ((Number) columnValue).longValue());
                break;
            case "java.lang.String":
                stmt.bindString(indice, (String) columnValue);
                break;
            case "int":
            case "java.lang.Integer":
                // The value goes through its text form, so 42 becomes "42" and then 42L.
                stmt.bindLong(indice, Long.parseLong(columnValue.toString()));
                break;
            case "long":
            case "java.lang.Long":
                stmt.bindLong(indice, (long) columnValue);
                break;
            case "double":
            case "java.lang.Double":
                stmt.bindDouble(indice, (double) columnValue);
                break;
            case "float":
            case "java.lang.Float":
                stmt.bindDouble(indice, ((Number) columnValue).doubleValue());
                break;
            case "boolean":
            case "java.lang.Boolean":
                // Booleans bind as 1 or 0, which ConvertValues reads back by comparing the text to
                // "1".
                stmt.bindLong(indice, (columnValue).equals(true) ? 1 : 0);
                break;
            case "[B":
                stmt.bindBlob(indice, (byte[]) columnValue);
                break;
            case "java.util.Date":
                if (columnValue != null) {
                    // This is the same pattern ConvertValues parses when reading.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    stmt.bindString(indice, dateFormat.format((Date) columnValue));
                }
                break;
            case "java.util.Calendar":
                if (columnValue != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    stmt.bindString(indice, dateFormat.format(((Calendar) columnValue).getTime()));
                }
                break;
            default:
                Logs.e(String.format("%s%s%s%s", "Tipo não definido: ", columnType.getName(), ". Table: ", columnName));
                break;
        }

        // The statement passed in is returned, and DbType does not use the result.
        return stmt;
    }

}
