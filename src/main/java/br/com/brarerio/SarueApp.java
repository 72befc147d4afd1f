/*
 * Application subclass that stores itself in a static field and owns one Database, created in
 * onCreate and closed in onTerminate.
 */
package br.com.brarerio;

import android.app.Application;

public class SarueApp extends Application {

    private Database database;
    private static SarueApp sarueContext;

    @Override
    public void onCreate() {
        super.onCreate();
        this.sarueContext = this;
        this.database = new Database(this);
    }

    @Override
    public void onTerminate() {
        // getDB opens the connection if it is not open yet, so this close may open it first.
        if (this.database != null)
            this.database.getDB().close();
        super.onTerminate();
    }

    public static SarueApp getSarueContext() {
        return sarueContext;
    }

    protected Database getDatabase(){
        return this.database;
    }
}
