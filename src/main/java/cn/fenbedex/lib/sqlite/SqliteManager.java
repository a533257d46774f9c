/*
 * Process-wide registry for the sqlite layer: a lazy singleton holds the DbConfig list and opens
 * every entry, while a static map links each entity class to its table. DbConfig.addTable fills
 * that map, and openDatabases moves the opening work off the main thread.
 */
package cn.fenbedex.lib.sqlite;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteManager {

    private static volatile SqliteManager instance;
    /**
     * Static, so lookups work before getInstance is ever called; a second register for the same
     * class replaces the first.
     */
    private static Map< Class, WaSqliteTable > tablesByClass = new HashMap<>();

    private List< DbConfig > databases;

    private SqliteManager() {
        this.databases = new ArrayList<>();
    }

    /**
     * Double-checked lazy singleton; instance is volatile, so no thread sees it half built.
     */
    public static SqliteManager getInstance() {
        if ( instance == null ) {
            synchronized ( SqliteManager.class ) {
                if ( instance == null ) instance = new SqliteManager();
            }
        }

        return instance;
    }

    public static void register(Class entityClass, WaSqliteTable table) {
        tablesByClass.put( entityClass, table );
    }

    public static WaSqliteTable getTable(Class clazz) {
        return tablesByClass.get( clazz );
    }

    public void addDatabase( DbConfig config ) {
        synchronized ( databases ) {
            databases.add( config );
        }
    }

    /**
     * 在主线程会开一个任务放到子线程去执行
     */
    public void openDatabases ( final Context context) {
        // myLooper is null on threads without a looper, which take the synchronous branch.
        if ( Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper() ) {
            new AsyncTask<Object, Object, Object > () {
                @Override protected Object doInBackground( Object... params ) {
                    openDatabasesSync( context );
                    return null;
                }
            }.execute();
        } else {
            openDatabasesSync( context );
        }
    }

    private void openDatabasesSync( Context context ) {
        // The databases lock is held for the whole loop, so addDatabase waits until every open has
        // finished; each open's result is ignored.
        synchronized ( databases ) {
            for ( DbConfig config : databases )
                config.open( context );
        }
    }
}
