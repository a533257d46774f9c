/*
 * Callback through which chat items report an action code together with its payload.
 */
package cn.fenbedex.duitu.chat.ui;

public interface ChatActionListener {
    void onRobotAction(int actionCode, Object data);
}
