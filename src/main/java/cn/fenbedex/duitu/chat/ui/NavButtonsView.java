/*
 * Top bar whose two round icon buttons sit at its right edge, below the status-bar strip. The
 * right button opens the settings container and the left one opens a help web page. Each click
 * first logs a named event through EventTracker and then hands the new view to AppController.push.
 * The bar measures itself as 48 dp plus the status-bar height and gives both buttons a 58 dp
 * square. It places them right to left with 16 dp margins.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.duitu.R;
import cn.fenbedex.duitu.setting.SettingsContainerView;
import cn.fenbedex.lib.utils.ViewUtils;

import unnamed.AppController;
import unnamed.EventTracker;
import unnamed.IconButton;

public class NavButtonsView extends FrameLayout {

    private int barHeight;

    /**
     * At 58 dp the buttons are taller than the 48 dp bar, so each overhangs it by 5 dp above and
     * below.
     */
    private int buttonSize;

    private int margin;
    private int statusBarHeight;

    private IconButton settingButton;
    private IconButton helpButton;

    public NavButtonsView(@NonNull final Context context) {
        super(context);
        barHeight = ViewUtils.dpToPx(context, 48);
        buttonSize = ViewUtils.dpToPx(context, 58);
        margin = ViewUtils.dpToPx(context, 16);
        // The view reaches up behind the status bar, so this height is added to the bar's height
        // and to each button's vertical centring.
        statusBarHeight = ViewUtils.getStatusBarHeight(context);
        settingButton = new IconButton(context);
        settingButton.setImageResource(R.drawable.nav_button_setting);
        settingButton.setBackground(getResources().getDrawable(R.drawable.nav_button_background));
        settingButton.setIconSize(58);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().onEvent(getContext(), "setting");
                AppController.getInstance().push(new SettingsContainerView(getContext()), null);
            }
        });
        addView(settingButton);

        helpButton = new IconButton(context);
        helpButton.setImageResource(R.drawable.nav_button_help);
        helpButton.setBackground(getResources().getDrawable(R.drawable.nav_button_background));
        helpButton.setIconSize(58);
        addView(helpButton);

        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().onEvent(getContext(), "help");
                AppController.getInstance().push(new WebPageView(getContext(), "http://www.sticker-app.example/help/", ""), null);
            }
        });

    }

    /**
     * Meaningful only after layout; before onLayout runs, the button's top and right are still 0.
     */
    public int getTopOfSetting() {
        return settingButton.getTop();
    }

    public int getRightOfSetting() {
        return settingButton.getRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = barHeight + statusBarHeight;

        // The parent's height spec is ignored; the width is taken from the spec whatever its mode.
        setMeasuredDimension(width, height);

        ViewUtils.measureView(settingButton, buttonSize, buttonSize);
        ViewUtils.measureView(helpButton, buttonSize, buttonSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getMeasuredWidth() - settingButton.getMeasuredWidth() - margin;
        // Works out to statusBarHeight + (barHeight − buttonSize) / 2, which centres the button in
        // the 48 dp below the status bar, here 5 dp above that strip's top.
        int top = (getMeasuredHeight() + statusBarHeight - settingButton.getMeasuredHeight()) / 2;

        ViewUtils.layoutView(settingButton, left, top);

        // One button width plus a second margin further left, so a 16 dp gap separates the two
        // buttons.
        left = getMeasuredWidth() - settingButton.getMeasuredWidth() - helpButton.getMeasuredWidth() - margin * 2;
        top = (getMeasuredHeight() + statusBarHeight - helpButton.getMeasuredHeight()) / 2;
        ViewUtils.layoutView(helpButton, left, top);
    }

}
