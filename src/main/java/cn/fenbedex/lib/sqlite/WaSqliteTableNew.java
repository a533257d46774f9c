/*
 * Builds a table's columns by reflection over an entity class and its superclasses, and afterwards
 * finds a column by its annotated index. The constructor names the table after the class, adds one
 * Column per qualifying field in the order the fields are found, and fills the index map that
 * getColumn reads.
 */
package cn.fenbedex.lib.sqlite;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * A table whose columns are the entity's fields marked with {@link ColumnIndex}; fields marked
 * {@link Transient} are left out.
 */
public class WaSqliteTableNew extends WaSqliteTable {

    private final Map< Integer, Column > columnsByIndex = new HashMap<>();

    public WaSqliteTableNew( Class entityClass ) {
        super( entityClass.getSimpleName(), entityClass, null );
        // Walks from the entity class up to, but not including, Object, so subclass fields come
        // before inherited ones.
        for ( Class cls = entityClass; cls != null && cls != Object.class; cls = cls.getSuperclass() ) {
            for ( Field field : cls.getDeclaredFields() ) {
                ColumnIndex annotation = field.getAnnotation( ColumnIndex.class );
                // Static fields are skipped as well.
                if ( annotation == null || field.getAnnotation( Transient.class ) != null
                        || Modifier.isStatic( field.getModifiers() ) ) continue;
                Column.ColumnType type = Column.typeOf( field.getType() );
                if ( type == null ) {
                    throw new SqliteException( "Unsupported column type: " + field );
                }
                field.setAccessible( true );
                Column column = new Column( field.getName(), type, false );
                column.field = field;
                column.index = annotation.index();
                // position is the column's place in the list when it is added, so it follows the
                // walk order.
                column.position = columns.size();
                columns.add( column );
                // A repeated index replaces the earlier map entry, though both columns stay in the
                // list.
                columnsByIndex.put( column.index, column );
            }
        }
    }

    public Column getColumn( int index ) {
        // Null when no column has that index.
        return columnsByIndex.get( index );
    }
}
