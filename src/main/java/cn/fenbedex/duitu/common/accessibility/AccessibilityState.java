package cn.fenbedex.duitu.common.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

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
        mode = WECHAT.equals(packageName) ? 1 : QQ.equals(packageName) ? 2 : 0;
        return mode;
    }

    void setService(DuituAccessibilityService service) {
        this.service = service;
    }

    /** Puts path into WeChat's focused input field. */
    public void setInputText(String path) {
        inputText(path);
    }

    /** Puts path into QQ's focused input field and presses its 发送 button. */
    public void sendQqText(String path) {
        if (!inputText(path)) {
            return;
        }
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        List<AccessibilityNodeInfo> buttons = root.findAccessibilityNodeInfosByText("发送");
        for (AccessibilityNodeInfo button : buttons) {
            if (button.isClickable()) {
                button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                return;
            }
        }
    }

    private boolean inputText(String text) {
        AccessibilityNodeInfo root = service == null ? null : service.getRootInActiveWindow();
        AccessibilityNodeInfo input = root == null ? null : root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        if (input == null) {
            Log2.info("no focused input field for the sticker");
            return false;
        }
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        return input.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
    }
}
