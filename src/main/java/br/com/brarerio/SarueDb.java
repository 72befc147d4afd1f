package br.com.brarerio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.utils.ContextUtil;
import br.com.brarerio.utils.Fields;
import br.com.brarerio.utils.Logs;
import br.com.brarerio.utils.MultiDexHelper;
import br.com.brarerio.utils.StringSqlFormat;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Classe que cria e atualiza banco de dados
 * 
 */
public class SarueDb extends SQLiteOpenHelper {

	private Context context;

	List<String> joinSql = new ArrayList<String>();

	/**
	 * Define o nome do banco e a sua versão utilizando os parametros da configuração, o SarueCursorFactory e o context
	 * @param context
	 */
	public SarueDb(Context context) {

		super(context, SarueConfig.getDatabaseName(context), new SarueCursorFactory(SarueConfig.getDebugEnabled(context)),
				SarueConfig.getDatabaseVersion(context));

		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Logs.i("on create");

		createDatabase(database);
	}

	/**
	 * Creates missing tables first, then runs numbered asset scripts. Only when no script ran does
	 * it add missing columns and repeat onCreate; that is harmless because tables use IF NOT
	 * EXISTS.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		doUpgrade(db);

		if (!executeSarueUpgrade(db, oldVersion, newVersion)) {
			addColumns(db);
			onCreate(db);
		}
	}

	/**
	 * Runs on every open, before onCreate or onUpgrade, so foreign keys are enforced on writable
	 * connections.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		// habilita as constraints do banco (foreign keys)
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	private void joinColumns(SQLiteDatabase db) {

		// desabilita as contraints pra fazer a migração, depois habilita
		// novamente
		for (String sql : joinSql) {
			// Foreign keys are off only around each statement. A failing statement is logged and
			// skipped.
			try {

				db.execSQL("PRAGMA foreign_keys = 0;");
				db.execSQL(sql);
				db.execSQL("PRAGMA foreign_keys = 1;");
			} catch (Exception e) {
				Logs.e(e.getMessage());
			}
		}

		// Cleared so queued statements run only once.
		joinSql.clear();
	}

	private void addColumns(SQLiteDatabase db) {

		// resgata todas as classes do app
		List<Class<?>> entities = getDomainClasses(context);
		for (Class<?> entity : entities) {

			// resgata todas as colunas da classes
			List<Field> columns = Fields.getTableFields(entity);
			for (Field columnField : columns) {

				try {
					// se a coluna nao é de ligação, verifica se ela existe
					if (!columnField.isAnnotationPresent(JoinColumn.class)) {
						// A column is detected as present when selecting it succeeds. A failure
						// means it is missing, so it is added. Join columns are never checked
						// here.
						db.query(StringSqlFormat.TableName(entity), new String[] { StringSqlFormat.columnName(columnField) }, null, null, null,
								null, null).close();
					}
				} catch (Exception e) {
					// a coluna nao existe, add na tabela
					Logs.e(e.getMessage());

					String table = StringSqlFormat.TableName(entity);

					Logs.i("add column table " + StringSqlFormat.TableName(entity));
					String columnDefinition = StringSqlFormat.sqlAlterTableColumnName(columnField);

					db.execSQL("ALTER TABLE " + table + " ADD COLUMN" + columnDefinition);
				}
			}
		}

	}

	private void doUpgrade(SQLiteDatabase sqLiteDatabase) {
		// resgatar todas as classes do usuário
		List<Class<?>> domainClasses = getDomainClasses(context);
		for (Class<?> domain : domainClasses) {
			// cria as tables
			createTable(domain, sqLiteDatabase);
		}
	}

	private void createDatabase(SQLiteDatabase sqLiteDatabase) {
		// resgata todas as classes do usuario
		List<Class<?>> domainClasses = getDomainClasses(context);
		for (Class<?> domain : domainClasses) {
			createTable(domain, sqLiteDatabase);

			joinColumns(sqLiteDatabase);
		}

	}

	private void createTable(Class<?> table, SQLiteDatabase sqLiteDatabase) {
		Logs.i("create table");
		List<Field> fields = Fields.getTableFields(table);

		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sb.append(StringSqlFormat.TableName(table)).append(" (");

		// colocar a primaryKey correta
		String pkField = StringSqlFormat.CriarPrimaryKey(fields);

		// A table without a primary key is never created; this is only logged.
		if (pkField != null) {
			// The primary key definition comes first, then the other columns in field order.
			sb.append(pkField);

			// inserindo colunas
			for (Field field : fields) {
				if (!field.isAnnotationPresent(JoinColumn.class)) {
					/* não é chave estrangira */
					sb.append(StringSqlFormat.sqlColumnName(field));
				} else {
					sb.append(StringSqlFormat.references(table, field));
				}

			}

			sb.append(" ) ");

			Logs.i("creating table " + StringSqlFormat.TableName(table));
			if (!"".equals(sb.toString())) {
				sqLiteDatabase.execSQL(sb.toString());
			}
		} else {
			Logs.i("Chave primária necessária na tabela: " + StringSqlFormat.TableName(table));
		}
	}

	private List<Class<?>> getDomainClasses(Context context) {
		List<Class<?>> classes = new ArrayList<>();

		try {
			ContextUtil.init(context);
			List<String> names = MultiDexHelper.getAllClasses();

			// faz o loop de todos o nomes e resgata a classe de cada
			for (String name : names) {
				// se a classe começar com o nome do pacote do dominio
				if (name.startsWith(SarueConfig.getDomainPackageName(context))) {
					// recupera a classe do nome passado
					Class<?> domainClass = getDomainClass(name, context);

					// se a classe nao for nula, add na lista
					if (domainClass != null)
						classes.add(domainClass);
				}
			}

		} catch (Exception e) {
			// On failure, the classes collected so far are still returned.
			Logs.e(e.getMessage());
		}

		return classes;
	}

	@SuppressWarnings("deprecation")
	private Enumeration<?> getAllClasses(Context context) throws PackageManager.NameNotFoundException, IOException {
		String path = getSourcePath(context);
		DexFile dexfile = new DexFile(path);
		return dexfile.entries();
	}

	private String getSourcePath(Context context) throws PackageManager.NameNotFoundException {
		// caminho do apk instalado
		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		return appInfo.sourceDir;
	}

	private Class<?> getDomainClass(String name, Context context) {

		Logs.i("domain class");
		Class<?> discoveredClass = null;
		try {
			// Passing true runs each candidate's static initializers.
			discoveredClass = Class.forName(name, true, context.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			Logs.e(e.getMessage());
		}

		// se for uma entidade
		if (discoveredClass == null || discoveredClass.getAnnotation(Entity.class) == null) {
			discoveredClass = null; // nao da throw por que pode ser um nome qualquer
		}

		return discoveredClass;
	}

	private boolean executeSarueUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		boolean isScriptExecuted = false;

		try {
			List<String> files = Arrays.asList(context.getAssets().list("sarue_upgrades"));
			// Scripts run in NumberComparator order.
			Collections.sort(files, new NumberComparator());
			for (String filename : files) {
				Logs.i("filename : " + filename);
				try {
					int version = Integer.valueOf(filename.replace(".sql", ""));
					// Only versions in (oldVersion, newVersion] run. For example, upgrading 2 to 4
					// runs 3.sql and 4.sql but not 2.sql or 5.sql.
					if (version > oldVersion && version <= newVersion) {
						executeScript(db, filename);
						isScriptExecuted = true;
					}
				} catch (NumberFormatException e) {
					// Names that do not parse as a number, once ".sql" is removed, are skipped.
					Logs.i("not a sarue script. ignored." + filename);
				}
			}
		} catch (IOException e) {
			// If the folder cannot be listed, this returns false, so onUpgrade falls back to
			// adding columns.
			Logs.e(e.getMessage());
		}
		return isScriptExecuted;
	}

	private void executeScript(SQLiteDatabase db, String filename) {
		try (InputStream fstr = context.getAssets().open("sarue_upgrades/" + filename);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fstr))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				Logs.i("script: " + line);
				// Each line is executed as a separate statement, so a statement must fit on one
				// line.
				db.execSQL(line);
			}
		} catch (IOException e) {
			Logs.e(e.getMessage());
		}
		Logs.i("script executed");
	}
}
