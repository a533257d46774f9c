/*
 * Owns the single overlay window that shows the floating card, as a process-wide singleton. show
 * adds the card through the WindowManager once overlay permission is granted and hide removes it;
 * a non-null ballView is the only record that the card is on screen. The listener from the latest
 * show call hears show, hide and tap events.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

import cn.fenbedex.duitu.common.floatwindow.overlay.FloatBallView;
import cn.fenbedex.duitu.common.floatwindow.overlay.FloatLog;
import cn.fenbedex.duitu.common.floatwindow.overlay.FloatViewListener;
import cn.fenbedex.duitu.common.floatwindow.overlay.OverlayPermission;

/**
 * Shows the floating card (FloatBallView) over other apps as an overlay window, and reports a tap
 * on it.
 */
public class FloatWindowController {

    private static final FloatWindowController INSTANCE = new FloatWindowController();

    private FloatBallView ballView;
    private WindowManager windowManager;
    private FloatViewListener listener;

    public static FloatWindowController getInstance() {
        return INSTANCE;
    }

    /** Shows the card unless it is shown already; false when overlays are not allowed. */
    public boolean show(Context context, FloatViewListener listener) {
        // Stored even when the card is already up, so a repeat call swaps the listener that taps
        // reach.
        this.listener = listener;
        if (ballView != null) {
            return true;
        }
        // The application context keeps the window independent of whichever activity called.
        Context app = context.getApplicationContext();
        if (!OverlayPermission.canDrawOverlays(app)) {
            FloatLog.log("overlay permission not granted, the floating card is not shown");
            return false;
        }
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ballView = new FloatBallView(app) {
            @Override
            public boolean performClick() {
                // The view's own click handling runs first, then the listener held in the field at
                // click time is told.
                boolean handled = super.performClick();
                if (FloatWindowController.this.listener != null) {
                    FloatWindowController.this.listener.onClick();
                }
                return handled;
            }
        };
        // From API 26 windows over other apps must use TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Full-screen and not focusable, so key input keeps going to the window underneath;
        // translucent lets what is behind the card show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(ballView, params);
        if (listener != null) {
            listener.onShow();
        }
        return true;
    }

    public boolean isShowing() {
        return ballView != null;
    }

    public void hide() {
        if (ballView == null) {
            return;
        }
        // The card's spring is released before the view leaves the window.
        ballView.releaseSpring();
        windowManager.removeView(ballView);
        // Clearing the field lets a later show add a fresh card.
        ballView = null;
        if (listener != null) {
            listener.onHide();
        }
    }
}
