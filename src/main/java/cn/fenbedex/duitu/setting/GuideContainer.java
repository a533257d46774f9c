package cn.fenbedex.duitu.setting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.lib.utils.ViewUtils;

import unnamed.AppController;

/**
 * Full-screen layer that centres the guide bubble; a tap anywhere else dismisses it.
 */
public class GuideContainer extends FrameLayout {

    private GuideView guideView;

    public GuideContainer(@NonNull Context context) {
        super(context);

        guideView = new GuideView(context);
        addView(guideView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().dismiss();
            }
        });
    }

    /**
     * Only the bubble is positioned; measuring is left to FrameLayout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = (getMeasuredWidth() - guideView.getMeasuredWidth()) / 2;
        int t = (getMeasuredHeight() - guideView.getMeasuredHeight()) / 2;
        ViewUtils.layoutView(guideView, l, t);
    }
}
