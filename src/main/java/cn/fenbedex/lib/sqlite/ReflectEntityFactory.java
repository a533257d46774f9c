/*
 * Creates and reads entities by reflection. newEntity calls the class's no-argument constructor,
 * even a private one, and sets each column's field from the map. readColumn returns a field's
 * current value for insert.
 */
package cn.fenbedex.lib.sqlite;

import java.util.Map;

/**
 * Builds entities through their no-argument constructor and reads and writes columns through
 * Column.field.
 */
class ReflectEntityFactory implements EntityFactory {

    @Override
    public WaSqliteEntity newEntity( Class cls, Map< Column, Object > cvs ) {
        try {
            java.lang.reflect.Constructor constructor = cls.getDeclaredConstructor();
            constructor.setAccessible( true );
            WaSqliteEntity entity = ( WaSqliteEntity ) constructor.newInstance();
            for ( Map.Entry< Column, Object > entry : cvs.entrySet() ) {
                entry.getKey().field.set( entity, entry.getValue() );
            }
            return entity;
        } catch ( ReflectiveOperationException e ) {
            throw new SqliteException( "Cannot create " + cls.getName() + ": " + e );
        }
    }

    @Override
    public Object readColumn( Column column, WaSqliteEntity middleware ) {
        try {
            return column.field.get( middleware );
        } catch ( IllegalAccessException e ) {
            throw new SqliteException( "Cannot read " + column.name + ": " + e );
        }
    }
}
