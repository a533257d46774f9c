/*
 * Shows one LoginFormView in mode 4, the phone-binding mode, for the given user id on a white
 * background. It passes its full spec size to ViewUtils.measureView for the form, takes that size
 * itself, and lays the form out at its top-left corner.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.lib.utils.ViewUtils;

public class LoginContainerView extends ViewGroup{

    private LoginFormView loginForm;

    public LoginContainerView(Context context, long uid) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // Mode 4 makes the form's captcha request use the "bind" type and its submit call
        // bindThirdPartyPhone, which receives uid as "uid".
        loginForm = new LoginFormView(context, 4, uid);
        addView(loginForm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureView(loginForm, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutView(loginForm, 0, 0);
    }
}
