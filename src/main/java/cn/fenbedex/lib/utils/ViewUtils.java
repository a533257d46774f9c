/*
 * Static helpers for pixel measurements and view geometry: screen width, dp conversion, forced
 * measure and layout, status and action bar heights, and hit-testing a touch against a view's
 * screen bounds. The status bar height is computed once and kept in a static field shared by all
 * callers.
 */
package cn.fenbedex.lib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {
    /**
     * -1 means not yet computed. Once set, the cached height is returned whatever Context later
     * callers pass.
     */
    private static int cachedStatusBarHeight = -1;

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return metrics.widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: density 2.75 and 18 dp gives 49.5, which rounds to 50 px.
        return Math.round(dp * displayMetrics.density);
    }

    public static void measureView(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /**
     * Uses the measured size, so a measure pass such as measureView must run first.
     */
    public static void layoutView(View view, int left, int top) {
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    public static int getStatusBarHeight(Context pContext) {
        if (cachedStatusBarHeight >= 0)
            return cachedStatusBarHeight;

        // This early 0 is not cached, so the check repeats on each call until a height is stored.
        if (!ClickUtils.supportsTranslucentStatusBar())
            return 0;

        int result = 0;
        int resourceId =
                pContext.getResources().getIdentifier("status_bar_height", "dimen",
                        "android");
        if (resourceId > 0) {
            result = pContext.getResources().getDimensionPixelSize(resourceId);
        }

        if (result > 0) {
            cachedStatusBarHeight = result;
            return result;
        }

        // Falls back to 18 dp when the system dimension is missing or zero.
        cachedStatusBarHeight = dpToPx(pContext, 18);

        return cachedStatusBarHeight;
    }


    public static int getActionBarHeight(Context context) {
        return dpToPx(context, 48);
    }

    public static boolean isTouchInView(MotionEvent ev, View view) {
        int[] position = new int[2];

        view.getLocationOnScreen(position);

        // Uses the screen position minus the scroll offset, compared with raw screen coordinates.
        // The strict comparisons exclude the edges: a 50 px wide view at x=100 with no scroll
        // accepts x from 101 to 149.
        int top = position[1] - view.getScrollY();
        int left = position[0] - view.getScrollX();

        int bottom = top + view.getMeasuredHeight();
        int right = left + view.getMeasuredWidth();

        int y = (int) ev.getRawY();
        int x = (int) ev.getRawX();

        return (y > top && y < bottom && x > left && x < right);
    }
}
