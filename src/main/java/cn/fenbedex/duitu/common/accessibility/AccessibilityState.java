package cn.fenbedex.duitu.common.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import cn.fenbedex.lib.utils.Log2;

/**
 * Which chat app is in front (mode 1 WeChat, 2 QQ, 0 neither), and the hand-over of a shared
 * sticker to that app's input field through the accessibility service.
 */
public class AccessibilityState {

    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";

    private static final AccessibilityState INSTANCE = new AccessibilityState();

    private int mode;
    private DuituAccessibilityService service;

    public static AccessibilityState getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    /** Sets the mode from the package of the window in front; returns the new mode. */
    int onWindowChanged(String packageName) {
        // Any other package, null included, gives 0.
        mode = WECHAT.equals(packageName) ? 1 : QQ.equals(packageName) ? 2 : 0;
        return mode;
    }

    void setService(DuituAccessibilityService service) {
        this.service = service;
    }

    /** Puts path into WeChat's focused input field. */
    public void setInputText(String path) {
        // The result is dropped; with no focused field only a log line is written.
        inputText(path);
    }

    /** Puts path into QQ's focused input field and presses its 发送 button. */
    public void sendQqText(String path) {
        // 发送 is pressed only after the text was set.
        if (!inputText(path)) {
            return;
        }
        AccessibilityNodeInfo button = find(service.getRootInActiveWindow(), false);
        if (button != null) {
            button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
    }

    private boolean inputText(String text) {
        // Without a connected service there is nothing to type into.
        AccessibilityNodeInfo input = service == null ? null : find(service.getRootInActiveWindow(), true);
        if (input == null) {
            Log2.info("no focused input field for the sticker");
            return false;
        }
        Bundle arguments = new Bundle();
        // SET_TEXT replaces whatever the field holds with text.
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        return input.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
    }

    /** The focused editable node (input) or the clickable 发送 button under node. */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, boolean input) {
        if (node == null) {
            return null;
        }
        // Depth-first, so the first match in tree order wins. A null text becomes "null" and does
        // not match 发送.
        if (input ? node.isFocused() && node.isEditable()
                : node.isClickable() && "发送".contentEquals(String.valueOf(node.getText()))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), input);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
