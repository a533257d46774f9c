/*
 * Connects the accessibility service to the app's shared state. Connecting and unbinding tell
 * PermissionManager and AccessibilityState whether the service is available. Each window change in
 * another app updates the front-app mode and then hides or switches the floating window.
 */
package cn.fenbedex.duitu.common.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import cn.fenbedex.duitu.WaApplication;
import cn.fenbedex.duitu.setting.PermissionManager;

import unnamed.FloatWindowController;
import unnamed.FloatWindowManager;

/**
 * Auto-duitu's accessibility service: it follows which chat app is in front, shows the floating
 * card there while 自动怼图 is on, and types shared stickers into the chat app.
 */
public class DuituAccessibilityService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        PermissionManager.getInstance().setServiceConnected(true);
        AccessibilityState.getInstance().setService(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PermissionManager.getInstance().setServiceConnected(false);
        AccessibilityState.getInstance().setService(null);
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes count, and events from this app's own windows are skipped so
        // the mode keeps following the other app in front.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null
                || event.getPackageName().toString().equals(getPackageName())) {
            return;
        }
        int mode = AccessibilityState.getInstance().onWindowChanged(event.getPackageName().toString());
        // Mode 0 means neither WeChat nor QQ is in front, so the card is hidden. With a chat app
        // in front, the floating window is switched only while 自动怼图 is enabled.
        if (mode == 0) {
            FloatWindowController.getInstance().hide();
        } else if (WaApplication.accessibilityState.isEnabled()) {
            FloatWindowManager.getInstance().switchMode(0);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
