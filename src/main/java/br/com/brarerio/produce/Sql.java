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
    private static StringBuilder COLUMNS = new StringBuilder();
    private static List<Field> joinFields = new ArrayList<>();
    // Alias of the table that declares each field of joinFields, at the same index
    private static List<String> aliases = new ArrayList<>();

    /**
     * Order matters: base columns come first, then each joined table's columns in join order.
     * where is appended verbatim after WHERE, and null leaves the clause out. Each joined table
     * takes the alias StringSqlFormat.joinAlias gives, which ConvertValues reads it by.
     * Synchronized, as the buffers are shared.
     */
    public static synchronized String crud(Class<?> base, String where) {
        TABLE_PRINCIPAL = StringSqlFormat.TableName(base);
        generatesSql(TABLE_PRINCIPAL, base.getDeclaredFields());
        getAllFields(Arrays.asList(base.getDeclaredFields()), TABLE_PRINCIPAL, new ArrayList<Class<?>>(Arrays.asList(base)));
        generateSqlJoin(joinFields);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ")
                .append(COLUMNS)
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
    private static void getAllFields(List<Field> fields, String alias, List<Class<?>> path) {
        // Depth-first: a field is added before the fields of its type, so the ON side of each join
        // names a table already in the query. A type already on the path is joined but not
        // followed, so a type that refers to itself ends the recursion.
        for (Field f : fields) {
            if (f.isAnnotationPresent(JoinColumn.class) && f.isAnnotationPresent(ManyToOne.class)) {
                if (!f.isAnnotationPresent(Ignore.class)) {
                    joinFields.add(f);
                    aliases.add(alias);
                    if (!path.contains(f.getType())) {
                        List<Class<?>> next = new ArrayList<>(path);
                        next.add(f.getType());
                        getAllFields(Arrays.asList(f.getType().getDeclaredFields()), StringSqlFormat.joinAlias(alias, f), next);
                    }

                }
            }
        }
    }

    private static void generateSqlJoin(List<Field> fields) {
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (f.isAnnotationPresent(JoinColumn.class)) {
                String tableName = aliases.get(i);
                String alias = StringSqlFormat.joinAlias(tableName, f);
                String joinedTable = StringSqlFormat.TableName(f.getType());
                JoinColumn joinColumn = f.getAnnotation(JoinColumn.class);
                String codigoReference = StringSqlFormat.getJoinColumnName(f);

                // The ON clause links referencedColumnName in the target table to the foreign key
                // column of the declaring table. A LEFT JOIN keeps the rows whose join is null.
                JOIN.append(" LEFT JOIN ")
                        .append(joinedTable)
                        .append(" ")
                        .append(alias)
                        .append(" ON ")
                        .append(alias)
                        .append(".")
                        .append(joinColumn.referencedColumnName())
                        .append(" = ")
                        .append(tableName)
                        .append(".")
                        .append(codigoReference);

                generatesSql(alias, f.getType().getDeclaredFields());
            }
        }
    }


    private static void clear() {
        joinFields.clear();
        aliases.clear();
        JOIN = new StringBuilder();
        TABLE_PRINCIPAL = null;
        COLUMNS = new StringBuilder();
    }

    private static void generatesSql(final String TABLE_NAME, Field[] columns) {
        if (COLUMNS.length() > 0) {
            if (columns.length > 0)
                COLUMNS.append(", ");
        }
        for (int i = 0; i < columns.length; i++) {
            if (!columns[i].isAnnotationPresent(JoinColumn.class) && !columns[i].isAnnotationPresent(Ignore.class)
                    && !Modifier.isStatic(columns[i].getModifiers())
                    && !Modifier.isTransient(columns[i].getModifiers())) {
                COLUMNS.append(TABLE_NAME)
                        .append(".")
                        .append(StringSqlFormat.columnName(columns[i]))
                        .append(" AS ")
                        .append(StringSqlFormat.generateAsColumn(TABLE_NAME, StringSqlFormat.columnName(columns[i])));
                // Every column ends with ", ". Deleting the character two from the end drops the
                // last comma and keeps the space, so "a AS b, " becomes "a AS b ".
                COLUMNS.append(", ");
            }
        }
        // Remove a vírgula do último separador ", "
        if (COLUMNS.length() > 0)
            COLUMNS.deleteCharAt(COLUMNS.length() - 2);
    }

}
