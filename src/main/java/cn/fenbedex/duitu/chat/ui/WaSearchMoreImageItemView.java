package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import cn.fenbedex.lib.ui.recycleview.WaBaseRecycleItem;
import cn.fenbedex.lib.utils.ViewUtils;

import unnamed.CacheStrategy;
import unnamed.ImageDrawable;
import unnamed.ImageLoadListener;
import unnamed.ImageRequestManager;
import unnamed.ImageTarget;

/**
 * Square grid cell that shows one image, with padding inside a rounded background.
 */
public class WaSearchMoreImageItemView extends WaBaseRecycleItem<WaRobotChatModel> {
    private ImageView mImageView;
    private int mPadding;


    public WaSearchMoreImageItemView(@NonNull Context context) {
        super(context);

        mPadding = ViewUtils.dpToPx(context, 6);

        mImageView = new ImageView(context);
        mImageView.setPadding(mPadding, mPadding, mPadding, mPadding);
        addView(mImageView);

        GradientDrawable gd = new GradientDrawable();
        // The corner radius reuses the padding value, 6dp.
        gd.setCornerRadius(mPadding);
        mImageView.setBackground(gd);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        // Square cell: the height follows the given width and ignores the height spec.
        ViewUtils.measureView(mImageView, w, w);

        setMeasuredDimension(w, w);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutView(mImageView, 0, 0);
    }

    @Override
    protected void onModelChanged(WaRobotChatModel model) {
        ImageRequestManager.with(getContext())
                .load(model.getData())
                .diskCacheStrategy(CacheStrategy.SOURCE)
                .listener(new ImageLoadListener<String, ImageDrawable>() {
                    @Override
                    public boolean onResourceReady(ImageDrawable resource, String model, ImageTarget<ImageDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, ImageTarget<ImageDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .diskCacheStrategy(CacheStrategy.SOURCE)
                .centerCrop()
                .placeholder(2131165349)
                .into(mImageView);
    }
}
