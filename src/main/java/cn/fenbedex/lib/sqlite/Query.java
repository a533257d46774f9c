/*
 * Bundles query options gathered by QueryBuilder and runs them through WaSqliteEntity,
 * synchronously when no callback is set and asynchronously when one is.
 */
package cn.fenbedex.lib.sqlite;

import java.util.List;

public class Query {

    public QueryBuilder builder;

    private Query( QueryBuilder builder ) {
        this.builder = builder;
    }

    /**
     * Without a callback the matching rows are returned; with one, queryAsync is started and null
     * is returned, so results then arrive only through the callback.
     */
    public List execute() {
        if ( builder.callback == null ) {
            return WaSqliteEntity.query( builder.entityClass, builder.where, builder.orderColumn, builder.descending, builder.limit );
        } else {
            WaSqliteEntity.queryAsync( builder.entityClass, builder.where, builder.orderColumn, builder.descending, builder.limit, builder.callback );
        }

        return null;
    }

    public static class QueryBuilder< T extends WaSqliteEntityNew > {
        private Class entityClass;
        private String where = null;
        private WaSqliteEntity.QueryCallback callback;
        private Column orderColumn;
        private boolean descending = false;
        /**
         * where stays null, descending false and limit -1 unless the setters are called.
         */
        private int limit = -1;

        public QueryBuilder( Class< T > entityClass ) {
            this.entityClass = entityClass;
        }

        public QueryBuilder where( String where ) {
            this.where = where;
            return this;
        }

        public QueryBuilder orderColumn( Column orderColumn ) {
            this.orderColumn = orderColumn;
            return this;
        }

        public QueryBuilder descending( boolean descending ) {
            this.descending = descending;
            return this;
        }

        public QueryBuilder callback( WaSqliteEntity.QueryCallback callback ) {
            this.callback = callback;
            return this;
        }

        public QueryBuilder limit( int limit ) {
            this.limit = limit;
            return this;
        }

        /**
         * The Query keeps this builder rather than a copy, so setters called after build still
         * change what execute uses.
         */
        public Query build() {
            return new Query( this );
        }
    }
}
