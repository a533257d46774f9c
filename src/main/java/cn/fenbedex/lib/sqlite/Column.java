/*
 * Describes one table column: its name, SQL type and constraints, plus the reflected Field it maps
 * to; typeOf picks a ColumnType for a Java class.
 */
package cn.fenbedex.lib.sqlite;

import java.lang.reflect.Field;

public class Column {

    String name;
    boolean notNull;
    boolean primaryKey;
    boolean unique;
    ColumnType type;
    Field field;
    int position = -1;
    int index;

    Column( String name, ColumnType type, boolean notNull, boolean primaryKey, boolean unique ) {
        this.name = name;
        this.type = type;
        this.notNull = notNull;
        this.primaryKey = primaryKey;
        this.unique = unique;
    }

    /**
     * Public form for plain columns; primary key and unique are always false here.
     */
    public Column( String name, ColumnType type, boolean notNull ) {
        this( name, type, notNull, false, false );
    }

    /**
     * Several Java types share one SQL storage type: LONG and BOOLEAN are both stored as INTEGER,
     * and BYTES has no default because noDefault is null.
     */
    public enum ColumnType {
        TEXT( "TEXT", "''" ),
        INTEGER( "INTEGER", "0" ),
        LONG( "INTEGER", "0" ),
        BOOLEAN( "INTEGER", "0" ),
        BYTES( "BYTES", noDefault ),
        FLOAT( "REAL", "0.0" );

        public String sqlType;
        public Object defaultValue;

        ColumnType( String type, Object defaultValue ) {
            this.sqlType = type;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Boxed and primitive forms map alike; any other class, such as double.class, yields null, as
     * does a null argument.
     */
    public static ColumnType typeOf( Class cls ) {
        if ( cls == null ) return null;

        ColumnType type = null;
        if ( cls.equals( String.class ) ) {
            type = ColumnType.TEXT;
        } else if ( cls.equals( Boolean.class ) || cls.equals( boolean.class ) ) {
            type = ColumnType.BOOLEAN;
        } else if ( cls.equals( Integer.class ) || cls.equals( int.class ) ) {
            type = ColumnType.INTEGER;
        } else if ( cls.equals( Long.class ) || cls.equals( long.class ) ) {
            type = ColumnType.LONG;
        } else if ( cls.equals( byte[].class ) ) {
            type = ColumnType.BYTES;
        } else if ( cls.equals( Float.class ) || cls.equals( float.class ) ) {
            type = ColumnType.FLOAT;
        }

        return type;
    }

    private static final String noDefault = null;
}
