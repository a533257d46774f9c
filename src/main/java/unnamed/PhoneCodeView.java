/*
 * Hosts a LoginFormView in mode 5, prefilled with the phone and SMS code given to the constructor,
 * inside a white container that fills its given size. Both values are set before the form is added
 * as a child. Measuring hands the form the full width and height, and layout places it at the
 * top-left corner.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import cn.fenbedex.lib.utils.ViewUtils;

public class PhoneCodeView extends ViewGroup {

    private LoginFormView formView;

    public PhoneCodeView(Context context, String phone, String smsCode) {
        super(context);

        setBackgroundColor(Color.WHITE);

        formView = new LoginFormView(context, 5);
        formView.setPhoneText(phone);
        formView.setCodeText(smsCode);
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
