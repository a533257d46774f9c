/*
 * Gives a content view swipe-to-dismiss as a two-page ViewPager. Page 0 is a ShadowView with a
 * gradient strip at its right edge, and page 1 is the content. Once attached, the pager animates
 * to page 1, so the content slides in. Scrolling back to page 0 slides it out. Reflection swaps in
 * a SlowScroller, so every scroll takes a fixed time on an ease-out curve.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.fenbedex.lib.utils.ViewUtils;

public class SlidingPageView extends ViewPager {

    /**
     * Quintic ease-out: t = 0.5 gives (-0.5)^5 + 1 = 0.96875.
     */
    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Shadow at index 0 and content at 1; the adapter's count is this list's size, 2.
     */
    private ArrayList<View> pages;
    private SlowScroller scroller = null;

    private ShadowView shadow;
    private boolean swipeEnabled = true;
    private View contentView;

    public SlidingPageView(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        shadow = new ShadowView(context);
        replaceScroller();
        pages = new ArrayList<>();
        pages.add(shadow);
        pages.add(contentView);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pages.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        setClickable(true);
    }

    public View getContentView() {
        return contentView;
    }

    // Swaps ViewPager's private scroller for one with a fixed scroll duration
    private void replaceScroller() {
        final String fieldName = "mScroller";
        try {
            // Relies on ViewPager's private mScroller field. If that fails, the exception is
            // printed and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            scroller = new SlowScroller(getContext(), INTERPOLATOR);
            // 366 ms overrides both SlowScroller's 1500 ms default and any duration ViewPager asks
            // for.
            scroller.setDuration(366);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After 100 ms, smooth-scrolls from the shadow page to the content; this runs on every
        // attach.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentItem(1, true);
            }
        }, 100);
    }

    /**
     * Once set to true, all later setSwipeable calls are ignored, which freezes swipeEnabled.
     */
    private boolean locked = false;

    public void setSwipeable(boolean swipeable, boolean locked) {
        if (this.locked) return;
        this.locked = locked;
        this.swipeEnabled = swipeable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Only DOWN and MOVE are dropped when swiping is off; UP and CANCEL still reach the pager
        // and the content.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (!swipeEnabled) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setPage(int index) {
        // PageStackLayout's pop passes 0 here to slide the content off.
        if (getCurrentItem() == index) {
            return;
        }
        setCurrentItem(index);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Content that isn't a HorizontalScrollableView counts as not scrollable. The result is
        // true only when both the pager and such content can scroll.
        boolean contentCanScroll = contentView instanceof HorizontalScrollableView
                ? contentView.canScrollHorizontally(direction)
                : false;
        return super.canScrollHorizontally(direction) && contentCanScroll;
    }

    public void setShadowAlpha(float shadowAlpha) {
        shadow.setAlpha(shadowAlpha);
    }

    class ShadowView extends FrameLayout {

        private View shadowView;
        private int shadowWidth;

        public ShadowView(@NonNull Context context) {
            super(context);
            // The strip is 32 dp wide and is laid out against the right edge, next to the content
            // page.
            this.shadowWidth = ViewUtils.dpToPx(context, 32);
            shadowView = new FrameLayout(context);
            GradientDrawable shadowDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{0x33000000, 0x00000000});
            shadowDrawable.setShape(GradientDrawable.RECTANGLE);
            shadowView.setBackgroundDrawable(shadowDrawable);
            addView(shadowView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            int h = View.MeasureSpec.getSize(heightMeasureSpec);
            // The strip gets the full height but a fixed width, and the ShadowView takes the whole
            // page.
            ViewUtils.measureView(shadowView, shadowWidth, h);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutView(shadowView, getMeasuredWidth() - shadowWidth, 0);
        }
    }

    class SlowScroller extends Scroller {
        private int duration = 1500;

        public SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int time) {
            duration = time;
        }

    }


}
