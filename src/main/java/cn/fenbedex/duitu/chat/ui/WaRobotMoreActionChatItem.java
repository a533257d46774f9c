/*
 * A fixed square "more" tile at the end of the robot chat list. A click sends action 3 with the
 * bound model to the bridge set through setRobotListBridge, which must be set before a click.
 * onModelChanged switches the label text, color and icon between two looks. MoreActionContent
 * draws a white rounded background inset from the edges, with the label 25dp from the left and the
 * icon right after it, both centered vertically.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.ui.recycleview.WaBaseRecycleItem;
import cn.fenbedex.lib.utils.ViewUtils;

public class WaRobotMoreActionChatItem extends WaBaseRecycleItem<WaRobotChatModel> {

    private int mWidth, mHeight;
    private MoreActionContent mContentView;
    private ChatActionListener mRobotListBridge;

    public WaRobotMoreActionChatItem(@NonNull Context context) {
        super(context);
        // The tile is a 106dp square in pixels.
        mWidth = mHeight = ViewUtils.dpToPx(context, 106);
        mContentView = new MoreActionContent(getContext());
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRobotListBridge.onRobotAction(3, mModel);
            }
        });
        mContentView.setBackgroundResource(R.drawable.combination_image_background);
        addView(mContentView);
    }

    public void setRobotListBridge(ChatActionListener robotListBridge) {
        this.mRobotListBridge = robotListBridge;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewUtils.measureView(mContentView, mWidth, mHeight);
        // The height is always mHeight, whatever the content reports.
        setMeasuredDimension(mContentView.getMeasuredWidth(), mHeight);
    }

    @Override
    protected void onModelChanged(WaRobotChatModel model) {
        // Battle models get the teach look; any other model gets the tile's own look back, so a
        // recycled item shows what its model is.
        if(model.mIsBattle) {
            mContentView.label.setText("调教");
            mContentView.label.setTextColor(0xFFFF9000);
            mContentView.icon.setImageResource(R.drawable.ic_jianghu_more_settings);
        } else {
            mContentView.label.setText("更多");
            mContentView.label.setTextColor(0xFF7062FF);
            mContentView.icon.setImageResource(R.drawable.ic_jianghu_more);
        }
    }

    class MoreActionContent extends ViewGroup {

        private View background;
        private TextView label;
        private ImageView icon;

        /**
         * The background is inset by padding on each side and is cornerRadius shorter at the
         * bottom.
         */
        private int padding = ViewUtils.dpToPx(getContext(), 2);
        private int cornerRadius = ViewUtils.dpToPx(getContext(), 4);

        public MoreActionContent(@NonNull Context context) {
            super(context);

            background = new View(context);
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(Color.WHITE);
            backgroundDrawable.setCornerRadius(ViewUtils.dpToPx(context, 4));
            background.setBackground(backgroundDrawable);
            addView(background);

            label = new TextView(context);
            label.setText("更多");
            label.setTextSize(20);
            label.setTextColor(0xFF7062FF);
            label.setGravity(Gravity.CENTER);
            addView(label);

            icon = new ImageView(context);
            icon.setImageResource(R.drawable.ic_jianghu_more);
            addView(icon);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Example: a 318px square with 6px padding and a 12px corner gives a 306x306
            // background.
            ViewUtils.measureView(background, width - padding * 2, height - cornerRadius);
            // The label and icon take their natural size, since zero specs leave them
            // unconstrained.
            label.measure(0, 0);
            icon.measure(0, 0);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            ViewUtils.layoutView(background, padding, 0);

            int left = ViewUtils.dpToPx(getContext(), 25);
            // Centers vertically. Example: a 318px tall tile and a 60px label give top 129.
            int top = (getMeasuredHeight() - label.getMeasuredHeight()) / 2;
            ViewUtils.layoutView(label, left, top);

            // The icon starts at the label's right edge, with no gap between them.
            left += label.getMeasuredWidth();
            top = (getMeasuredHeight() - icon.getMeasuredHeight()) / 2;
            ViewUtils.layoutView(icon, left, top);

        }
    }
}
