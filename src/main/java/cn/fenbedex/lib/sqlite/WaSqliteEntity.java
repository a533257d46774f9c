/*
 * Gives stored entities insert and query over the table that SqliteManager registered for their
 * class. insert reads each column through the table's factory into ContentValues and keeps the new
 * row id. query reads each cursor row into a column map and has the factory build the entity.
 * queryAsync runs query on one shared background thread.
 */
package cn.fenbedex.lib.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.lib.utils.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the stored entities: the row id, insert and the queries of the table registered for the
 * entity's class.
 */
public abstract class WaSqliteEntity {

    public interface QueryCallback {
        void onResult( List result );
    }

    /**
     * One thread runs queued queries one at a time in submission order, so their callbacks arrive
     * in that order, all on this thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The row id, -1 until the entity is inserted or read. */
    long dbId = -1;

    public static WaSqliteTable getTable( Class clazz ) {
        return SqliteManager.getTable( clazz );
    }

    public long getDbId() {
        return dbId;
    }

    /**
     * Inserts this entity as a new row and keeps its row id; returns false on failure.
     */
    public boolean insert() {
        // A class with no table throws SqliteException here, outside the try below, so that case
        // is not turned into false.
        WaSqliteTable table = tableOf( getClass() );
        ContentValues values = new ContentValues();
        for ( Column column : table.columns ) {
            Object value = table.factory.readColumn( column, this );
            // Booleans are stored as 1 or 0, and any Number other than Float as a long, so an int
            // 5 becomes 5L. Any other object is stored through toString.
            if ( value == null ) values.putNull( column.name );
            else if ( value instanceof Boolean ) values.put( column.name, ( Boolean ) value ? 1 : 0 );
            else if ( value instanceof byte[] ) values.put( column.name, ( byte[] ) value );
            else if ( value instanceof Float ) values.put( column.name, ( Float ) value );
            else if ( value instanceof Number ) values.put( column.name, ( ( Number ) value ).longValue() );
            else values.put( column.name, value.toString() );
        }
        try {
            // insertOrThrow sends failures into the catch, and dbId then keeps its old value. A
            // second successful call adds another row, and dbId then holds the newer id.
            dbId = table.database.getDatabase().insertOrThrow( table.name, null, values );
            return true;
        } catch ( Exception e ) {
            Log2.logException( e );
            return false;
        }
    }

    public static List query( Class entityClass, String where, Column orderColumn, boolean descending, int limit ) {
        return query( entityClass, where, null, orderColumn, descending, limit );
    }

    /**
     * Rows of the entity's table that match where (with whereArgs bound to its ? marks), ordered by
     * orderColumn and then by row id, at most limit of them when limit is not negative.
     */
    public static List query( Class entityClass, String where, String[] whereArgs, Column orderColumn,
                              boolean descending, int limit ) {
        WaSqliteTable table = tableOf( entityClass );
        String direction = descending ? " DESC" : " ASC";
        // With orderColumn mTime and descending true, the order is "mTime DESC, _id DESC"; with no
        // column it is "_id DESC". The _id tie-break keeps rows with equal times in a stable order
        // between pages.
        String order = ( orderColumn != null ? orderColumn.name + direction + ", " : "" ) + "_id" + direction;
        List< WaSqliteEntity > result = new ArrayList<>();
        SQLiteDatabase db = table.database.getDatabase();
        try ( Cursor cursor = db.query( table.name, null, where, whereArgs, null, null, order,
                limit >= 0 ? String.valueOf( limit ) : null ) ) {
            while ( cursor.moveToNext() ) {
                Map< Column, Object > cvs = new HashMap<>();
                for ( Column column : table.columns ) {
                    // getColumnIndexOrThrow makes any column missing from the table fail the whole
                    // query.
                    cvs.put( column, readValue( cursor, cursor.getColumnIndexOrThrow( column.name ), column.type ) );
                }
                WaSqliteEntity entity = table.factory.newEntity( entityClass, cvs );
                // The row id comes from the cursor, so a queried entity carries the id of the row
                // it was read from.
                entity.dbId = cursor.getLong( cursor.getColumnIndexOrThrow( "_id" ) );
                result.add( entity );
            }
        }
        return result;
    }

    public static void queryAsync( Class entityClass, String where, Column orderColumn, boolean descending, int limit,
                                   QueryCallback callback ) {
        queryAsync( entityClass, where, null, orderColumn, descending, limit, callback );
    }

    /**
     * Runs the query on a background thread and hands the rows, or null on failure, to the
     * callback on that thread.
     */
    public static void queryAsync( final Class entityClass, final String where, final String[] whereArgs,
                                   final Column orderColumn, final boolean descending, final int limit,
                                   final QueryCallback callback ) {
        executor.execute( new Runnable() {
            @Override
            public void run() {
                List result;
                try {
                    result = query( entityClass, where, whereArgs, orderColumn, descending, limit );
                } catch ( Exception e ) {
                    Log2.logException( e );
                    result = null;
                }
                // The callback runs on the executor thread; callers that need the main thread must
                // post the result back themselves.
                callback.onResult( result );
            }
        } );
    }

    private static WaSqliteTable tableOf( Class entityClass ) {
        WaSqliteTable table = getTable( entityClass );
        // Fails both for a class with no registered table and for a table that has no database
        // config attached.
        if ( table == null || table.database == null ) {
            throw new SqliteException( "No table for " + entityClass.getName() );
        }
        return table;
    }

    private static Object readValue( Cursor cursor, int i, Column.ColumnType type ) {
        if ( cursor.isNull( i ) ) return null;
        switch ( type ) {
            case INTEGER: return cursor.getInt( i );
            case LONG: return cursor.getLong( i );
            // insert stores booleans as integers, so any non-zero value reads back as true.
            case BOOLEAN: return cursor.getInt( i ) != 0;
            case BYTES: return cursor.getBlob( i );
            case FLOAT: return cursor.getFloat( i );
            default: return cursor.getString( i );
        }
    }
}
