/*
 * Builds a type 3 row from two child rows, an image item and a more-action item, side by side in a
 * horizontal LinearLayout. The listener and each newly bound model are passed on to both children,
 * so they render the same model as this row.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import cn.fenbedex.lib.utils.ViewUtils;

/**
 * Row type 3: the combination image beside the more (or teach) tile, both bound to the row's
 * model.
 */
public class WaRobotCombinationChatItem extends WaRobotChatBaseItem {

    private LinearLayout mContent;
    private WaRobotCombinationImageChatItem mImageItem;
    private WaRobotMoreActionChatItem mMoreItem;

    public WaRobotCombinationChatItem(@NonNull Context context) {
        super(context, 3);
        // Always on the left; the base class only changes the side for type 2 rows.
        mIsLeft = true;
    }

    @Override
    View getContent() {
        // Built lazily because the base constructor calls getContent before this constructor body
        // runs, when the children do not exist yet.
        if (mContent == null) {
            mContent = new LinearLayout(getContext());
            mImageItem = new WaRobotCombinationImageChatItem(getContext());
            mMoreItem = new WaRobotMoreActionChatItem(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = ViewUtils.dpToPx(getContext(), 8);
            mContent.addView(mImageItem);
            mContent.addView(mMoreItem, params);
        }
        return mContent;
    }

    @Override
    public void setRobotListBridge(ChatActionListener robotListBridge) {
        super.setRobotListBridge(robotListBridge);
        // The children exist here because the base constructor already ran getContent.
        mImageItem.setRobotListBridge(robotListBridge);
        mMoreItem.setRobotListBridge(robotListBridge);
    }

    @Override
    protected void onModelChanged(WaRobotChatModel model) {
        super.onModelChanged(model);
        mImageItem.setModel(model);
        mMoreItem.setModel(model);
    }
}
