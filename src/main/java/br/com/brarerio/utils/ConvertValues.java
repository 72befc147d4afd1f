/*
 * Converts values between entity fields and Android SQLite storage, using reflection on each
 * field. The first DbType reads one field of an object into a one-entry ContentValues for writing.
 * The second DbType fills an object from the current Cursor row, and readJoinedObject lets it
 * recurse into joined entities. Both directions pick the conversion by the field type's name, and
 * both store Date and Calendar as "yyyy-MM-dd HH:mm:ss" text. Errors are logged through Logs.e and
 * never rethrown.
 */
package br.com.brarerio.utils;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.brarerio.interfaces.Ignore;
import br.com.brarerio.persistence.JoinColumn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConvertValues<T> {

    /**
     * For a JoinColumn field, the entry holds the referenced object's key value under the foreign
     * key column name, not the object itself. A null value returns an empty ContentValues, and so
     * does any exception.
     */
    public static ContentValues DbType(Object object, Field column) {
        try {

            column.setAccessible(true);

            Class<?> columnType = column.getType();
            String columnName = StringSqlFormat.columnName(column);
            Object columnValue = column.get(object);

            if (columnValue != null) {
                // getJoinColumn gives the key field of the referenced type, so its value is read
                // from columnValue (the referenced object) rather than from object.
                if (column.isAnnotationPresent(JoinColumn.class)) {
                    Field joinColumn = StringSqlFormat.getJoinColumn(column);
                    joinColumn.setAccessible(true);
                    columnName = StringSqlFormat.getJoinColumnName(column);
                    columnType = joinColumn.getType();
                    columnValue = joinColumn.get(columnValue);

                    return values(columnType, columnName, columnValue, joinColumn);
                } else {
                    return values(columnType, columnName, columnValue, column);
                }
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
            return new ContentValues();
        }
        return new ContentValues();
    }

    /**
     * getName reports primitives as "int", "long" and so on, boxed types as "java.lang.Integer"
     * and the like, and byte[] as "[B". For example, a Long field id holding 5 gives {id=5}. A
     * type with no case is logged and yields an empty ContentValues.
     */
    private static ContentValues values(Class<?> columnType, String columnName, Object columnValue, Field column) {
        ContentValues values = new ContentValues();
        switch (columnType.getName()) {
            case "short":
            case "java.lang.Short":
                values.put(columnName, (Short) columnValue);
                break;
            case "java.lang.String":
                values.put(columnName, (String) columnValue);
                break;
            case "int":
            case "java.lang.Integer":
                values.put(columnName, (Integer) columnValue);
                break;
            case "long":
            case "java.lang.Long":
                values.put(columnName, (Long) columnValue);
                break;
            case "double":
            case "java.lang.Double":
                values.put(columnName, (Double) columnValue);
                break;
            case "float":
            case "java.lang.Float":
                values.put(columnName, (Float) columnValue);
                break;
            case "boolean":
            case "java.lang.Boolean":
                values.put(columnName, (Boolean) columnValue);
                break;
            case "java.lang.Byte":
                values.put(columnName, (Byte) columnValue);
                break;
            case "[B":
                values.put(columnName, (byte[]) columnValue);
                break;
            case "java.util.Date":
                if (columnValue != null) {
                    // Locale.US keeps the digits ASCII, and the default time zone applies. A Date
                    // at noon on 20 Dec 2015 becomes "2015-12-20 12:00:00".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    values.put(columnName, dateFormat.format((Date) columnValue));
                }
                break;
            case "java.util.Calendar":
                if (columnValue != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    values.put(columnName, dateFormat.format(((Calendar) columnValue).getTime()));
                }
                break;
            default:
                Logs.e(String.format("%s%s%s%s", "Tipo não definido: ", columnType.getName(), ". Table: ", columnName));
                break;
        }
        return values;
    }


    /**
     * Fills object from the current cursor row. When isJoin is true, columns are looked up by the
     * aliases Sql.crud generates. The first exception ends the loop, so later fields stay unset.
     */
    public static void DbType(Cursor c, List<Field> columns, Object object, boolean isJoin) {
        // The class's table name is the alias Sql.crud gives the base table, so base columns are
        // found as generateAsColumn(table, column) when isJoin is true.
        DbType(c, columns, object, isJoin, StringSqlFormat.TableName(object.getClass()));
    }

    /**
     * table is the alias whose columns are read. For a nested entity it is that entity's join
     * alias rather than its table name.
     */
    private static void DbType(Cursor c, List<Field> columns, Object object, boolean isJoin, String table) {
        try {
            for (Field column : columns) {
                column.setAccessible(true);
                // These are the same fields Sql.generatesSql leaves out of the SELECT list, so no
                // column exists for them.
                if (column.isAnnotationPresent(Ignore.class)
                        || Modifier.isStatic(column.getModifiers())
                        || Modifier.isTransient(column.getModifiers()))
                    continue;
                if (column.isAnnotationPresent(JoinColumn.class)) {
                    // A joined field is set to a new instance of its declared type, populated from
                    // the columns of its join (StringSqlFormat.joinAlias). A row without that join (a
                    // query with no joins, or a join Sql.crud did not follow) or whose join is
                    // null leaves it unset.
                    if (isJoin) {
                        String alias = StringSqlFormat.joinAlias(table, column);
                        // The test column is the referenced key under the join alias. When it is
                        // absent or NULL, the LEFT JOIN matched no row.
                        int key = c.getColumnIndex(StringSqlFormat.generateAsColumn(alias,
                                StringSqlFormat.columnName(StringSqlFormat.getJoinColumn(column))));
                        if (key >= 0 && !c.isNull(key))
                            column.set(object, readJoinedObject(column.getType(), c, isJoin, alias));
                    }
                    continue;
                }
                // For a plain field, the value is read under the name that values computes.
                values(column.getType(), column, c, object, isJoin, table);
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
    }


    /**
     * type needs a no-argument constructor. The new instance is filled by the same DbType with the
     * join alias as table, so a nested join resolves its alias from this one.
     */
    private static Object readJoinedObject(Class<?> type, Cursor c, boolean isJoin, String table) {
        Object base = new Object();
        try {
            base = type.getDeclaredConstructor().newInstance();
            List<Field> columns = Fields.getTableFields(base.getClass());
            DbType(c, columns, base, isJoin, table);
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
        return base;
    }

    /**
     * In join mode the cursor column is the AS name from generateAsColumn(tableName, column).
     * Otherwise it is the plain column name.
     */
    private static void values(Class<?> columnType, Field column, Cursor c, Object object, boolean isJoin, String tableName) {
        String columnName = StringSqlFormat.columnName(column);
        if (isJoin) {
            columnName = StringSqlFormat.generateAsColumn(tableName, columnName);
        }
        try {
            // getColumnIndex returns -1 for a missing column, so the field keeps its current
            // value.
            int index = c.getColumnIndex(columnName);
            if (index >= 0) {
                switch (columnType.getName()) {
                    case "short":
                    case "java.lang.Short":
                        column.set(object, c.getShort(index));
                        break;
                    case "java.lang.String":
                        column.set(object, c.getString(index));
                        break;
                    case "int":
                    case "java.lang.Integer":
                        column.set(object, c.getInt(index));
                        break;
                    case "long":
                    case "java.lang.Long":
                        column.set(object, c.getLong(index));
                        break;
                    case "double":
                    case "java.lang.Double":
                        column.set(object, c.getDouble(index));
                        break;
                    case "float":
                    case "java.lang.Float":
                        column.set(object, c.getFloat(index));
                        break;
                    case "boolean":
                    case "java.lang.Boolean":
                        // Booleans are read as text and only "1" counts as true, which matches the
                        // 1/0 that SQLiteStatementValues binds. A NULL column makes getString
                        // return null, and the resulting exception is logged.
                        column.set(object, c.getString(index).equals("1"));
                        break;
                    case "java.lang.Byte":
                        // The value is read as a short and narrowed, so 300 becomes 44.
                        column.set(object, (byte) c.getShort(index));
                        break;
                    case "[B":
                        column.set(object, c.getBlob(index));
                        break;
                    case "java.util.Date":
                        if (c.getString(index) != null) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            // The text is parsed with the same pattern used for writing. Text in
                            // any other format throws ParseException, which is logged, and the
                            // field stays unset.
                            column.set(object, dateFormat.parse(c.getString(index)));
                        }
                        break;
                    case "java.util.Calendar":
                        if (c.getString(index) != null) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(dateFormat.parse(c.getString(index)));
                            column.set(object, calendar);
                        }
                        break;
                    default:
                        Logs.e(String.format("%s%s%s%s", "Tipo não definido: ", columnType.getName(), ". Table: ", columnName));
                        break;
                }
            }
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }
    }
}
