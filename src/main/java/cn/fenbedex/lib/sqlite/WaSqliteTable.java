package cn.fenbedex.lib.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * One table: its name, the entity class stored in it, its columns and the config that holds it.
 */
public class WaSqliteTable {

    Class entityClass;
    /**
     * tableOf rejects a table whose database is null.
     */
    DbConfig database;
    String name;
    List< Column > columns = new ArrayList<>();
    /**
     * Every table reads and writes through reflection unless this is replaced.
     */
    EntityFactory factory = new ReflectEntityFactory();

    public WaSqliteTable( String name, Class entityClass, List< Column > columns ) {
        this.name = name;
        this.entityClass = entityClass;
        // The caller's list is copied, so later changes to it do not affect the table. null gives
        // no columns.
        if ( columns != null ) this.columns.addAll( columns );
    }
}
