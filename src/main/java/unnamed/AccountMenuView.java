/*
 * A white panel that fills whatever size it is given, holding a LoginFormView built with mode 1
 * and two small text links below it. One link pushes a ForgotPasswordView. The other pushes a
 * RegisterView, prefilled with the phone the form holds at that moment. Measuring gives the form
 * the whole area and lets each link size to its own text. Layout pins the form at the top-left and
 * places both links 8dp below the form's bottom, one inset from the left edge and the other
 * mirrored from the right edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.lib.utils.ViewUtils;

public class AccountMenuView extends ViewGroup {

    private LoginFormView formView;
    private TextView forgotText; //忘记密码
    private TextView registerText; //注册

    /**
     * Applied on every side of each link, so the tappable area is larger than the text itself.
     */
    private int padding;
    /**
     * Inset of the left link from the left edge, and of the right link from the right edge.
     */
    private int sideMargin;

    public AccountMenuView(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        padding = ViewUtils.dpToPx(context, 10);
        sideMargin = ViewUtils.dpToPx(context, 42);

        formView = new LoginFormView(context, 1);
        addView(formView);

        forgotText = new TextView(context);
        forgotText.setText("\u5fd8\u8bb0\u5bc6\u7801");
        forgotText.setTextSize(12);
        forgotText.setTextColor(0xff424242);
        forgotText.setPadding(padding, padding, padding, padding);
        forgotText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordView forgotPasswordView = new ForgotPasswordView(getContext());
                AppController.getInstance().push(forgotPasswordView, null);
            }
        });
        addView(forgotText);

        registerText = new TextView(context);
        registerText.setText("\u6ce8\u518c\u7528\u6237");
        registerText.setTextSize(12);
        registerText.setTextColor(0xff424242);
        registerText.setPadding(padding, padding, padding, padding);
        registerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The phone is read when the link is clicked, so a number already typed into the
                // form carries over to the new screen.
                RegisterView view = new RegisterView(getContext(), formView.getPhoneText());
                AppController.getInstance().push(view, null);
            }
        });
        addView(registerText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureView(formView, width, height);

        // A spec of 0 is size 0 with mode UNSPECIFIED, so each link measures to its text plus
        // padding.
        forgotText.measure(0, 0);
        registerText.measure(0, 0);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutView(formView, 0, 0);

        int linksTop = formView.getBottom() + ViewUtils.dpToPx(getContext(), 8);

        ViewUtils.layoutView(forgotText, sideMargin, linksTop);
        // Right-aligned by subtracting the link's own width. For example, at density 3 with a
        // width of 1080px, sideMargin is 126px; a 200px link then starts at 1080 - 126 - 200 =
        // 754.
        ViewUtils.layoutView(registerText, getMeasuredWidth() - sideMargin - registerText.getMeasuredWidth(), linksTop);
    }
}
