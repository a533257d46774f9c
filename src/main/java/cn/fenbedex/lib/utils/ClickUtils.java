/*
 * Static helpers around taps and the UI: one global debounce for clicks, hiding the soft keyboard,
 * checks that a context's activity can still be used, short toasts and a platform version check.
 */
package cn.fenbedex.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class ClickUtils {

    /** Clicks closer together than this are dropped by isFastClick. */
    public static final long FAST_CLICK_INTERVAL = 500;

    /**
     * Shared by all callers, so a tap anywhere counts against taps everywhere; 0 means no click
     * has been accepted yet.
     */
    private static long lastClickTime;

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static synchronized boolean isFastClick() {
        // Uptime does not jump when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        // A dropped click leaves lastClickTime alone, so the interval counts from the last
        // accepted click: accepted at 1000 ms, a tap at 1300 is dropped and one at 1600 accepted.
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Hides the soft keyboard before the clicked view acts. */
    public static void handleClick(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isContextDestroyed(Context context) {
        // Unwraps wrapper contexts until an Activity or a non-wrapper is reached; a context with
        // no activity underneath is never reported destroyed.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    public static boolean isContextInvalid(Context context) {
        // Null, a destroyed activity and an activity already finishing all count as invalid.
        return context == null || isContextDestroyed(context)
                || (context instanceof Activity && ((Activity) context).isFinishing());
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean supportsTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
