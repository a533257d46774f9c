/*
 * Share sheet content: a bold centred title above one row of three equal-width targets, each an
 * icon over a text label. Each target's click goes to the listener the caller supplied for it,
 * with the tapped item view as the source. Sizes come from three dp values fixed at construction:
 * 8 dp side padding, a 20 dp title row that is also the label height, and an 80 dp item height.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.utils.ViewUtils;

public class SharePanel extends LinearLayout {

    /**
     * Field initializers run after super(context), so getContext() already returns the context
     * here.
     */
    private final int sidePadding = ViewUtils.dpToPx(getContext(), 8);
    private final int rowSpacing = ViewUtils.dpToPx(getContext(), 20);
    private final int itemHeight = ViewUtils.dpToPx(getContext(), 80);

    private TextView titleView;
    private ShareItemView wechatButton;
    private ShareItemView qqButton;
    private ShareItemView otherButton;

    public SharePanel(Context context, final View.OnClickListener wechatListener, final View.OnClickListener qqListener, final View.OnClickListener otherListener) {
        super(context);

        titleView = new TextView(context);
        titleView.setText("分享");
        titleView.setTextSize(16);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        addView(titleView);

        wechatButton = new ShareItemView(context, R.drawable.share_wechat, "微信");
        // v is the tapped ShareItemView, so the caller's listener receives the item, not the
        // panel.
        wechatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatListener.onClick(v);
            }
        });
        addView(wechatButton);

        qqButton = new ShareItemView(context, R.drawable.share_qq, "QQ");
        qqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qqListener.onClick(v);
            }
        });
        addView(qqButton);

        otherButton = new ShareItemView(context, R.drawable.share_other, "其他");
        otherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                otherListener.onClick(v);
            }
        });
        addView(otherButton);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The title spans the full width in a row 20 dp high.
        ViewUtils.measureView(titleView, width, rowSpacing);
        // Example: 360 px wide with 8 dp = 16 px gives (360 − 32) / 3 = 109 px per item; integer
        // division can leave up to 2 px unused on the right.
        int itemWidth = (width - sidePadding * 2) / 3;
        ViewUtils.measureView(wechatButton, itemWidth, itemHeight);
        ViewUtils.measureView(qqButton, itemWidth, itemHeight);
        ViewUtils.measureView(otherButton, itemWidth, itemHeight);

        // Height comes from the parent's spec; inside the share dialog that is 122 dp, while the
        // content needs 8 + 20 + 80 = 108 dp.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        // The title starts 8 dp down, reusing the side padding as a top margin, and spans from the
        // panel's left edge.
        int top = sidePadding;

        ViewUtils.layoutView(titleView, left, top);
        // Items start directly under the 20 dp title row, side by side from the left padding.
        top += rowSpacing;
        left = sidePadding;
        ViewUtils.layoutView(wechatButton, left, top);

        left += wechatButton.getMeasuredWidth();
        ViewUtils.layoutView(qqButton, left, top);

        left += qqButton.getMeasuredWidth();
        ViewUtils.layoutView(otherButton, left, top);
    }

    /**
     * One share target: a 40 dp icon centred in the space above a full-width label that is pinned
     * to the item's bottom.
     */
    class ShareItemView extends ViewGroup {

        private int iconSize;

        private final ImageView iconView;
        private final TextView labelView;

        public ShareItemView(Context context, int iconRes, String label) {
            super(context);

            iconSize = ViewUtils.dpToPx(context, 40);

            iconView = new ImageView(context);
            iconView.setBackgroundColor(Color.WHITE);
            iconView.setImageResource(iconRes);
            addView(iconView);

            labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            addView(labelView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.measureView(iconView, iconSize, iconSize);
            // rowSpacing is read from the enclosing panel, so each label is as high as the title
            // row.
            ViewUtils.measureView(labelView, width, rowSpacing);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = (getMeasuredWidth() - iconSize) / 2;
            // Centres the icon in the height above the label: with 80 dp items, (80 − 20 − 40) / 2
            // = 10 dp from the top.
            int top = (getMeasuredHeight() - rowSpacing - iconSize) / 2;
            ViewUtils.layoutView(iconView, left, top);

            // The label's bottom meets the item's bottom, putting its top 60 dp down in an 80 dp
            // item.
            top = getMeasuredHeight() - labelView.getMeasuredHeight();
            ViewUtils.layoutView(labelView, 0, top);
        }

    }

}
