/*
 * Chat item for an image message, which may still be uploading, with a percent overlay on top.
 * setModel unhooks this item from the old model's progress proxy, and onModelChanged hooks it to
 * the new one, sets the overlay and starts a Glide load. When the image is ready,
 * ImageSizeCalculator maps its intrinsic size to a display size. resetWidthAndHeight stores that
 * size in the fields ContentFrame.onMeasure reads. Progress arrives through onEvent and is shown
 * by updateProgress.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.utils.Log2;
import cn.fenbedex.lib.utils.ViewUtils;

import unnamed.ProgressListener;
import unnamed.UploadImageModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 机器人消息中的图片
 */
public class WaRobotImageChatItem extends WaRobotChatBaseItem implements ProgressListener {

    /**
     * Default and largest size in dp, 240x140. ContentFrame converts both to pixels.
     */
    private final int SINGLE_BITMAP_WIDTH = 240;
    private final int SINGLE_BITMAP_HEIGHT = 140;
    public int mSingleBitmapWidth, mSingleBitmapHeight;
    private int mMaxBitmapWidth, mMaxBitmapHeight;

    private ContentFrame mImageContent;
    private TextView mTextView;
    private int mAvatarSize;
    private ImageView mImageView;
    private int mHeight;

    private ImageSizeCalculator mBitmapCalculator;
    /**
     * The last size computed for the loaded image.
     */
    private ImageSizeCalculator.SizeResult mTransformParam;

    public WaRobotImageChatItem(@NonNull Context context) {
        super(context, 2);
        mBitmapCalculator = new ImageSizeCalculator(context);
    }

    @Override
    View getContent() {
        // ContentFrame's constructor creates mImageView and mTextView and sets the size fields, so
        // those stay unset until this has run once.
        if (mImageContent == null) {
            mImageContent = new ContentFrame(getContext());
        }
        return mImageContent;
    }
    @Override
    public void setModel(WaRobotChatModel model) {
        // A recycled item unhooks from its previous model so that model's upload progress no
        // longer reaches this view.
        if(mModel != null && mModel.mProgressProxy != null) {
            mModel.mProgressProxy.setListener(null);
        }
        super.setModel(model);
    }

    @Override
    protected void onModelChanged(WaRobotChatModel model) {
        super.onModelChanged(model);
        if(model.mProgressProxy != null) {
            model.mProgressProxy.setListener(this);
        }

        UploadImageModel upload = model.mUploadImageModel;
        // The overlay is shown only while the upload state equals 2.
        if(upload != null && upload.state == 2) {
            mTextView.setVisibility(VISIBLE);
        } else{
            mTextView.setVisibility(GONE);
        }

        // updateProgress sets the text, and it hides the overlay again once progress reaches 1.
        if(upload != null) {
            updateProgress(upload.progress);
        }

        String data = model.mData;

        Glide.with(getContext()).load(data).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                int height = resource.getIntrinsicHeight();
                int width = resource.getIntrinsicWidth();
                // Maps the drawable's intrinsic size to the display size used for the frame.
                mTransformParam = mBitmapCalculator.computeSize(width, height);
                resetWidthAndHeight(mTransformParam.getWidth(), mTransformParam.getHeight());
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(R.drawable.placeholder_image).transform(new RoundedBitmapTransformation(getContext(), mBitmapCalculator)).into(mImageView);

    }

    private void resetWidthAndHeight(int bitmapWidth, int bitmapHeight) {
        // Returns early when the new size already equals both the stored size and the measured
        // size, so the same layout is not requested again.
        if(bitmapHeight == mSingleBitmapHeight && bitmapHeight == getMeasuredHeight() &&
                bitmapWidth == mSingleBitmapWidth && bitmapWidth == getMeasuredWidth()) {
            return;
        }

        mSingleBitmapHeight = bitmapHeight;
        mSingleBitmapWidth = bitmapWidth;

        // A zero width or height falls back to the largest size, 240x140dp.
        if (mSingleBitmapHeight == 0 || mSingleBitmapWidth == 0) {
            mSingleBitmapWidth = mMaxBitmapWidth;
            mSingleBitmapHeight = mMaxBitmapHeight;
        }

        // Posted so the layout request runs after the Glide callback returns.
        post(new Runnable() {
            @Override
            public void run() {
                mImageContent.requestLayout();
            }
        });

    }


    class ContentFrame extends FrameLayout {

        public ContentFrame(@NonNull Context context) {
            super(context);
            mSingleBitmapWidth = ViewUtils.dpToPx(context, SINGLE_BITMAP_WIDTH);
            mSingleBitmapHeight = ViewUtils.dpToPx(context, SINGLE_BITMAP_HEIGHT);
            mAvatarSize = ViewUtils.dpToPx(context, 50);

            mMaxBitmapWidth = mSingleBitmapWidth;
            mMaxBitmapHeight = mSingleBitmapHeight;

            mImageView = new ImageView(context);
            addView(mImageView);

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRobotListBridge.onRobotAction(2, mModel);
                }
            });

            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setCornerRadius(12);
            // 0x70 alpha over black makes a translucent dark layer on the image.
            backgroundDrawable.setColor(0x70000000);

            mTextView = new TextView(context);
            mTextView.setVisibility(GONE);
            mTextView.setBackground(backgroundDrawable);
            mTextView.setGravity(Gravity.CENTER);
            addView(mTextView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The image is measured at the stored size, and the overlay at the image's size so it
            // covers it. The frame takes the image's size.
            ViewUtils.measureView(mImageView, mSingleBitmapWidth, mSingleBitmapHeight);
            ViewUtils.measureView(mTextView, mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());
            setMeasuredDimension(mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());
        }
    }

    @Override
    public void onEvent(WaRobotChatModel model, double progress) {
        updateProgress(progress);
    }

    private void updateProgress(double progress) {
        // progress runs from 0 to 1. For example, 0.456 is shown as "46%".
        mTextView.setText(Math.round(progress*100) + "%");
        Log2.debug("onEvent " + progress);
        // A finished upload (1 or more) always hides the overlay, whatever the state.
        if(progress >= 1) {
            mTextView.setVisibility(GONE);
            return;
        }
        // Reads the model bound now, not the one passed to onEvent.
        UploadImageModel upload = mModel.mUploadImageModel;
        if(upload != null && upload.state == 2) {
            mTextView.setVisibility(VISIBLE);
        } else{
            mTextView.setVisibility(GONE);
        }


    }

    /**
     * Only logs. The overlay keeps its last text and visibility.
     */
    public void onErr(WaRobotChatModel model) {
        Log2.debug("WaRobotImageChatItem onError");
    }

}
