/*
 * Wraps a LoginFormView created with mode 3 in a white container that fills its given size.
 * AccountMenuView pushes it from its first link. Measuring hands the form the full width and
 * height, and layout places it at the top-left corner with nothing else on screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import cn.fenbedex.lib.utils.ViewUtils;

public class ForgotPasswordView extends ViewGroup {

    private LoginFormView formView;

    public ForgotPasswordView(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        formView = new LoginFormView(context, 3);
        addView(formView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureView(formView, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutView(formView, 0, 0);
    }
}
