/*
 * Shows the image URL in the model's mData as a tile of fixed height, with a width that follows
 * the image's aspect ratio and rounded corners. onModelChanged builds a Glide transformation and
 * starts a load into the inner content's ImageView. Both the load listener and the transformation
 * call resetCombinationImageWidthAndHeight, which rescales the shared mImageViewWidth and posts a
 * relayout. The inner content then sizes itself from mImageViewWidth and mImageViewHeight plus
 * padding, and the outer item takes the inner content's size. A click on the image sends action 2
 * with the bound model to the listener set through setRobotListBridge, so that setter must run
 * before the image can be clicked.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.ui.recycleview.WaBaseRecycleItem;
import cn.fenbedex.lib.utils.ActivityRunnable;
import cn.fenbedex.lib.utils.ClickUtils;
import cn.fenbedex.lib.utils.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class WaRobotCombinationImageChatItem extends WaBaseRecycleItem<WaRobotChatModel> {

    private final int IMAGE_HEIGHT = 100;
    /**
     * The height is 100dp in pixels. The width starts equal to it, giving a square, until a loaded
     * image rescales it.
     */
    private int mImageViewHeight = ViewUtils.dpToPx(getContext(), IMAGE_HEIGHT);
    private int mImageViewWidth = mImageViewHeight;
    /**
     * Corner radius handed to drawRoundRect when the rounded bitmap is painted.
     */
    private int mImageCorner = ViewUtils.dpToPx(getContext(), 4);
    /**
     * One anti-aliased paint is shared by every transform call, and each call replaces its shader.
     */
    private final Paint mShaderPaint;

    private BitmapTransformation mBitmapTransformation;
    private CombinationImageContent mImageContent;
    private ChatActionListener mRobotListBridge;

    public WaRobotCombinationImageChatItem(@NonNull Context context) {
        super(context);
        mShaderPaint = new Paint();
        mShaderPaint.setAntiAlias(true);
        mImageContent = new CombinationImageContent(getContext());
        mImageContent.setBackgroundResource(R.drawable.combination_image_background);
        addView(mImageContent);
    }

    @Override
    protected void onModelChanged(WaRobotChatModel model) {
        String data = model.mData;
        // A new transformation is made for each model. It reads the item's size fields when it
        // runs, not when it is created.
        mBitmapTransformation = new BitmapTransformation(getContext().getApplicationContext()) {

            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                // The width is recomputed from the source bitmap's aspect ratio before any target
                // bitmap is sized from it.
                resetCombinationImageWidthAndHeight(toTransform.getWidth(), toTransform.getHeight());
                Bitmap originTransform = pool.get(mImageViewWidth, mImageViewHeight,
                        Bitmap.Config.ARGB_8888);
                // centerCrop fills the pooled bitmap when there is one. It can return the source
                // itself, which is why the recycle check below compares against toTransform.
                originTransform = TransformationUtils.centerCrop(originTransform, toTransform, mImageViewWidth, mImageViewHeight);

                Bitmap roundedBitmap = pool.get(mImageViewWidth, mImageViewHeight,
                        Bitmap.Config.ARGB_8888);
                // The pool may have no bitmap of this size, so a new one is allocated.
                if (roundedBitmap == null) {
                    roundedBitmap = Bitmap.createBitmap(mImageViewWidth, mImageViewHeight, Bitmap.Config.ARGB_8888);
                }
                // A CLAMP shader over the cropped image, drawn as a rounded rect, keeps only the
                // pixels inside the rounded corners.
                BitmapShader shader = new BitmapShader(originTransform,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mShaderPaint.setShader(shader);

                Canvas canvas = new Canvas(roundedBitmap);
                // A pooled bitmap can hold old pixels, so it is cleared to transparent and the cut
                // corners stay empty.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                RectF rect = new RectF(0, 0, mImageViewWidth, mImageViewHeight);
                canvas.drawRoundRect(rect, mImageCorner, mImageCorner, mShaderPaint);
                // Once its pixels are drawn into roundedBitmap, the intermediate crop is no longer
                // needed. The source bitmap is left alone.
                if (originTransform != toTransform && !originTransform.isRecycled()) {
                    originTransform.recycle();
                }
                return roundedBitmap;
            }

            @Override
            public String getId() {
                // Glide uses this id as part of the cache key for the transformed result.
                return "head_avatar_2";
            }
        };
        // No load is started for a context that ClickUtils reports as destroyed.
        if (ClickUtils.isContextDestroyed(getContext())) {
            return;
        }
        Glide.with(getContext()).load(data).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        int height = resource.getIntrinsicHeight();
                        int width = resource.getIntrinsicWidth();
                        resetCombinationImageWidthAndHeight(width, height);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .placeholder(R.drawable.placeholder_image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(mBitmapTransformation)
                .into(mImageContent.imageView);
    }

    private void resetCombinationImageWidthAndHeight(int imageWidth, int imageHeight) {
        // Integer math that keeps the height and scales the width. Example: height 300px and an
        // 800x400 image give 300*800/400 = 600px. imageHeight must not be 0.
        mImageViewWidth = mImageViewHeight * imageWidth / imageHeight;
        // Posted so the layout request runs on the view's thread after the current callback, which
        // for transform is a Glide worker.
        post(new ActivityRunnable(getContext()) {
            @Override
            public void execute() {
                mImageContent.requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The inner content ignores its specs and sizes itself, so zero specs are enough here.
        mImageContent.measure(0, 0);
        setMeasuredDimension(mImageContent.getMeasuredWidth(),
                mImageContent.getMeasuredHeight());
    }

    class CombinationImageContent extends ViewGroup {

        private int padding = ViewUtils.dpToPx(getContext(), 2);
        private int cornerRadius = ViewUtils.dpToPx(getContext(), 4);
        private final ImageView imageView;

        public CombinationImageContent(@NonNull Context context) {
            super(context);
            imageView = new ImageView(context);
            addView(imageView);

            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRobotListBridge.onRobotAction(2, mModel);
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewUtils.measureView(imageView, mImageViewWidth, mImageViewHeight);
            // Example: an image 600x300px, padding 6px and corner 12px give 612x312, which leaves
            // extra room below the image.
            setMeasuredDimension(mImageViewWidth + padding * 2, mImageViewHeight + cornerRadius);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The image is inset by padding from the left and sits at the top, so the extra height
            // stays below it.
            ViewUtils.layoutView(imageView, padding, 0);
        }
    }

    public void setRobotListBridge(ChatActionListener robotListBridge) {
        this.mRobotListBridge = robotListBridge;
    }
}
