/*
 * Builds SQL text fragments and reads key data from entity classes by reflection over their
 * annotations. Column fragments come from each field's Column and Temporal annotations and from
 * the type name that QueryBuilder.getColumnType maps. Column.name replaces the field name
 * everywhere through columnName. Keys are found as the first field carrying Id, and foreign-key
 * columns for JoinColumn fields are built from the referenced class's first declared Id field and
 * its table name. The class keeps no state, and every method is static and works only on its
 * arguments.
 */
package br.com.brarerio.utils;

import android.annotation.SuppressLint;

import br.com.brarerio.QueryBuilder;
import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.persistence.Column;
import br.com.brarerio.persistence.Id;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.persistence.Table;
import br.com.brarerio.persistence.Temporal;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StringSqlFormat {

    /**
     * Returns a table-definition fragment that begins with a comma, for a list where another
     * column already comes first; flags from Column and a Temporal default follow the type.
     * Example: if getColumnType maps the type to T, a field qtd with Column(length = 3, nullable =
     * false) gives ", qtd  T(3) NOT NULL ". The double space comes from the space put before the
     * type when a length is set.
     */
    public static String sqlColumnName (Field field){
        StringBuilder sql = new StringBuilder();
        String fieldColumn = QueryBuilder.getColumnType(field.getType());
        Column columnAnnotation = field.getAnnotation(Column.class);
        Temporal temporal = field.getAnnotation(Temporal.class);
        Id id = field.getAnnotation(Id.class);
        String columnName = field.getName();

        // An Id field with a mapped type returns an empty string and adds no column here, since
        // key columns come from CriarPrimaryKey.
        if(fieldColumn != null && id != null)
            return "";

        StringBuilder resto = new StringBuilder();
        if(columnAnnotation != null){

            if(columnAnnotation.name().length() > 0)
                columnName = columnAnnotation.name();

            if(!columnAnnotation.nullable())
                resto.append(" NOT NULL ");

            if(columnAnnotation.unique())
                resto.append(" UNIQUE ");

            if(columnAnnotation.length() > 0)
                fieldColumn = " " + fieldColumn + "("+ columnAnnotation.length() +")";
        }

        // The default is CURRENT_ followed by the annotation's value, so a value X gives
        // DEFAULT(CURRENT_X).
        if(temporal != null)
            resto.append(" DEFAULT(CURRENT_").append(temporal.value()).append(")");

        return sql.append(", ").append(columnName).append(" ").append(fieldColumn).append(resto.toString()).toString();
    }

    /**
     * Same fragment rules as sqlColumnName, except that Id fields are not skipped, Temporal is
     * ignored and the text begins with a space instead of a comma.
     */
    public static String sqlAlterTableColumnName (Field field){

        StringBuilder sql = new StringBuilder();
        String fieldColumn = QueryBuilder.getColumnType(field.getType());

        Column columnAnnotation = field.getAnnotation(Column.class);
        Temporal temporal = field.getAnnotation(Temporal.class);

        String columnName = field.getName();

        StringBuilder resto = new StringBuilder();
        if(columnAnnotation != null){

            if(columnAnnotation.name().length() > 0)
                columnName = columnAnnotation.name();

            if(!columnAnnotation.nullable())
                resto.append(" NOT NULL ");

            if(columnAnnotation.unique())
                resto.append(" UNIQUE ");

            if(columnAnnotation.length() > 0)
                fieldColumn = " " + fieldColumn + "("+ columnAnnotation.length() +")";
        }

        return sql.append(" ").append(columnName).append(" ").append(fieldColumn).append(resto.toString()).toString();
    }

    /**
     * Column name used by every builder here: a non-empty Column.name, otherwise the Java field
     * name.
     */
    public static String columnName(Field field){
        Column columnAnnotation = field.getAnnotation(Column.class);
        String columnName = field.getName();

        if(columnAnnotation != null)
            if(columnAnnotation.name().length() > 0)
                columnName = columnAnnotation.name();

        return columnName;
    }

    /**
     * Returns the first field in list order that carries Id, whatever its autoIncrement setting,
     * or null after logging when none does.
     */
    public static Field getPrimaryKey(List<Field> listField){
        Field primaryKeyField = null;

        for(Field field : listField){
            if(field.isAnnotationPresent(Id.class)){
                primaryKeyField = field;
                break;
            }
        }

        if(primaryKeyField == null)
            Logs.i("Chave primária não encontrada");

        return primaryKeyField;
    }

    /**
     * Returns the field itself when it carries Id, otherwise logs and returns null.
     */
    public static Field getPrimaryKey(Field field){

        if(!field.isAnnotationPresent(Id.class)) {
            Logs.i("Chave primária não encontrada");
            return null;
        }
        else
            return field;
    }

    /**
     * Puts the key's column name under PRIMARYKEY and the text of its value in object under VALUE,
     * taken from the first Id field only. The map becomes null when no field carries Id, and an
     * exception is logged with the map returned as it stands at that point.
     */
    public static HashMap<String, String> getPrimaryKey (Object object, List<Field> listFields) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            for(Field field : listFields){
                Id id = field.getAnnotation(Id.class);
                if(id != null){
                    field.setAccessible(true);
                    String key = StringSqlFormat.columnName(field);
                    Object value = field.get(object);
                    hashMap.put("PRIMARYKEY", key);
                    hashMap.put("VALUE", value.toString());
                    break;
                }
            }

            if(hashMap.isEmpty()){
                hashMap = null;
                Logs.i("Chave primária não encontrada");
            }

        }catch (Exception e){
            Logs.e(e.getMessage());
        }
        return hashMap;
    }

    /**
     * Unlike the map version, only an Id field with autoIncrement counts, so a key without it
     * yields null. The value is returned as read, and a reflection error is logged and leaves
     * null.
     */
    public static Object getPrimaryKeyValue (Object object, List<Field> listFields) {
        boolean encontrado = false;
        Object value = null;

        try {
            for(Field field : listFields){
                Id id = field.getAnnotation(Id.class);
                if(id != null && id.autoIncrement()){
                    encontrado = true;

                    field.setAccessible(true);
                    value = field.get(object);

                    break;
                }
            }

            if(!encontrado){
                value = null;
                Logs.i("Chave primária não encontrada");
            }

        }catch (Exception e){
            Logs.e(e.getMessage());
        }
        return value;
    }

    /**
    CRIAR CHAVE PRIMARIA DA TABELA;
     */
    public static String CriarPrimaryKey(List<Field> listField){

        // Only the first Id field is used, and its column is declared INTEGER whatever the field's
        // Java type, with AUTOINCREMENT only when the Id asks for it. The text has no leading
        // comma, while sqlColumnName fragments start with one. Returns null after logging when no
        // field carries Id.
        StringBuilder sql = new StringBuilder();

        for(Field field : listField){
            Id pk = field.getAnnotation(Id.class);

            if(pk == null)
                continue;

            if(pk.autoIncrement()){
                sql.append(columnName(field)).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ");
            }else {
                sql.append(columnName(field)).append(" INTEGER PRIMARY KEY NOT NULL UNIQUE ");
            }

            break;
        }

        if(sql.length() == 0){
            Logs.i("Chave primária não encontrada");
            return null;
        }else{

            return sql.toString();
        }
    }

    /**
     OBTER O NOME DA TABELA
     */
    public static String TableName(Class<?> classe) {
        // Falls back to the simple class name when Table is absent or its name is empty.
        Table table = classe.getAnnotation(Table.class);

        if(table != null && table.name().length() > 0)
            return table.name();
        else
            return classe.getSimpleName();
    }

    /**
     * Returns a whole ALTER TABLE ... ADD COLUMN statement for a JoinColumn field, typed and sized
     * like the referenced class's first declared Id field and ending in DEFAULT(0). Example: for
     * an Entity type with Table(name = "cli") whose key id maps to T, and an empty
     * JoinColumn.name, it gives "... ADD COLUMN cli_id T REFERENCES cli(id) DEFAULT(0)". Without
     * JoinColumn, only a space and the field's own type follow.
     */
    public static String referencesAlterTableColumnAdd(Class<?> classe, Field field) {

        String fieldColumn = QueryBuilder.getColumnType(field.getType());
        StringBuilder sql = new StringBuilder();
        JoinColumn joinColumn = field.getAnnotation(JoinColumn.class);
        String resto = fieldColumn;

        if(joinColumn != null){
            sql.append("ALTER TABLE ").append(StringSqlFormat.TableName(classe)).append(" ADD COLUMN ");
            // Stays empty when the referenced type lacks Entity, so the name becomes "_" plus the
            // key column and the target is just the bracketed key.
            String nomeTabela = "";
            if(field.getType().isAnnotationPresent(Entity.class))
                nomeTabela = StringSqlFormat.TableName(field.getType());

            for(Field referencedField : field.getType().getDeclaredFields()){

                String fieldType = QueryBuilder.getColumnType(referencedField.getType());
                Id pk = referencedField.getAnnotation(Id.class);
                Column columnAnnotation = referencedField.getAnnotation(Column.class);

                if(pk != null) {

                    if(joinColumn.name().length() > 0)
                        sql.append(joinColumn.name());
                    else
                        sql.append(nomeTabela + "_" +  columnName(referencedField));

                    if(columnAnnotation != null && columnAnnotation.length() > 0)
                        resto = fieldType + "("+ columnAnnotation.length() +")";
                    else
                        resto = fieldType;

                    if(!joinColumn.nullable())
                        resto += " NOT NULL ";

                    resto += " REFERENCES " + nomeTabela + "(" + columnName(referencedField) + ") DEFAULT(0)";

                    break;
                }
            }
        }

        sql.append(" ").append(resto);
        System.out.println(sql);

        return sql.toString();
    }

    /**
     * Table-definition counterpart of referencesAlterTableColumnAdd: the text starts with ", " and
     * has no DEFAULT. The name comes from getJoinColumnName, which uses
     * JoinColumn.referencedColumnName, while the REFERENCES target uses the key field's column
     * name. Without JoinColumn the result is ",  " plus the field's own type.
     */
    public static String references(Class<?> classe, Field field) {

        String fieldColumn = QueryBuilder.getColumnType(field.getType());
        StringBuilder sql = new StringBuilder(", ");
        JoinColumn joinColumn = field.getAnnotation(JoinColumn.class);
        String resto = fieldColumn;

        if(joinColumn != null){
            String nomeTabela = "";
            if(field.getType().isAnnotationPresent(Entity.class))
                nomeTabela = StringSqlFormat.TableName(field.getType());

            for(Field referencedField : field.getType().getDeclaredFields()){
                String fieldType = QueryBuilder.getColumnType(referencedField.getType());
                Id pk = referencedField.getAnnotation(Id.class);
                Column columnAnnotation = referencedField.getAnnotation(Column.class);

                if(pk != null) {
                    sql.append(getJoinColumnName(field));
                    if(columnAnnotation != null && columnAnnotation.length() > 0)
                        resto = fieldType + "("+ columnAnnotation.length() +")";
                    else
                        resto = fieldType;

                    if(!joinColumn.nullable())
                        resto += " NOT NULL ";

                    resto += " REFERENCES " + nomeTabela + "(" + columnName(referencedField) + ")";
                    break;
                }
            }
        }

        sql.append(" ").append(resto);
        return sql.toString();
    }

    /**
     * Alias of the table that a join field brings into Sql.crud, under which ConvertValues reads
     * it: the alias of the table that declares the field, then "_" and the field's name.
     */
    public static String joinAlias(String tableName, Field field){
        return tableName + "_" + field.getName();
    }

    /**
     * Lowercases the whole table name and uppercases the field's first character, so ("Cliente",
     * "nome") gives "clienteNome". An empty fieldName makes substring throw.
     */
    @SuppressLint("DefaultLocale")
    public static String generateAsColumn(String tableName, String fieldName){
        String first = fieldName.substring(0, 1).toUpperCase();
        String rest = fieldName.substring(1);
        fieldName = first + rest;
        fieldName = tableName.toLowerCase() + fieldName;

        return fieldName;
    }

    @SuppressLint("DefaultLocale")
    public static String generateAsColumn(String fieldName){
        String tableName = "";
        // Dots become semicolons before the split, so semicolons already in the text also split.
        // "Cliente.nome" gives "clienteNome", while "a.b.c" or a name without a dot gives null.
        fieldName = fieldName.replace(".", ";");
        String split[] = fieldName.split(";");

        if(split.length != 2)
            return null;
        else {
            tableName = split[0];
            fieldName = split[1];
            String first = fieldName.substring(0, 1).toUpperCase();
            String rest = fieldName.substring(1);
            fieldName = first + rest;
            fieldName = tableName.toLowerCase() + fieldName;
        }

        return fieldName;
    }

    /**
     * Requires a JoinColumn on field, since it is read without a null check. Gives JoinColumn.name
     * when it is non-empty, otherwise the type's table name, "_" and referencedColumnName.
     */
    public static String getJoinColumnName(Field field){
        String nomeTabela = StringSqlFormat.TableName(field.getType());
        JoinColumn joinColumn = field.getAnnotation(JoinColumn.class);
        return joinColumn.name().length() > 0 ? joinColumn.name() : nomeTabela + "_" + joinColumn.referencedColumnName();
    }

    /**
     * The key value of the object that the JoinColumn field holds in object.
     */
    public static Object getJoinColumnValue(Object object, Field field) throws IllegalAccessException {

        Object value = null;
        JoinColumn joinColumn = field.getAnnotation(JoinColumn.class);
        if(joinColumn != null){
            final Field[] fields = field.getType().getDeclaredFields();
            field.setAccessible(true);
            // Goes through getPrimaryKeyValue, so only an autoIncrement key of the referenced type
            // is read, and any other key gives null. A null related object with such a key makes
            // the read fail inside that call, which logs the error and returns null.
            value = StringSqlFormat.getPrimaryKeyValue(field.get(object), Arrays.asList(fields));
        }
        return value;
    }

    /**
     * Returns the referenced type's first Id field whether or not it auto-increments, unlike
     * getJoinColumnValue, or null when field has no JoinColumn.
     */
    public static Field getJoinColumn(Field field) {

        Field value = null;
        JoinColumn joinColumn = field.getAnnotation(JoinColumn.class);
        if(joinColumn != null){
            final Field[] fields = field.getType().getDeclaredFields();
            value = StringSqlFormat.getPrimaryKey(Arrays.asList(fields));
        }
        return value;
    }

}
