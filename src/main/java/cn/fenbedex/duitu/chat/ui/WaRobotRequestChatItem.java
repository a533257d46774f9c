/*
 * Right-side chat item, base type 0, showing a request as a padded text bubble; a tap reports
 * action 4 through mRobotListBridge.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.lib.utils.ViewUtils;

public class WaRobotRequestChatItem extends WaRobotChatBaseItem {
    class RequestTextView extends TextView {

        public RequestTextView(Context context) {
            super(context);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payload is the model's mData string, not the model itself.
                    mRobotListBridge.onRobotAction(4, mModel.mData);
                }
            });

            setTextColor(0xff363636);
            setTextSize(18);
            setBackgroundResource(2131165356);
            int px = ViewUtils.dpToPx(context, 21);
            int py = ViewUtils.dpToPx(context, 7);
            setPadding(px, py, px, py);
        }
    }

    private RequestTextView mContentView;

    public WaRobotRequestChatItem(@NonNull Context context) {
        super(context, 0);
        mIsLeft = false;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    @Override
    View getContent() {
        if (mContentView != null) {
            return mContentView;
        }
        mContentView = new RequestTextView(getContext());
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
