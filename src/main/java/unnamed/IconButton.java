/*
 * Wraps one ImageView in a FrameLayout and keeps it centred. onMeasure sizes the icon from
 * setIconSize or from its natural size, then shrinks it to the button if it would overflow.
 * onLayout centres it using those measured sizes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.lib.utils.ViewUtils;

public class IconButton extends FrameLayout {

    protected ImageView icon;
    /**
     * Icon edge in pixels; 0 means the icon keeps its own measured size.
     */
    private int iconSize = 0;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled){
            icon.setColorFilter(null);
        }else{
            // Disabled buttons get a flat 0xFFCCCCCC filter; enabling clears it with null.
            icon.setColorFilter(0xFFCCCCCC);
        }
    }

    public void setIconSize(int size) {
        // Takes dp and stores pixels; it takes effect at the next measure pass.
        this.iconSize = ViewUtils.dpToPx(getContext(), size);
    }

    public void setImageResource(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    public void setImageDrawable(@Nullable Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    public ImageView getIcon() {
        return icon;
    }

    public IconButton(@NonNull Context context) {
        super(context);
        icon = new ImageView(context);
        addView(icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode, so the button fills whatever it is offered.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (iconSize != 0) {
            ViewUtils.measureView(icon, iconSize, iconSize);
        } else {
            // A 0,0 spec is UNSPECIFIED, so the ImageView reports its content's intrinsic size.
            icon.measure(0, 0);
        }
        // A 48px icon in a 40x40 button is remeasured to 40x40.
        if (icon.getMeasuredHeight() > h || icon.getMeasuredWidth() > w) {
            ViewUtils.measureView(icon, w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Halves the leftover space: a 100px button with a 40px icon gives l = 30.
        int l = (getMeasuredWidth() - icon.getMeasuredWidth()) / 2;
        int t = (getMeasuredHeight() - icon.getMeasuredHeight()) / 2;
        ViewUtils.layoutView(icon, l, t);
    }
}
