package cn.fenbedex.duitu.common.floatwindow.overlay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.utils.ViewUtils;

import unnamed.FloatWindowController;
import unnamed.IconButton;

/**
 * Full-size overlay that draws a background card centred near the bottom with a close icon under
 * its right edge.
 */
public class FloatBallView extends FrameLayout {


    private View backgroundView;

    private IconButton iconView;

    private int bottomMargin;

    private int horizontalPadding;

    private int maxWidth;

    private int iconSize;

    private int iconSpacing;

    private Spring spring;


    public FloatBallView(@NonNull Context context) {
        super(context);
        // Sizes are fixed in dp and turned into pixels once at construction.
        horizontalPadding = ViewUtils.dpToPx(context, 16);
        maxWidth = ViewUtils.dpToPx(context, 328);
        iconSize = ViewUtils.dpToPx(context, 36);
        bottomMargin = ViewUtils.dpToPx(context, 100);
        iconSpacing = ViewUtils.dpToPx(context, 8);

        backgroundView = new ImageView(context);
        backgroundView.setBackgroundResource(R.drawable.background);
        addView(backgroundView);

        iconView = new IconButton(context);
        iconView.setImageResource(R.drawable.icon_close);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowController.getInstance().hide();
            }
        });
        addView(iconView);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateScaleIn();
            }
        });
    }

    /**
     * Takes the whole space it is given and sizes only its two children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The card keeps 16dp on each side and is at most 328dp wide.
        int innerWidth = widthSize - horizontalPadding * 2;

        innerWidth = Math.min(maxWidth, innerWidth);
        // Height keeps a 328:104 ratio, e.g. a 328px wide card is 104px tall and a 164px one is
        // 52px.
        int innerHeight = Math.round(innerWidth * 1.0f * 104 / 328);

        ViewUtils.measureView(backgroundView, innerWidth, innerHeight);
        ViewUtils.measureView(iconView, iconSize, iconSize);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = (getMeasuredWidth() - backgroundView.getMeasuredWidth()) / 2;
        // The card bottom sits bottomMargin above this view's bottom.
        int t = getMeasuredHeight() - backgroundView.getMeasuredHeight() - bottomMargin;
        ViewUtils.layoutView(backgroundView, l, t);

        // Icon is right-aligned with the card and placed iconSpacing below it, so it lies inside
        // the bottom margin.
        l = backgroundView.getRight() - iconView.getMeasuredWidth();
        t = backgroundView.getBottom() + iconSpacing;
        ViewUtils.layoutView(iconView, l, t);
    }

    /**
     * Each call makes a new spring without destroying the last one; releaseSpring only destroys
     * the latest.
     */
    public void animateScaleIn() {
        spring = SpringSystem.create().createSpring();
        // Low friction gives a visible bounce before settling at full scale.
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 2));
        spring.addListener(new SimpleSpringListener(){
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                iconView.setScaleX(value);
                iconView.setScaleY(value);
            }
        });
        spring.setEndValue(1);
    }

    /**
     * Safe to call before any animation has run.
     */
    public void releaseSpring() {
        if (spring != null) {
            spring.destroy();
        }
    }


}
