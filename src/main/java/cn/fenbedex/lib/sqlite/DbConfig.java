/*
 * Holds one database's name, version and tables, and opens it through DatabaseHelper. Tables are
 * added before open; open touches the database once, then sets a completion flag, and getDatabase
 * blocks until that flag is set or ten seconds pass, so callers on other threads wait for the
 * first open.
 */
package cn.fenbedex.lib.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.lib.utils.Log2;

import java.util.ArrayList;
import java.util.List;

public class DbConfig {

    private String name;
    private int version;
    private List< WaSqliteTable > tables;

    DatabaseHelper helper;
    private boolean closed = false;
    private CloseListener closeListener;


    public DbConfig( String name, int version ) {
        this.name = name;
        this.version = version;
        this.tables = new ArrayList<>();
    }

    public void addTable( WaSqliteTable table ) {
        // The entity class is also mapped globally, so a later table with the same class replaces
        // this one in SqliteManager.
        table.database = this;

        tables.add( table );

        SqliteManager.register( table.entityClass, table );
    }

    public boolean open( Context context ) {
        // With no name or no tables, false is returned and nothing opens; otherwise true comes
        // back even if opening threw, since the exception is only logged.
        if ( this.name == null || this.name.equals( "" ) || tables.size() == 0 ) return false;

        this.helper = new DatabaseHelper( context, this );

        try {
            SQLiteDatabase db = this.helper.getReadableDatabase();
            if ( db.isOpen() ) db.close();
        } catch ( Exception e ) {
            Log2.logException( e );
        } finally {
            // Runs on success and failure alike, so threads waiting in getDatabase are released
            // and the listener hears of the end.
            markClosed();

            if ( closeListener != null ) {
                closeListener.onClose();
            }

        }

        return true;
    }

    public void setCloseListener( CloseListener closeListener ) {
        this.closeListener = closeListener;
    }

    synchronized void markClosed() {
        this.closed = true;
        notifyAll();
    }

    /**
     * The writable database, once open() has finished (it may run on another thread).
     */
    synchronized SQLiteDatabase getDatabase() {
        // wait releases this monitor so markClosed can run; if open never runs, the caller waits
        // about 10000 ms and then gets SqliteException because helper is still null.
        long end = System.currentTimeMillis() + 10000;
        while ( !closed && System.currentTimeMillis() < end ) {
            try {
                wait( 100 );
            } catch ( InterruptedException e ) {
                break;
            }
        }
        if ( helper == null ) throw new SqliteException( "Database " + name + " is not open" );
        return helper.getWritableDatabase();
    }

    String getName() {
        return name;
    }

    int getVersion() {
        return version;
    }

    List< WaSqliteTable > getTables() {
        return tables;
    }

}
