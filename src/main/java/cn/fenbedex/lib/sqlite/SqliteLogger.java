/*
 * Forwards library log messages to the static listener, if one is set; otherwise log does nothing.
 */
package cn.fenbedex.lib.sqlite;

class SqliteLogger {

    public interface LogListener {
        void onLog( String msg );
    }

    static void log( String msg ) {
        if ( listener != null ) listener.onLog( msg );
    }

    public static LogListener listener;
}
