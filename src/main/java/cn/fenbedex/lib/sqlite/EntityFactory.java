/*
 * Hook for building an entity from column values and reading one column back.
 */
package cn.fenbedex.lib.sqlite;

import java.util.Map;

public interface EntityFactory {
    WaSqliteEntity newEntity( Class cls, Map< Column, Object > cvs );
    Object readColumn( Column column, WaSqliteEntity middleware );
}
