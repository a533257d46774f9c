/*
 * Each decoded bitmap is checked against ImageSizeCalculator. One inside the bounds is used as it
 * is. Any other is centre-cropped into a pooled bitmap of the computed size. The result is then
 * repainted through a BitmapShader into a second bitmap, fill first and border second.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import cn.fenbedex.lib.utils.ViewUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Fits a bitmap into the calculator's size limits and draws it with rounded corners and a thin
 * border.
 */
public class RoundedBitmapTransformation extends BitmapTransformation {

    private ImageSizeCalculator sizeCalculator;
    private int cornerRadius;
    private int strokeWidth;

    private Paint strokePaint;
    private Paint fillPaint;

    public RoundedBitmapTransformation(Context context, ImageSizeCalculator sizeCalculator) {
        super(context);

        this.sizeCalculator = sizeCalculator;
        cornerRadius = ViewUtils.dpToPx(context, 4);
        strokeWidth = ViewUtils.dpToPx(context, 1);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xffeff0f1);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap;
        if (sizeCalculator.isWithinBounds(toTransform.getWidth(), toTransform.getHeight())) {
            bitmap = toTransform;
        } else {
            ImageSizeCalculator.SizeResult sizeResult = sizeCalculator.computeSize(toTransform.getWidth(), toTransform.getHeight());
            Bitmap resized = pool.get(sizeResult.getWidth(), sizeResult.getHeight(), Bitmap.Config.ARGB_8888);
            // centerCrop scales toTransform to cover the computed size and crops the overflow,
            // drawing into the pooled bitmap.
            bitmap = TransformationUtils.centerCrop(resized, toTransform, sizeResult.getWidth(), sizeResult.getHeight());
        }

        Bitmap targetBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The pool may hold no bitmap of this size and config, so a new one is allocated.
        if (targetBitmap == null) {
            targetBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // The fill rect matches the bitmap exactly, so CLAMP never has to repeat edge pixels.
        final Shader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        Canvas canvas = new Canvas(targetBitmap);
        // A pooled bitmap may still hold old pixels; CLEAR makes every pixel transparent so the
        // area outside the rounded corners stays see-through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF strokeRect = new RectF(rect);
        // A stroke is centred on its path, so the half-width inset keeps the border inside the
        // bitmap; with a 1 px stroke, integer division makes the inset 0.
        strokeRect.inset(strokeWidth / 2, strokeWidth / 2);

        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, strokePaint);

        // Only the intermediate crop is recycled; toTransform is left to the caller.
        if (bitmap != toTransform) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return targetBitmap;
    }

    @Override
    public String getId() {
        // Glide 3 uses this string in the cache key for results of this transformation.
        return "adapter";
    }

}
