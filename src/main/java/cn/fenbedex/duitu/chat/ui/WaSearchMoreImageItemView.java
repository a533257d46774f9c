/*
 * Square recycler item that loads the model's image through Glide into a padded ImageView,
 * center-cropped and on a background with rounded corners.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import cn.fenbedex.lib.ui.recycleview.WaBaseRecycleItem;
import cn.fenbedex.lib.utils.ViewUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public class WaSearchMoreImageItemView extends WaBaseRecycleItem<WaRobotChatModel> {
    private ImageView mImageView;
    private int mPadding;


    public WaSearchMoreImageItemView(@NonNull Context context) {
        super(context);

        // The 6dp value is used both as the ImageView's inner padding and as its background's
        // corner radius.
        mPadding = ViewUtils.dpToPx(context, 6);

        mImageView = new ImageView(context);
        mImageView.setPadding(mPadding, mPadding, mPadding, mPadding);
        addView(mImageView);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(mPadding);
        mImageView.setBackground(gd);
    }

    /**
     * Always square: the height equals the spec width and the height spec is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureView(mImageView, w, w);

        setMeasuredDimension(w, w);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutView(mImageView, 0, 0);
    }

    /**
     * Glide replaces any earlier request on the same ImageView, so rebinding a recycled item does
     * not show a stale image; the placeholder shows until the load finishes.
     */
    @Override
    protected void onModelChanged(WaRobotChatModel model) {
        Glide.with(getContext())
                .load(model.getData())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .placeholder(2131165349)
                .into(mImageView);
    }
}
