/*
 * Blank spacer whose height is fixed at construction to 48dp plus the status bar height; onMeasure
 * takes the given width and ignores the height spec.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.lib.utils.ViewUtils;

public class StatusBarSpacerView extends FrameLayout {
    private int mHeight;

    public StatusBarSpacerView(@NonNull Context context) {
        super(context);

        mHeight = ViewUtils.dpToPx(context, 48) + ViewUtils.getStatusBarHeight(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, mHeight);
    }
}
