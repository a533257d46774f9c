/*
 * Lays out one chat row by hand. The subclass supplies a content view through getContent. The row
 * measures it, adds an optional round avatar and places both against the left or right edge.
 * onModelChanged picks the side and the avatar's visibility from the bound model. An avatar tap
 * goes to the listener from setRobotListBridge, with action 1 and the current model.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.lib.ui.recycleview.WaBaseRecycleItem;
import cn.fenbedex.lib.utils.ViewUtils;

/**
 * A chat row: its content on the left or the right, and the robot's avatar beside left rows whose
 * model has one. A tap on the avatar reports action 1.
 */
public abstract class WaRobotChatBaseItem extends WaBaseRecycleItem<WaRobotChatModel> {

    /**
     * Which side the row sits on; subclasses fix it, except type 2 rows, which take it from each
     * model.
     */
    protected boolean mIsLeft;
    protected int mPaddingTop;
    protected int mPaddingBottom;
    protected ChatActionListener mRobotListBridge;

    private final int mType;
    private final int mMargin;
    private final int mAvatarSize;
    private final TextView mAvatarView;

    public WaRobotChatBaseItem(@NonNull Context context, int type) {
        super(context);
        mType = type;
        mPaddingTop = ViewUtils.dpToPx(context, 8);
        mPaddingBottom = ViewUtils.dpToPx(context, 8);
        mMargin = ViewUtils.dpToPx(context, 12);
        mAvatarSize = ViewUtils.dpToPx(context, 40);

        mAvatarView = new TextView(context);
        mAvatarView.setText("怼");
        mAvatarView.setTextColor(0xffffffff);
        mAvatarView.setGravity(Gravity.CENTER);
        GradientDrawable avatar = new GradientDrawable();
        avatar.setShape(GradientDrawable.OVAL);
        avatar.setColor(0xffff9000);
        mAvatarView.setBackground(avatar);
        mAvatarView.setVisibility(GONE);
        mAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRobotListBridge != null) {
                    // mModel is the model bound at tap time, so a reused row reports its current
                    // model.
                    mRobotListBridge.onRobotAction(1, mModel);
                }
            }
        });
        addView(mAvatarView);
        // getContent runs here, before any subclass constructor body, so subclasses must build
        // their content lazily inside getContent.
        addView(getContent());
    }

    /**
     * Must return the same view on every call: it is added once here and fetched again in
     * onMeasure and onLayout.
     */
    abstract View getContent();

    public void setRobotListBridge(ChatActionListener robotListBridge) {
        mRobotListBridge = robotListBridge;
    }

    @Override
    protected void onModelChanged(WaRobotChatModel model) {
        // An image row is the user's or the robot's, as its model says.
        if (mType == 2) {
            mIsLeft = model.mIsLeft;
        }
        // The avatar shows only on left rows whose model has one; right rows never show it.
        mAvatarView.setVisibility(mIsLeft && model.mHasAvatar ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With a 1080 px row, 36 px margins and a 120 px avatar, the content may take up to
        // 1080-108-120=852 px. Room for the avatar is held back even when the avatar is hidden.
        int contentWidth = Math.max(0, width - mMargin * 3 - mAvatarSize);
        getContent().measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ViewUtils.measureView(mAvatarView, mAvatarSize, mAvatarSize);
        int height = getContent().getMeasuredHeight();
        if (mAvatarView.getVisibility() == VISIBLE) {
            // A visible avatar sets the minimum height, so a short line of text still gets a row
            // as tall as the avatar.
            height = Math.max(height, mAvatarSize);
        }
        setMeasuredDimension(width, mPaddingTop + height + mPaddingBottom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContent();
        if (mIsLeft) {
            // Left rows always leave the avatar's slot and a second margin before the content,
            // whether or not the avatar is shown.
            ViewUtils.layoutView(mAvatarView, mMargin, mPaddingTop);
            ViewUtils.layoutView(content, mMargin * 2 + mAvatarSize, mPaddingTop);
        } else {
            // Right rows align the content's right edge one margin from the row's edge; the avatar
            // is not placed.
            ViewUtils.layoutView(content, getMeasuredWidth() - mMargin - content.getMeasuredWidth(), mPaddingTop);
        }
    }
}
