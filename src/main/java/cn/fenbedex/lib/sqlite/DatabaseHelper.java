/*
 * Turns a DbConfig into SQLite schema. onCreate issues one CREATE TABLE IF NOT EXISTS per
 * configured table, with an autoincrement _id followed by each column's type, constraints and
 * default. onUpgrade reruns the same statements.
 */
package cn.fenbedex.lib.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables of one DbConfig.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private final DbConfig config;

    DatabaseHelper( Context context, DbConfig config ) {
        super( context, config.getName(), null, config.getVersion() );
        this.config = config;
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {
        for ( WaSqliteTable table : config.getTables() ) {
            StringBuilder sql = new StringBuilder( "CREATE TABLE IF NOT EXISTS " ).append( table.name )
                    .append( " (_id INTEGER PRIMARY KEY AUTOINCREMENT" );
            for ( Column column : table.columns ) {
                sql.append( ", " ).append( column.name ).append( ' ' ).append( column.type.sqlType );
                if ( column.primaryKey ) sql.append( " PRIMARY KEY" );
                if ( column.unique ) sql.append( " UNIQUE" );
                if ( column.notNull ) sql.append( " NOT NULL" );
                // The default comes from the column's type, so all columns of one type share the
                // same default clause.
                if ( column.type.defaultValue != null ) sql.append( " DEFAULT " ).append( column.type.defaultValue );
            }
            SqliteLogger.log( sql.append( ')' ).toString() );
            db.execSQL( sql.toString() );
        }
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        // Because of IF NOT EXISTS, an upgrade adds tables that are new to the config but leaves
        // existing tables and their columns as they are.
        onCreate( db );
    }
}
