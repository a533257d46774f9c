package cn.fenbedex.lib.utils;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A screen's root view; under a translucent status bar its content starts below the bar.
 */
public class BaseView extends FrameLayout {

    public BaseView(Context context, boolean belowStatusBar) {
        super(context);
        if (belowStatusBar) {
            // Top padding of the status bar's height keeps content out from under it.
            setPadding(0, ViewUtils.getStatusBarHeight(context), 0, 0);
        }
    }
}
