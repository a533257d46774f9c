/*
 * Unchecked exception, so library methods can throw it without declaring it.
 */
package cn.fenbedex.lib.sqlite;

public class SqliteException extends RuntimeException {
    public SqliteException() {
        super();
    }

    public SqliteException( String message ) {
        super( message );
    }
}
