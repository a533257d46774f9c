package cn.fenbedex.duitu.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.utils.ViewUtils;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import unnamed.AppController;
import unnamed.IconButton;

/**
 * Bubble shown after setup, with two app-launch buttons separated by a label and a title and hint
 * above and below.
 */
public class GuideView extends FrameLayout {

    private TextView titleView;

    private IconButton wechatButton;
    private IconButton qqButton;

    private TextView orLabel;

    private TextView hintView;

    private final int smallPadding;

    private final int padding;

    private final int iconSize;

    private final int verticalMargin;

    private Spring animSpring;


    /**
     * Bounces both buttons up to full scale; friction 1 gives a longer wobble than the float
     * ball's 2.
     */
    private void startScaleAnimation() {
        animSpring = SpringSystem.create().createSpring();
        animSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 1));
        animSpring.addListener(new SimpleSpringListener(){
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                wechatButton.setScaleX(value);
                qqButton.setScaleX(value);
                wechatButton.setScaleY(value);
                qqButton.setScaleY(value);
            }
        });
        animSpring.setEndValue(1);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A spring left from an earlier attach is destroyed first, so each attach runs exactly one
        // animation.
        if (animSpring != null) {
            animSpring.destroy();
        }
        startScaleAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animSpring != null) {
            animSpring.destroy();
        }
    }

    public GuideView(@NonNull Context context) {
        super(context);

        smallPadding = ViewUtils.dpToPx(context, 8);
        padding = ViewUtils.dpToPx(context, 16);
        iconSize = ViewUtils.dpToPx(context, 68);

        verticalMargin = ViewUtils.dpToPx(context, 40);

        titleView = new TextView(context);
        titleView.setText("自动怼图打开成功，快点击打开");
        addView(titleView);
        wechatButton = new IconButton(context);
        wechatButton.setImageResource(R.drawable.guide_icon_weixin);
        wechatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the activity throws if the app is not installed; the failure is ignored
                // and the bubble stays open.
                try {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    getContext().startActivity(intent);
                    AppController.getInstance().dismiss();
                } catch (Exception e) {

                }
            }
        });
        addView(wechatButton);
        qqButton = new IconButton(context);
        qqButton.setImageResource(R.drawable.guide_icon_qq);
        qqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PackageManager pm = context.getPackageManager();
                    // Returns null when the package is absent, the start then fails, and the
                    // bubble is dismissed anyway.
                    Intent intent = pm.getLaunchIntentForPackage("com.tencent.mobileqq");
                    context.startActivity(intent);
                } catch (Exception e) {

                }
                AppController.getInstance().dismiss();
            }
        });
        addView(qqButton);
        orLabel = new TextView(context);
        orLabel.setText("或");
        orLabel.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        addView(orLabel);
        hintView = new TextView(context);
        hintView.setText("开始斗图吧~");
        addView(hintView);


        setBackgroundResource(R.drawable.bubble);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                // Zero specs are UNSPECIFIED, so text views take their natural size.
                child.measure(0, 0);
            } else if(child instanceof IconButton) {
                ViewUtils.measureView(child, iconSize, iconSize);
            }
        }

        // Height is margin, title, padding, icon row, padding, hint and margin, stacked in that
        // order.
        int heightSize = 0;
        heightSize += verticalMargin;

        heightSize += titleView.getMeasuredHeight();
        heightSize += smallPadding;

        heightSize += iconSize;
        heightSize += smallPadding;

        heightSize += hintView.getMeasuredHeight();
        heightSize += verticalMargin;

        // Width loses the vertical margin on each side, e.g. 1080px minus 2 × 40dp.
        widthSize -= 2 * verticalMargin;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = getCenteredLeft(titleView);
        int t = verticalMargin;
        ViewUtils.layoutView(titleView, l, t);
        t += titleView.getMeasuredHeight();

        // The icon row is two icons plus the label between them, centred as one block.
        int containerWidth = 2 * iconSize + orLabel.getMeasuredWidth();
        l = (getMeasuredWidth() - containerWidth) / 2;
        t += smallPadding;

        ViewUtils.layoutView(wechatButton, l, t);
        l += iconSize;
        // The label is vertically centred inside the icon row's height.
        ViewUtils.layoutView(orLabel, l, t + (iconSize - orLabel.getMeasuredHeight()) / 2);
        l += orLabel.getMeasuredWidth();
        ViewUtils.layoutView(qqButton, l, t);
        t += iconSize;
        t += smallPadding;

        l = getCenteredLeft(hintView);
        ViewUtils.layoutView(hintView, l, t);
    }

    private int getCenteredLeft(View child) {
        return (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
    }
}
