/*
 * Hosts a LoginFormView in mode 2 inside a white container that fills its given size, seeded with
 * a phone number. AccountMenuView opens it with whatever number its own form held when the link
 * was clicked. Measuring hands the form the full area, and layout puts it at the top-left corner.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import cn.fenbedex.lib.utils.ViewUtils;

public class RegisterView extends ViewGroup {

    private LoginFormView formView;

    public RegisterView(Context context, String phone) {
        super(context);

        setBackgroundColor(Color.WHITE);

        formView = new LoginFormView(context, 2);
        formView.setPhoneText(phone);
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
