/*
 * Left-side chat item, base type 1, showing the model's mData as a padded text bubble that has no
 * click action.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.lib.utils.ViewUtils;

public class WaRobotTextChatItem extends WaRobotChatBaseItem {
    class TextChatView extends TextView {

        public TextChatView(Context context) {
            super(context);
            setTextColor(0xff363636);
            setTextSize(18);
            setBackgroundResource(2131165350);
            int px = ViewUtils.dpToPx(context, 21);
            int py = ViewUtils.dpToPx(context, 7);
            setPadding(px, py, px, py);
        }
    }

    private TextChatView mContentView;

    public WaRobotTextChatItem(@NonNull Context context) {
        super(context, 1);
        mIsLeft = true;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    @Override
    View getContent() {
        if (mContentView != null) {
            return mContentView;
        }
        mContentView = new TextChatView(getContext());
        return mContentView;
    }

    /**
     * mContentView must already exist, created by getContent; requestLayout lets the bubble resize
     * to the new text.
     */
    @Override
    protected void onModelChanged(WaRobotChatModel model) {
        super.onModelChanged(model);

        mContentView.setText(model.mData);
        mContentView.requestLayout();
    }
}
