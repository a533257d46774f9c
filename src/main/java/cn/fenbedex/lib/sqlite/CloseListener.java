/*
 * Callback that DbConfig.open runs once its attempt ends, even after a failure.
 */
package cn.fenbedex.lib.sqlite;

public interface CloseListener {
    public void onClose();
}
