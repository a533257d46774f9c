/*
 * Chat item showing a notification card with a title, body, divider, icon and up to four
 * search-result thumbnails, framed by a slightly larger background view. onModelChanged runs
 * RobotImageSearcher.search and rebuilds the card's ImageViews from the results. The outer
 * onMeasure and onLayout size the card from the item width and center it and its background. The
 * card is created once by getContent, and a tap on it reports action 3 with the current model.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.lib.utils.ViewUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.EventTracker;
import com.bumptech.glide.Glide;
import unnamed.RobotImageSearcher;

public class WaRobotNotificationItem extends WaRobotChatBaseItem {
    /**
     * Holds the fixed views plus any ImageView children, which are treated as thumbnails and laid
     * out as a row of four squares under the divider.
     */
    class NotificationContentView extends FrameLayout {
        private TextView mTitleView;
        private TextView mBodyView;

        private View mDividerView;
        private final int mDividerHeight;

        private final int mSmallPadding;
        private final int mTitlePadding;
        private final int mSidePadding;
        private final int mMaxWidth;
        private View mIconView;
        private final int mIconSize;


        public NotificationContentView(@NonNull Context context) {
            super(context);

            setBackgroundResource(2131165336);

            mSmallPadding = ViewUtils.dpToPx(context, 12);
            mTitlePadding = ViewUtils.dpToPx(context, 6);
            mSidePadding = ViewUtils.dpToPx(context, 14);
            mMaxWidth = ViewUtils.dpToPx(context, 344);
            mDividerHeight = ViewUtils.dpToPx(context, 1);
            mIconSize = ViewUtils.dpToPx(context, 20);

            mTitleView = new TextView(context);
            mTitleView.setTextSize(16);
            mTitleView.setTextColor(0xff594bdd);
            mTitleView.setText("主上:");
            addView(mTitleView);

            mBodyView = new TextView(context);
            mBodyView.setTextColor(0xff7b7b7b);
            mBodyView.setText("为你搜集到一批最新表情包，请查收。");
            mBodyView.setTextSize(16);
            addView(mBodyView);

            mDividerView = new View(context);
            mDividerView.setBackgroundColor(0xffededed);
            addView(mDividerView);

            mIconView = new View(context);
            mIconView.setBackgroundResource(2131165273);
            addView(mIconView);
        }

        /**
         * Width is capped at 344dp, and each thumbnail gets a quarter of what remains after two
         * 14dp sides and three 12dp gaps: at 344dp, (344 - 28 - 36) / 4 = 70dp. Height is the
         * title, the body and one thumbnail row plus 36dp of padding.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = MeasureSpec.getSize(widthMeasureSpec);

            int width = Math.min(mMaxWidth, size);
            int imageSize = (width - mSidePadding * 2 - mSmallPadding * 3) / 4;


            mTitleView.measure(0, 0);
            mBodyView.measure(0, 0);
            ViewUtils.measureView(mDividerView, width, mDividerHeight);
            ViewUtils.measureView(mIconView, mIconSize, mIconSize);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ImageView) {
                    ViewUtils.measureView(child, imageSize, imageSize);
                }
            }

            setMeasuredDimension(width, mTitlePadding * 2 + mTitleView.getMeasuredHeight() + mBodyView.getMeasuredHeight() + imageSize + mSmallPadding * 2);
        }

        /**
         * Title and body stack from 6dp down, 14dp from the left. The divider sits 6dp below the
         * body and the icon is centered vertically above it at the right. Thumbnails start 12dp
         * under the divider and go left to right, 12dp apart, in child order.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int l = mSidePadding;
            int t = mTitlePadding;
            ViewUtils.layoutView(mTitleView, l, t);
            t += (mTitleView.getMeasuredHeight());
            ViewUtils.layoutView(mBodyView, l, t);
            t += mBodyView.getMeasuredHeight() + mTitlePadding;
            ViewUtils.layoutView(mDividerView, 0, t);

            ViewUtils.layoutView(mIconView, getMeasuredWidth() - mSidePadding - mIconView.getMeasuredWidth(), (mDividerView.getTop() - mIconView.getMeasuredHeight()) / 2);

            t += mDividerView.getMeasuredHeight() + mSmallPadding;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ImageView) {
                    ViewUtils.layoutView(child, l, t);
                    l += child.getMeasuredWidth() + mSmallPadding;
                }
            }

        }
    }

    private NotificationContentView mContent;
    private int mBgPaddingSide;
    private int mContentPadding;
    private View mContentBg;
    private int mBgPaddingBottom;

    public WaRobotNotificationItem(@NonNull Context context) {
        super(context, 6);

        mContentPadding = ViewUtils.dpToPx(context, 8);
        mBgPaddingSide = ViewUtils.dpToPx(context, 2);
        mBgPaddingBottom = ViewUtils.dpToPx(context, 4);

        mContentBg = new FrameLayout(context);
        mContentBg.setBackgroundResource(2131165334);
        addView(mContentBg);
    }

    /**
     * Builds the card on the first call and returns the same instance afterwards.
     */
    @Override
    ViewGroup getContent() {
        if (mContent != null) {
            return mContent;
        }

        mContent = new NotificationContentView(getContext());

        mContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(getContext(),"chat_new_emoji_click");
                mRobotListBridge.onRobotAction(3, mModel);
            }
        });
        return mContent;
    }

    @Override
    protected void onModelChanged(WaRobotChatModel model) {
        // Each result replaces the card's ImageViews, which are measured and placed in child order.
        RobotImageSearcher.search(model, new RobotImageSearcher.SearchCallback() {
            // Uses mContent directly, so getContent must already have created it when a result
            // arrives.
            @Override
            public void onSearchResult(ArrayList<WaRobotChatModel> chatModels) {
                // Removes from the end backwards so that each removal leaves the indices still to
                // be visited unchanged.
                for (int i = mContent.getChildCount() - 1; i >= 0; i--) {
                    if (mContent.getChildAt(i) instanceof ImageView) {
                        mContent.removeViewAt(i);
                    }
                }
                // Shows at most four results, matching the four-column thumbnail size; an empty
                // list leaves no thumbnails.
                int len = Math.min(4, chatModels.size());

                for (int i = 0; i < len; i++) {
                    WaRobotChatModel item = chatModels.get(i);

                    ImageView imageView = new ImageView(getContext());
                    mContent.addView(imageView);

                    Glide.with(getContext()).load(item.mData).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                }

                mContent.requestLayout();
            }
        });

    }

    /**
     * The card is measured at the width minus 8dp per side and then caps itself at 344dp. The
     * background adds 2dp per side and 4dp below, and the item height adds mPaddingTop and
     * mPaddingBottom. At 360dp the card is 344dp and the background 348dp wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureView(getContent(), size - mContentPadding * 2, 0);
        ViewUtils.measureView(mContentBg, getContent().getMeasuredWidth() + mBgPaddingSide * 2, getContent().getMeasuredHeight() + mBgPaddingBottom);
        setMeasuredDimension(size, mContentBg.getMeasuredHeight() + mPaddingTop + mPaddingBottom);
    }

    /**
     * Both are centered at mPaddingTop, so at 360dp the background spans 6 to 354dp and the card 8
     * to 352dp.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutView(getContent(), (getMeasuredWidth() - getContent().getMeasuredWidth()) / 2, mPaddingTop);
        ViewUtils.layoutView(mContentBg, (getMeasuredWidth() - mContentBg.getMeasuredWidth()) / 2, mPaddingTop);
    }
}
