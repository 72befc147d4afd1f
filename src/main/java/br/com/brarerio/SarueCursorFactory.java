/*
 * Gives the SQLiteDatabase plain SQLiteCursor instances. When built with debug true, it first
 * writes each query's text to the debug log under the ORM's tag; the test checks that a false flag
 * logs nothing.
 */
package br.com.brarerio;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import br.com.brarerio.utils.Logs;

/**
 * Cria os cursores do banco; com o debug ligado registra no log cada consulta.
 */
public class SarueCursorFactory implements SQLiteDatabase.CursorFactory {

    private boolean debug;

    public SarueCursorFactory(boolean debug) {
        this.debug = debug;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        if (debug)
            Logs.d(query.toString());
        return new SQLiteCursor(masterQuery, editTable, query);
    }
}
