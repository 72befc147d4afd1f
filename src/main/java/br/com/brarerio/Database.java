package br.com.brarerio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Cria um unico DB e uma unica vez.
 * 
 */
public class Database {

	private SarueDb sarueDb;
	private SQLiteDatabase sqLiteDatabase;

	/**
	 * Construtor
	 * 
	 * @param context
	 *            : Contexto para criar ou atualizar o banco de dados
	 */
	public Database(Context context) {
		sarueDb = new SarueDb(context);
	}

	/**
	 * Método sincronizado pra problema de concorrência
	 */
	public synchronized SQLiteDatabase getDB() {
		if (sqLiteDatabase == null) {
			sqLiteDatabase = sarueDb.getWritableDatabase();
		}
		return sqLiteDatabase;

	}
}
