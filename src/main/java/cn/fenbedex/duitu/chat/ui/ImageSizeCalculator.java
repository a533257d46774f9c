/*
 * Maps an image's pixel size to the size it is shown at, within density-scaled limits of 60 to 240
 * dp wide, 60 to 140 dp tall and at least 100×100 dp of area. computeSize returns sizes already
 * inside the limits unchanged. It gives extreme aspect ratios a fixed strip and otherwise scales
 * the image by whichever side binds. Every result passes through SizeResult, which enlarges
 * anything still under the minimum area.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;

import cn.fenbedex.lib.utils.ViewUtils;

public class ImageSizeCalculator {

    private int maxHeight;
    private int maxWidth;

    private int minWidth;
    private int minHeight;

    private int minArea;

    public ImageSizeCalculator(Context context) {
        maxHeight = ViewUtils.dpToPx(context, 140);
        maxWidth = ViewUtils.dpToPx(context, 240);

        minWidth = ViewUtils.dpToPx(context, 60);
        minHeight = ViewUtils.dpToPx(context, 60);

        minArea = ViewUtils.dpToPx(context, 100) * ViewUtils.dpToPx(context, 100);
    }

    public SizeResult computeSize(int width, int height) {
        // Without both dimensions there is no ratio to work with, so the full 240×140 dp box is
        // used.
        if (height == 0 || width == 0) {
            return new SizeResult(maxWidth, maxHeight, 1);
        }

        if (isWithinBounds(width, height)) {
            return new SizeResult(width, height, 1);
        }

        // boxRatio is 240/140, about 1.71, and decides below whether width or height binds.
        float boxRatio = 1f * maxWidth / maxHeight;
        float originalRatio = 1f * width / height;

        // Very tall or very wide images get a fixed box.
        if (originalRatio < 0.4) {
            // 60×140 dp is below the 100×100 dp minimum area, so SizeResult enlarges this strip by
            // about 9% on each side.
            return new SizeResult(minWidth, maxHeight, 1f * minWidth / width);
        }

        if (originalRatio > 2.5) {
            return new SizeResult(maxWidth, minHeight, 1f * minHeight / height);
        }

        // Example at 1 dp = 1 px: 400×200 has ratio 2.0, so width binds at 240, ratio 0.6 and
        // height 120.
        if (originalRatio > boxRatio) {
            int targetWidth = Math.min(maxWidth, width);
            targetWidth = width < minWidth ? minWidth : targetWidth;
            float ratio = targetWidth * 1f / width;
            int targetHeight = Math.round(height * ratio);
            return new SizeResult(targetWidth, targetHeight, ratio);
        } else {
            // Example at 1 dp = 1 px: 300×200 has ratio 1.5, so height binds at 140, ratio 0.7 and
            // width 210; images under 60 tall are raised to 60.
            int targetHeight = Math.min(maxHeight, height);
            targetHeight = height < minHeight ? minHeight : targetHeight;
            float ratio = targetHeight * 1f / height;
            int targetWidth = Math.round(width * ratio);
            return new SizeResult(targetWidth, targetHeight, ratio);
        }
    }

    /**
     * True only when each side lies inside its min–max range and the area reaches the minimum.
     */
    public boolean isWithinBounds(int width, int height) {
        if (height < minHeight || height > maxHeight) return false;
        if (width < minWidth || width > maxWidth) return false;

        if (width * height < minArea) {
            return false;
        }
        return true;
    }

    public class SizeResult {

        private int width;
        private int height;
        private float scale;

        SizeResult(int width, int height, float scale) {
            // Scale up evenly until the minimum area is reached.
            if (height * width < minArea) {
                // Example: 60×100 px with minArea 10000 gives rate sqrt(1.667) ≈ 1.29, so 77×129;
                // the int casts truncate, which can leave the area just under the minimum (9933
                // here).
                float rate = 1f * minArea / width / height;
                rate = (float) Math.sqrt(rate);
                width = (int) (width * rate);
                height = (int) (height * rate);
            }

            this.width = width;
            this.height = height;
            this.scale = scale;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

}
