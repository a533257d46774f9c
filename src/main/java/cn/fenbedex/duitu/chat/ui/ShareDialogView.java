/*
 * Share dialog over a full-screen overlay: a rounded panel of three share targets above a rounded
 * cancel button, both inset 10 dp from the sides and stacked at the bottom. The constructor hands
 * the three share listeners to SharePanel and wires the cancel listener to both the button and
 * taps on the overlay. It also starts the overlay fading from clear to black at alpha 153, about
 * 60%, over 300 ms.
 */
package cn.fenbedex.duitu.chat.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.fenbedex.lib.utils.ViewUtils;

import unnamed.AppController;

public class ShareDialogView extends LinearLayout {

    private SharePanel sharePanel;
    private Button cancelButton;
    private int padding;
    /**
     * Total height of panel, gap and cancel button; onMeasure gives the panel whatever the other
     * two leave.
     */
    private int panelHeight;
    private final int buttonSpacing;
    private final int buttonHeight;

    public ShareDialogView(Context context, View.OnClickListener wechatListener, View.OnClickListener qqListener, View.OnClickListener otherListener, final View.OnClickListener cancelListener) {
        super(context);

        padding = ViewUtils.dpToPx(context, 10);

        panelHeight = ViewUtils.dpToPx(getContext(), 180);
        buttonSpacing = ViewUtils.dpToPx(getContext(), 8);
        buttonHeight = ViewUtils.dpToPx(getContext(), 50);

        GradientDrawable drawable = new GradientDrawable();
        // This radius is in raw pixels, not dp, so the corners look smaller on denser screens.
        drawable.setCornerRadius(40);
        drawable.setColor(Color.WHITE);
        sharePanel = new SharePanel(context, wechatListener, qqListener, otherListener);
        sharePanel.setBackground(drawable);
        // Taps inside the panel stay there and do not reach the overlay's dismiss below.
        sharePanel.setClickable(true);
        addView(sharePanel);

        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setBackgroundColor(0xffebeefb);
        drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(40);
        cancelButton.setBackground(drawable);
        addView(cancelButton);
        cancelButton.setOnClickListener(cancelListener);

        // Overlay taps run onDismiss and then the cancel listener, passing this view rather than
        // the cancel button as the clicked view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
                cancelListener.onClick(ShareDialogView.this);
            }
        });

        animateBackground();
    }

    public void animateBackground() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 153);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame's colour is captured as a final local so the Runnable sets that
                // frame's value even if it runs later.
                final int alpha = (Integer) animation.getAnimatedValue();
                final int color = Color.argb(alpha, 0, 0, 0);
                AppController.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundColor(color);
                    }
                });
                if (alpha == 153) {
                    animation.cancel();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureView(cancelButton, width - padding * 2, buttonHeight);
        // Panel height is 180 − 50 − 8 = 122 dp, so panel, 8 dp gap and button add up to exactly
        // 180 dp.
        ViewUtils.measureView(sharePanel, width - padding * 2, panelHeight - cancelButton.getMeasuredHeight() - buttonSpacing);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = padding;
        // The panel's top sits 180 dp above the bottom and the button's top 50 dp above it,
        // leaving the 8 dp gap between them and no margin under the button.
        int top = getMeasuredHeight() - panelHeight;
        ViewUtils.layoutView(sharePanel, left, top);

        top = getMeasuredHeight() - cancelButton.getMeasuredHeight();
        ViewUtils.layoutView(cancelButton, left, top);
    }

    /**
     * Runs on overlay taps before the cancel listener; it does nothing in this class.
     */
    public void onDismiss() {
    }

}
