package cn.fenbedex.duitu.common.floatwindow.overlay;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * The screen size is read once and cached for the process, so later rotation or display changes
 * are not seen.
 */
class ScreenUtil {

    private static Point screenSize;

    /**
     * Inflates with a null parent, so layout params from the root of the resource are not applied.
     */
    static View inflateView(Context context, int resource) {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    }

    static int getScreenWidth(Context context) {
        if (screenSize == null) {
            screenSize = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        }

        return screenSize.x;
    }

    static int getScreenHeight(Context context) {
        if (screenSize == null) {
            screenSize = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        }
        return screenSize.y;
    }
}
