/*
 * Entity base whose tables must be WaSqliteTableNew; getColumn fetches a column by index from the
 * table registered for a class.
 */
package cn.fenbedex.lib.sqlite;

import cn.fenbedex.lib.utils.WaINoProGuard;

public abstract class WaSqliteEntityNew extends WaSqliteEntity implements WaINoProGuard {

    /**
     * 获取 Column 对象
     */
    public static Column getColumn( Class clazz, int index ) {

        WaSqliteTableNew table = getTableNew( clazz );

        return table.getColumn( index );
    }

    private static WaSqliteTableNew getTableNew( Class clazz ) {

        WaSqliteTable table = getTable( clazz );
        // instanceof is false for null too, so a class with no registered table raises this same
        // exception.
        if ( !( table instanceof WaSqliteTableNew ) ) {
            throw new SqliteException( "WaSqliteEntityNew should use WaSqliteTableNew!" );
        }

        return ( WaSqliteTableNew ) table;
    }
}
