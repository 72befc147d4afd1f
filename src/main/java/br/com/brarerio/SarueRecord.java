/*
 * A reflection-based persistence base for Android SQLite: a subclass fixes T, and the read methods
 * query T's table and map each cursor row into a new T through ConvertValues. Writes go through
 * insertObject, which updates a row by primary key and inserts it when nothing matched, then reads
 * the inserted row back into the same object. insertOnUpdate first stores any non-null JoinColumn
 * objects in their own tables through verificaFields. The write path passes the table name, key
 * name and key field through the instance fields tableName, namePrimaryKey and columnPrimaryKey,
 * so each write call resets them and calls on one instance must not interleave. The static count
 * and findAsIterator take the mapped class as an argument.
 */
package br.com.brarerio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import br.com.brarerio.interfaces.Ignore;
import br.com.brarerio.persistence.Id;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.produce.Sql;
import br.com.brarerio.utils.ConvertValues;
import br.com.brarerio.utils.Fields;
import br.com.brarerio.utils.Logs;
import br.com.brarerio.utils.SQLiteStatementValues;
import br.com.brarerio.utils.StringSqlFormat;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

@SuppressWarnings("ALL")
public class SarueRecord<T> {

    /**
     * Resolved from the first type argument of the runtime class's generic superclass, so the
     * instance must be of a subclass that names a concrete T; on a plain SarueRecord the
     * superclass is not a ParameterizedType and the cast throws ClassCastException at
     * construction.
     */
    @Ignore
    private Class<T> obClass = (Class<T>)((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    /**
     * Target table of the current write; the write methods and verificaFields reassign it before
     * each insertObject, and the private findById reads it.
     */
    String tableName;

    /**
     * Fetched once per instance when it is built, so the SarueApp context and its database must be
     * set up before any record is created.
     */
    @Ignore
    SQLiteDatabase db = SarueApp.getSarueContext().getDatabase().getDB();

    /**
     * Column name of the primary key used in the update condition, in the ContentValues lookup and
     * in the read-back after an insert.
     */
    String namePrimaryKey;

    @Ignore
    SQLiteStatement stmt;

    /**
     * Primary key field of the class being written; insertObject reads its Id annotation to decide
     * whether the key is left out on insert.
     */
    Field columnPrimaryKey;
    @Ignore
    public SarueRecord() {

    }


    /**
     * Writes one object and every non-null joined object inside a single transaction, so either
     * all rows are stored or none are.
     */
    public void insertOnUpdate(Object object) {



        db.beginTransaction();
        try{
            // Columns come from the object's runtime class, so any object can be passed, not only
            // a T.
            List<Field>  columns = Fields.getDeclaredFields(object.getClass());
            verificaFields(columns,db,object);
            // These calls fill the shared tableName, columnPrimaryKey and namePrimaryKey fields
            // that insertObject reads, so they must run before it (and after verificaFields,
            // which sets them for each joined object). The columns come from the argument's
            // class, but the table name comes from T.
            columnPrimaryKey = StringSqlFormat.getPrimaryKey(columns);
            tableName = StringSqlFormat.TableName(this.obClass);
            namePrimaryKey =StringSqlFormat.columnName( StringSqlFormat.getPrimaryKey(columnPrimaryKey));
            insertObject(columns, object);
            // Reached only when every write succeeded; otherwise endTransaction rolls them back
            // and the caller gets the exception.
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            Logs.e(e.getMessage());
            // Rethrown after logging; because setTransactionSuccessful was skipped, the finally
            // block's endTransaction rolls back.
            throw e;
        }
        finally {
            db.endTransaction();
        }
    }


    /**
     * Same steps as the single-object form, repeated per item inside one shared transaction; a
     * failure on any item rolls back the items already written.
     */
    public void insertOnUpdate(List<Object> listObjects) {
        db.beginTransaction();
        try{
            for (Object object: listObjects) {
                // Recomputed for each item because the list may mix classes, and because
                // verificaFields overwrites the shared key and table fields.
                List<Field>  columns = Fields.getDeclaredFields(object.getClass());
                verificaFields(columns,db,object);
                columnPrimaryKey = StringSqlFormat.getPrimaryKey(columns);
                tableName = StringSqlFormat.TableName(this.obClass);
                namePrimaryKey =StringSqlFormat.columnName( StringSqlFormat.getPrimaryKey(columnPrimaryKey));
                insertObject(columns, object);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            Logs.e(e.getMessage());
            throw e;
        }
        finally {
            db.endTransaction();
        }
    }


    /**
     * Walks the fields marked JoinColumn and, for each non-null value, first handles joins nested
     * inside the joined class recursively, then upserts the joined object into its own table, so
     * referenced rows exist before the referring row is written.
     */
    private  void verificaFields(List<Field> columns,SQLiteDatabase db,Object object){
        try{
        for (Field field : columns) {
            if (field.isAnnotationPresent(JoinColumn.class)){
                field.setAccessible(true);
                Object joinedObject = field.get(object);
                if(joinedObject != null){
                    // Fields of the declared field type, not of the value's runtime class.
                    List<Field> columnsJoin = Fields.getDeclaredFields(field.getType());
                    for(Field f : columnsJoin){
                        if (f.isAnnotationPresent(JoinColumn.class)){
                            f.setAccessible(true);
                            // Runs once for each JoinColumn field found in the joined class, and
                            // each run covers the whole column list of that class.
                            verificaFields(columnsJoin,db,joinedObject);
                        }
                    }
                    // The joined object goes into its own table, under its own key.
                    columnPrimaryKey = StringSqlFormat.getPrimaryKey(columnsJoin);
                    tableName = StringSqlFormat.TableName(field.getType());
                    namePrimaryKey = StringSqlFormat.columnName(columnPrimaryKey);
                    insertObject(columnsJoin,joinedObject);
                }
            }
        }
    }catch (Exception e){
            Logs.e(e.getMessage());
            // The row that refers to the joined object is not written without it.
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    /**
     * Upsert: puts every column's value into ContentValues, reads the key from namePrimaryKey,
     * tries an UPDATE on that key and falls back to INSERT when no row changed. Example: a new
     * object with a null auto-increment key gives key 0, the UPDATE WHERE key=0 usually affects 0
     * rows, so it inserts without the key, gets rowid 5 and reloads row 5 into the object.
     */
    private void insertObject(List<Field> columns, Object object){
        try {

            Logs.d("Fetching properties");

            ContentValues values = new ContentValues(columns.size());

            for (Field column : columns) {
                values.putAll(ConvertValues.DbType(object, column));
            }
            long idPrimaryKey=0;

            Object objPrim = values.get(namePrimaryKey);
            if(objPrim != null){
                // The key must be integral text that fits an int; "42" gives 42, while text such
                // as "abc" throws NumberFormatException, which the catch turns into
                // IllegalArgumentException.
                idPrimaryKey  = (Integer.parseInt(objPrim.toString()));
            }

            System.out.println(tableName);
            System.out.println(idPrimaryKey);

            int i = db.update(tableName, values, namePrimaryKey+ "=?", new String[]{String.valueOf(idPrimaryKey)});

            if (i==0){

                // The key field must carry Id, or getAnnotation returns null and the call fails.
                // With autoIncrement the key is dropped so SQLite assigns it.
                if (columnPrimaryKey.getAnnotation(Id.class).autoIncrement()) {
                    values.remove(namePrimaryKey);
                }
                // insertOrThrow raises SQLException on failure instead of returning -1. The
                // returned rowid is later used as the key value, which matches the key when the
                // key column is the rowid alias.
                Long id_row = db.insertOrThrow(tableName, null, values);

                Logs.i(tableName + " Insert primary key: " + id_row);

                if(id_row != -1)
                    findById(id_row,object);
            }else {
                Logs.i(StringSqlFormat.TableName(object.getClass()) + " Update number rows affected: " + i);
            }

        }catch (Exception e){
            // Any failure reaches the caller as IllegalArgumentException carrying only the
            // original message.
            throw  new IllegalArgumentException(e.getMessage());
        }

    }

    /**
     * Loads every row of T's table with joins resolved (join true); if mapping fails part way, the
     * rows mapped so far are returned.
     */
    @SuppressWarnings("unchecked")
    public  List<T> listAll() {

        String sql = Sql.crud(obClass, null);
        Cursor c = db.rawQuery(sql, null);

        List<T> obs = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                T ob = obClass.getDeclaredConstructor().newInstance();
                cursorRow(c, ob, true);
                obs.add(ob);
            }
        }catch (Exception e){
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();

        return obs;
    }

    /**
     * Filters on the table-qualified key column built by generateAsColumn; with no match it
     * returns null, and with several matches the last row wins.
     */
    @SuppressWarnings("unchecked")
    public T findById(Long id){

        Field fieldPrimKey = StringSqlFormat.getPrimaryKey(Fields.getTableFields(obClass));
        String namePrimarykey = fieldPrimKey.getName();
        String tableName = StringSqlFormat.TableName(obClass);

        String  fieldName= StringSqlFormat.generateAsColumn(tableName,namePrimarykey);

        String sql = Sql.crud(obClass, fieldName + "=?");

        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(id)});
        T ob = null;
        try {
            while (c.moveToNext()) {
                ob = obClass.getDeclaredConstructor().newInstance();
                cursorRow(c, ob, true);
            }
        }catch (Exception e){
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();

        return ob;
    }

    /**
     * Only meaningful right after a write has set tableName and namePrimaryKey; it fills the given
     * object in place rather than building a new one.
     */
    private Object findById(Long id,Object object){

        String  fieldName= StringSqlFormat.generateAsColumn(tableName,namePrimaryKey);

        String sql = Sql.crud(object.getClass(), fieldName + "=?");
        return query(object,sql,new String[]{String.valueOf(id)});
    }

    /**
     * The argument is appended after WHERE, so it must be a complete condition with ? placeholders
     * matching params; the last matching row is returned, or null if none match.
     */
    @SuppressWarnings("unchecked")
    public  T query(String query, String[] params){
        String sql = "SELECT * FROM " + StringSqlFormat.TableName(obClass) + " WHERE " + query;
        Cursor c = db.rawQuery(sql, params);

        T object = null;
        try {
            while (c.moveToNext()) {
                object = obClass.getDeclaredConstructor().newInstance();
                cursorRow(c, object, false);
            }
        }catch (Exception e){
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return  object;
    }


    /**
     * Runs one SQL statement; failures are logged and swallowed, so the caller is not told about
     * them.
     */
    public void executeScript(String script){
        try {
            db.execSQL(script);
        }catch (Exception e){
            Log.e("executeScript: ",e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public  List<T> query(String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit){
        // A null column list selects all columns, and HAVING is always null; rows are mapped
        // without resolving joins.
        Cursor c = db.query(StringSqlFormat.TableName(obClass),null, whereClause, whereArgs, groupBy, null, orderBy, limit);
        List<T> obs = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                T ob = obClass.getDeclaredConstructor().newInstance();
                cursorRow(c, ob, false);
                obs.add(ob);
            }
        }catch (Exception e){
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return obs;
    }

    @SuppressWarnings("unchecked")
    public List<T> lastWithQuery(Class<T> type, String query, String... args) {

        List<T> obs = new ArrayList<>();
        // The query runs as given and each row is mapped into obClass; the type argument does not
        // affect mapping.
        Cursor c = db.rawQuery(query,args);

        try {

            while (c.moveToNext()) {
                T ob = obClass.getDeclaredConstructor().newInstance();
                cursorRow(c, ob, false);
                obs.add(ob);
            }

        } catch (Exception e) {
            // On failure the rows read so far are returned, and the finally block closes the
            // cursor.
            e.printStackTrace();
        } finally {
            c.close();
        }

        return obs;
    }

    /**
     * Finds the largest key with SELECT MAX(key) and reloads that row through findById; if nothing
     * is read, it returns null.
     */
    public T lastResult() {

        Field fieldPrimKey = StringSqlFormat.getPrimaryKey(Fields.getTableFields(obClass));
        // Uses the field's Java name as the column name, while findById goes through
        // generateAsColumn.
        String namePrimarykey = fieldPrimKey.getName();
        String tableName = StringSqlFormat.TableName(obClass);
        String alias = "MAX";
        Cursor c =db.rawQuery("SELECT MAX("+namePrimarykey+") "+alias+" FROM "+tableName,null);
        try {
            while (c.moveToNext()) {
                Long id = c.getLong(c.getColumnIndex(alias));
                c.close();
                return findById(id);
            }
        }catch (Exception e){
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return null;
    }

    /**
     * Returns the largest value of the given column as text; the column name is spliced into the
     * SQL unescaped.
     */
    public String lastResult(String field) {
        String tableName = StringSqlFormat.TableName(obClass);
        String alias = "MAX";
        Cursor c =db.rawQuery("SELECT MAX("+ field +") "+alias+" FROM "+tableName,null);



        try {
            while (c.moveToNext()) {
                String max = c.getString(c.getColumnIndex(alias));
                c.close();
                return max;
            }
        }catch (Exception e){
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return null;
    }

    /**
     * Mirror of lastResult using MIN, so it returns the row with the smallest key.
     */
    public T firstResult() {

        Field fieldPrimKey = StringSqlFormat.getPrimaryKey(Fields.getTableFields(obClass));
        String namePrimarykey = fieldPrimKey.getName();
        String tableName = StringSqlFormat.TableName(obClass);
        String alias = "MIN";
        Cursor c =db.rawQuery("SELECT MIN("+namePrimarykey+") "+alias+" FROM "+tableName,null);
        try {
            while (c.moveToNext()) {
                Long id = c.getLong(c.getColumnIndex(alias));
                c.close();
                return findById(id);
            }
        }catch (Exception e){
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return null;
    }

    /**
     * Copies each row into obj, so with several rows the last one's values remain; join is true.
     */
    private Object query(Object obj, String query, String[] params) {
        Cursor c = db.rawQuery(query, params);
        try {
            while (c.moveToNext()) {
                cursorRow(c, (T)obj,true);
            }
        }catch (Exception e){
            Logs.e(e.getMessage());
            c.close();
        }
        c.close();
        return  obj;
    }

    /**
     * Maps the current row into ob using the table fields of ob's runtime class; join selects
     * whether joined objects are also loaded.
     */
    void cursorRow(Cursor cursor, T ob, boolean join) {
        List<Field> columns = Fields.getTableFields(ob.getClass());
        ConvertValues.DbType(cursor, columns, ob, join);
    }

    /**
     * count the number of records with given where query
     */
    @SuppressWarnings("unchecked")
    public static <T extends SarueRecord<?>> long count(Class<?> type, String whereClause,
                                                        String[] whereArgs) {


        // Passes null for grouping, ordering and limit.
        return count(type, whereClause, whereArgs, null, null, null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends SarueRecord<?>> long count(Class<?> type, String whereClause,
                                                        String[] whereArgs, String groupBy, String orderBy, String limit) {
        // Static, so it fetches the database itself rather than using an instance's db.
        SQLiteDatabase db= SarueApp.getSarueContext().getDatabase().getDB();
        // Stays -1 when the query fails, which lets callers tell an error from a real count of 0.
        long toRet = -1;

        String where = "";
        // A null or empty condition counts the whole table.
        if(!TextUtils.isEmpty(whereClause)) {
            where = " where " + whereClause;
        }
        SQLiteStatement stmt = db.compileStatement("SELECT count(*) FROM " + StringSqlFormat.TableName(type) + where);



            if (whereArgs != null) {
                // Binds from the last argument down; placeholders are 1-based, so with two
                // arguments whereArgs[1] goes to ?2 and then whereArgs[0] to ?1.
                for (int i = whereArgs.length; i != 0; i--) {
                    stmt.bindString(i, whereArgs[i - 1]);
                }
            }

        try {
            toRet = stmt.simpleQueryForLong();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            stmt.close();
        }

        return toRet;
    }


    /**
     * Returns a lazy iterator over rows of type's table; each next() builds and fills one new
     * object, and the cursor stays open until hasNext reports no more rows.
     */
    @SuppressWarnings("unchecked")
    public static <T extends SarueRecord<?>> Iterator<T> findAsIterator(Class<T> type,
                                                                        String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        SQLiteDatabase db= SarueApp.getSarueContext().getDatabase().getDB();

        final Cursor c = db.query(StringSqlFormat.TableName(type), null, whereClause, whereArgs, groupBy, null, orderBy, limit);
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                // The cursor is closed once the last row has been read.
                boolean next = !c.isClosed() && c.getPosition() + 1 < c.getCount();
                if (!next)
                    c.close();
                return next;
            }

            @Override
            public T next() {
                // Calling next() past the last row throws NoSuchElementException, as Iterator
                // requires.
                if (!hasNext())
                    throw new NoSuchElementException();
                c.moveToNext();
                try {
                    T ob = type.getDeclaredConstructor().newInstance();
                    ConvertValues.DbType(c, Fields.getTableFields(type), ob, false);
                    return ob;
                } catch (Exception e) {
                    // Reflection or mapping failures surface as an unchecked
                    // IllegalStateException, since Iterator.next cannot throw checked exceptions.
                    throw new IllegalStateException(e);
                }
            }
        };
    }


    /**
     * Computes the columns and key once from T and reuses them for each item, so every item is
     * treated as a T; JoinColumn fields are not written first, unlike insertOnUpdate.
     */
    public void insertOnUpdateTeste(List<T> listObjects) {
        db.beginTransaction();
        try{
             List<Field>  columns = Fields.getDeclaredFields(obClass);
             columnPrimaryKey = StringSqlFormat.getPrimaryKey(columns);
             tableName = StringSqlFormat.TableName(this.obClass);
            namePrimaryKey =StringSqlFormat.columnName( StringSqlFormat.getPrimaryKey(columnPrimaryKey));

            for (T list: listObjects) {

                insertObject(columns,list);

            }
            // Reached only when every item was written. An exception skips it, so endTransaction
            // rolls back the whole batch, and the caller gets the exception.
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            Logs.e(e.getMessage());
            throw e;
        }
        finally {
            db.endTransaction();
        }
    }


    /**
     * Runs without its own transaction and logs errors instead of rethrowing, so it can be used
     * between beginTransaction and salva.
     */
    public void insertOnUpdateTeste(Object object) {
        try{
            List<Field>  columns = Fields.getDeclaredFields(object.getClass());
            columnPrimaryKey = StringSqlFormat.getPrimaryKey(columns);
            tableName = StringSqlFormat.TableName(this.obClass);
            namePrimaryKey =StringSqlFormat.columnName( StringSqlFormat.getPrimaryKey(columnPrimaryKey));
            insertObject(columns, object);
        }
        catch (Exception e){
            Logs.e(e.getMessage());
        }
    }

    public void beginTransaction(){
        db.beginTransaction();
    }
    /**
     * Commits the transaction opened by beginTransaction; it must follow that call on the same
     * thread, since setTransactionSuccessful needs an open transaction.
     */
    public void salva(){
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Binds each field's value to the stmt placeholder at its 1-based position in field order,
     * executes the insert, then clears the bindings so the statement can take the next row; the
     * placeholder order must match the field order.
     */
    private void insertObject(List<Field> colums, Object object, String tableName, String namePrimaryKey,Field columnPrimaryKey){
        try {
            Logs.d("Fetching properties");
            System.out.println(tableName);
            int indice=1;
            for (Field colum : colums) {
                SQLiteStatementValues.DbType(object, colum,stmt,indice);
                indice++;
            }
            long id_row = stmt.executeInsert();
            stmt.clearBindings();
            System.out.println(id_row);
        }catch (Exception e){
            throw  new IllegalArgumentException(e.getMessage());
        }
    }





    /**
     * Deletes the row whose key matches the object's key value, in the table of the object's
     * runtime class; failures are logged and swallowed, and the transaction is then rolled back.
     */
    public void delete( Object object){

        db.beginTransaction();
        try{
            List<Field>  columns = Fields.getDeclaredFields(object.getClass());
            HashMap<String,String> primaryKey = StringSqlFormat.getPrimaryKey(object,columns);
            String tabela  =StringSqlFormat.TableName(object.getClass()) ;
            // getPrimaryKey returns the key column under "PRIMARYKEY" and its value under "VALUE",
            // which become the condition and its argument.
            int i = db.delete(tabela,primaryKey.get("PRIMARYKEY")+ "=?",
                    new String[]{primaryKey.get("VALUE")});

            Logs.i(getClass().getSimpleName() + " Delete number rows affected: " + i);

           db.setTransactionSuccessful();
        }catch (Exception e){
            Logs.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }


}
