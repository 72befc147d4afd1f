package br.com.brarerio.produce;

import br.com.brarerio.interfaces.Ignore;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.persistence.ManyToOne;
import br.com.brarerio.utils.StringSqlFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sql {

    private static String TABLE_PRINCIPAL;
    private static StringBuilder JOIN = new StringBuilder();
    private static StringBuilder TABLES = new StringBuilder();
    private static List<Field> fieldsNew = new ArrayList<>();

    /**
     * Order matters: base columns come first, then each joined table's columns in join order.
     * where is appended verbatim after WHERE, and null leaves the clause out.
     */
    public static String crud(Class<?> base, String where) {
        TABLE_PRINCIPAL = StringSqlFormat.TableName(base);
        generatesSql(TABLE_PRINCIPAL, base.getDeclaredFields());
        getAllFields(Arrays.asList(base.getDeclaredFields()), base);
        generateSqlJoin(fieldsNew);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ")
                .append(TABLES)
                .append(" FROM ")
                .append(TABLE_PRINCIPAL);
        if (JOIN.length() > 0) {
            sql.append(JOIN);
        }

        if (where != null) {
            sql.append(" WHERE ")
                    .append(where);
        }
        // Resets the shared buffers so the next call starts empty.
        clear();
        return sql.toString();
    }

    //Get todos os campos a partir do pai que fazem parte de outras tabelas
    private static void getAllFields(List<Field> fields, Class<?> type) {
        // Depth-first: a field is added before the fields of its type, so the ON side of each join
        // names a table already in the query.
        for (Field f : fields) {
            if (f.isAnnotationPresent(JoinColumn.class) && f.isAnnotationPresent(ManyToOne.class)) {
                if (!f.isAnnotationPresent(Ignore.class)) {
                    fieldsNew.add(f);
                    getAllFields(Arrays.asList(f.getType().getDeclaredFields()), type.getSuperclass());

                }
            }
        }
    }

    private static void generateSqlJoin(List<Field> fields) {
        for (Field f : fields) {
            if (f.isAnnotationPresent(JoinColumn.class)) {
                String tableName = StringSqlFormat.TableName(f.getDeclaringClass());
                String tableJoins = StringSqlFormat.TableName(f.getType());
                JoinColumn joinColum = f.getAnnotation(JoinColumn.class);
                String codigoReference = StringSqlFormat.getJoinColumnName(f);

                // The ON clause links referencedColumnName in the target table to the foreign key
                // column of the declaring table.
                JOIN.append(" INNER JOIN ")
                        .append(tableJoins)
                        .append(" ON ")
                        .append(tableJoins)
                        .append(".")
                        .append(joinColum.referencedColumnName())
                        .append(" = ")
                        .append(tableName)
                        .append(".")
                        .append(codigoReference);

                generatesSql(tableJoins, f.getType().getDeclaredFields());
            }
        }
    }


    private static void clear() {
        fieldsNew.clear();
        JOIN = new StringBuilder();
        TABLE_PRINCIPAL = null;
        TABLES = new StringBuilder();
    }

    private static void generatesSql(final String TABLE_NAME, Field[] columns) {
        if (TABLES.length() > 0) {
            if (columns.length > 0)
                TABLES.append(", ");
        }
        for (int i = 0; i < columns.length; i++) {
            if (!columns[i].isAnnotationPresent(JoinColumn.class) && !columns[i].isAnnotationPresent(Ignore.class)
                    && !Modifier.isStatic(columns[i].getModifiers())
                    && !Modifier.isTransient(columns[i].getModifiers())) {
                TABLES.append(TABLE_NAME)
                        .append(".")
                        .append(StringSqlFormat.columnName(columns[i]))
                        .append(" AS ")
                        .append(StringSqlFormat.generateAsColumn(TABLE_NAME, StringSqlFormat.columnName(columns[i])));
                // Every column ends with ", ". Deleting the character two from the end drops the
                // last comma and keeps the space, so "a AS b, " becomes "a AS b ".
                TABLES.append(", ");
            }
        }
        // Remove a vírgula do último separador ", "
        if (TABLES.length() > 0)
            TABLES = TABLES.deleteCharAt(TABLES.length() - 2);
    }

}
