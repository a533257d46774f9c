/*
 * Builds a phone-account form whose fields, button label, server call and row layout depend on an
 * integer mode: 0 captcha login, 1 password login, 2 register, 3 password reset, 4 binding a phone
 * to a user id, 5 register from a password alone. The constructor creates the logo, close button,
 * three InputRow fields and submit button, then applyMode hides or relabels rows. onMeasure and
 * onLayout stack the rows the mode uses under the logo. The send-code button requests a captcha
 * and starts that row's countdown. Submit checks the mode's fields, calls UserManager and routes
 * the reply through checkResponse into handleSubmitSuccess or showServerMessage.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.utils.ClickUtils;
import cn.fenbedex.lib.utils.HttpUtils;
import cn.fenbedex.lib.utils.ViewUtils;

/**
 * The submit and captcha listeners switch on the constructor argument they capture, and onMeasure
 * and onLayout read the field set once in the constructor. Calling applyMode later therefore
 * changes labels and visibility but not which request is sent or where rows are placed.
 */
public class LoginFormView extends FrameLayout {

    /**
     * Height given to the logo and, in onLayout, the fixed top from which rows start, whatever
     * height the logo is actually measured at.
     */
    private final int logoSize;
    /**
     * Used only as the eye toggle's padding inside InputRow, which reaches it through
     * LoginFormView.this because InputRow has its own smallPadding field.
     */
    private final int smallPadding;
    /**
     * Height of the submit button and part of the space added below the rows in onMeasure;
     * InputRow keeps a separate 60dp rowHeight for the rows themselves.
     */
    private int rowHeight;
    /**
     * Gap between the last row and the submit button, counted both in onMeasure's total height and
     * in onLayout's submit offset.
     */
    private int rowSpacing;
    private ImageView logoView;
    private InputRow phoneInput;
    private InputRow passwordInput;
    private InputRow codeInput;
    private TextView submitButton;
    /**
     * Set once in the constructor and read by onMeasure and onLayout to choose which rows take
     * space.
     */
    private int mode;
    private ImageView closeButton;
    private int iconPadding;
    /**
     * Sent as "uid" only in the mode 4 bind request; stays 0 when the two-argument constructor is
     * used.
     */
    private long userId;
    /**
     * May be null; the captcha reply then shows the already-registered message as a toast instead.
     */
    private CodeStatusListener statusListener;

    /**
     * Called from the captcha reply only when the server refuses with the exact already-registered
     * message and a listener has been set.
     */
    public interface CodeStatusListener {
        void onAccountExists();
    }


    /**
     * userId is assigned after the delegated constructor has built the views, which works because
     * it is read only when submit is clicked.
     */
    public LoginFormView(Context context, int mode, long userId) {
        this(context, mode);
        this.userId = userId;
    }

    public LoginFormView(Context context, int mode) {
        super(context);
        this.mode = mode;

        // All sizes go through ViewUtils.dpToPx with this context, so they follow the device
        // density.
        logoSize = ViewUtils.dpToPx(context, 160);
        rowHeight = ViewUtils.dpToPx(context, 40);
        smallPadding = ViewUtils.dpToPx(context, 4);
        rowSpacing = ViewUtils.dpToPx(context, 24);
        iconPadding = ViewUtils.dpToPx(context, 16);

        logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.login_bg);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(logoView);

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.wt_close);
        // iconPadding enlarges the close button's touch area around its image.
        closeButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        addView(closeButton);

        // Phone field: phone keyboard and an 11-character limit through InputRow.setMaxLength.
        phoneInput = new InputRow(context, R.drawable.login_phone, "请输入手机号");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setMaxLength(11);
        addView(phoneInput);

        passwordInput = new InputRow(context, R.drawable.login_password, "密码");
        // The password variation masks the text at start; the eye toggle then swaps the
        // transformation method.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.setEyeVisibility(View.VISIBLE);
        addView(passwordInput);

        // Code field: numeric keyboard, six characters, and a visible send-code button whose click
        // handler is set next.
        codeInput = new InputRow(context, R.drawable.login_message, "请输入验证码");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setMaxLength(6);
        codeInput.setSendCodeVisibility(View.VISIBLE);
        codeInput.setSendCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is never sent for an empty phone; the toast returns early.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    AppController.getInstance().showToast("手机号为空，请重新输入~");
                    return;
                }
                // Maps the captured mode to the captcha purpose; modes 1 and 5 match no case and
                // send the type left empty.
                String type = "";
                switch (mode) {
                    case 0:
                        type = "login";
                        break;
                    case 2:
                        type = "register";
                        break;
                    case 3:
                        type = "reset";
                        break;
                    case 4:
                        type = "bind";
                        break;
                }
                UserManager.getInstance().requestCaptcha(
                        phoneInput.getText(),
                        type,
                        new HttpUtils.Callback() {
                            @Override
                            public void onResult(Exception ex, String response) {
                                // A thrown exception or an empty reply ends here with only a
                                // network-error toast.
                                if (ex != null || TextUtils.isEmpty(response)) {
                                    AppController.getInstance().showToast("网络错误，请稍后重试");
                                } else {
                                    // Focus moves to the code field on any non-empty reply, before
                                    // the body is parsed, so it is focused even when the server
                                    // then refuses to send a code.
                                    AppController.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            codeInput.editText.setFocusable(true);
                                            codeInput.editText.setFocusableInTouchMode(true);
                                            codeInput.editText.requestFocus();
                                        }
                                    });
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // err_no reports whether the request itself was handled;
                                        // only then does err_code inside "result" decide the
                                        // outcome.
                                        if (object.getInt("err_no") == 0) {
                                            object = object.getJSONObject("result");
                                            int errCode = object.getInt("err_code");
                                            // Only err_code 0 starts the countdown; after any
                                            // refusal the button stays clickable.
                                            switch (errCode) {
                                                case 0:
                                                    codeInput.startCountdown();
                                                    break;
                                                default:
                                                    // An account that already exists is recognised only
                                                    // by matching this exact server message text. Other
                                                    // nonzero codes show the server's message.
                                                    if ("该手机号已经注册过".equals(object.getString("err_msg"))&& statusListener != null) {
                                                        statusListener.onAccountExists();
                                                    } else {
                                                        AppController.getInstance().showToast(object.optString("err_msg", "获取验证码失败"));
                                                    }
                                            }
                                        } else {
                                            AppController.getInstance().showToast("获取验证码失败");
                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply is only logged; no toast is shown.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
            }
        });
        addView(codeInput);

        submitButton = new TextView(context);
        submitButton.setTextSize(15);
        submitButton.setTextColor(Color.WHITE);

        GradientDrawable drawable = new GradientDrawable();
        // The fill colour is the same value the input underline uses when focused.
        drawable.setColor(0xff988dff);
        // 2dp dark border with 20dp corners, which with the 40dp rowHeight gives fully rounded
        // ends.
        drawable.setStroke(ViewUtils.dpToPx(getContext(), 2), 0xff231815);
        drawable.setCornerRadius(ViewUtils.dpToPx(context, 20));
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setBackground(drawable);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickUtils.handleClick(submitButton);
                clearInputFocus();
                // Each branch checks only the fields its mode shows, then routes the server reply
                // through checkResponse. That call returns 0 for success, 1005 or 1009 for a phone
                // that still needs a password, another err_code for a failure it has dealt with,
                // and -1 for a failed request, whose message showServerMessage shows.
                switch (mode) {
                    // Mode 0 needs both phone and code; getPhoneText and getVerificationCodeText
                    // read the same fields as phoneInput and codeInput.
                    case 0:
                        if (TextUtils.isEmpty(getPhoneText())) {
                            AppController.getInstance().showToast("手机号不能为空");
                            resetState();
                        } else if (TextUtils.isEmpty(getVerificationCodeText())) {
                            AppController.getInstance().showToast("验证码不能为空");
                            resetState();
                        } else {
                            UserManager.getInstance().loginWithCaptcha(
                                    phoneInput.getText(),
                                    codeInput.getText(),
                                    new HttpUtils.Callback() {
                                        @Override
                                        public void onResult(Exception e, String response) {
                                            int code = checkResponse(e, response);
                                            switch (code) {
                                                case 0:
                                                    handleSubmitSuccess(response, mode);
                                                    break;
                                                // 1009 also gets checkResponse's toast before
                                                // PhoneCodeView is pushed, because only 1005 and
                                                // 1008 skip it; the view receives the phone and code
                                                // as they stand when the posted runnable runs.
                                                case 1009:
                                                case 1005:
                                                    AppController.getInstance().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PhoneCodeView codeView = new PhoneCodeView(getContext(), getPhoneText(), getVerificationCodeText());
                                                            AppController.getInstance().push(codeView, null);
                                                        }
                                                    });
                                                    break;
                                                case -1:
                                                    showServerMessage(response);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                        break;
                    // Mode 1 needs phone and password; nonzero err_codes end after whatever toast
                    // checkResponse showed, since no case handles them.
                    case 1:
                        if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty
                                (passwordInput.getText())) {
                            AppController.getInstance().showToast("手机号或密码不能为空");
                            resetState();
                        } else {
                            UserManager.getInstance().loginWithPassword(
                                    phoneInput.getText(),
                                    passwordInput.getText(),
                                    new HttpUtils.Callback() {
                                        @Override
                                        public void onResult(Exception e, String response) {
                                            int code = checkResponse(e, response);
                                            switch (code) {
                                                case 0:
                                                    handleSubmitSuccess(response, mode);
                                                    break;
                                                case -1:
                                                    showServerMessage(response);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                        break;
                    // Mode 2 checks only phone and password; the code row's text is sent as it is,
                    // empty if nothing was typed, since getText never returns null.
                    case 2:
                        if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty
                                (passwordInput.getText())) {
                            AppController.getInstance().showToast("手机号或密码不能为空");
                            resetState();
                        } else {
                            UserManager.getInstance().register(
                                    phoneInput.getText(),
                                    passwordInput.getText(),
                                    codeInput.getText(),
                                    new HttpUtils.Callback() {
                                        @Override
                                        public void onResult(Exception e, String response) {
                                            int code = checkResponse(e, response);
                                            switch (code) {
                                                case 0:
                                                    handleSubmitSuccess(response, mode);
                                                    break;
                                                case -1:
                                                    showServerMessage(response);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                        break;
                    // Mode 3 sends the password row's text as the new password, with the same
                    // checks as mode 2.
                    case 3:
                        if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty
                                (passwordInput.getText())) {
                            AppController.getInstance().showToast("手机号或密码不能为空");
                            resetState();
                        } else {
                            UserManager.getInstance().resetPassword(
                                    phoneInput.getText(),
                                    passwordInput.getText(),
                                    codeInput.getText(),
                                    new HttpUtils.Callback() {
                                        @Override
                                        public void onResult(Exception e, String response) {
                                            int code = checkResponse(e, response);
                                            switch (code) {
                                                case 0:
                                                    handleSubmitSuccess(response, mode);
                                                    break;
                                                case -1:
                                                    showServerMessage(response);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                        break;
                    case 4:
                        if (TextUtils.isEmpty(phoneInput.getText())) {
                            AppController.getInstance().showToast("手机号不能为空");
                            resetState();
                        } else if (TextUtils.isEmpty(codeInput.getText())) {
                            AppController.getInstance().showToast("验证码不能为空");
                            resetState();
                        } else {
                            // The bind request takes a JSON body rather than separate arguments;
                            // if a put throws, no request is sent and the error is only logged.
                            JSONObject param = new JSONObject();
                            try {
                                param.put("phone", getPhoneText());
                                param.put("captcha", getVerificationCodeText());
                                param.put("uid", userId);
                                UserManager.getInstance().bindThirdPartyPhone(param, new HttpUtils
                                        .Callback() {
                                    @Override
                                    public void onResult(Exception e, String response) {
                                        int code = checkResponse(e, response);
                                        switch (code) {
                                            case 0:
                                                handleSubmitSuccess(response, mode);
                                                break;
                                            case -1:
                                                showServerMessage(response);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Mode 5 checks only the password because the phone row is hidden; the phone
                    // sent is whatever setPhoneText placed in that hidden field.
                    case 5:
                        if (TextUtils.isEmpty(passwordInput.getText())) {
                            AppController.getInstance().showToast("密码不能为空");
                            resetState();
                        } else {
                            UserManager.getInstance().register(
                                    phoneInput.getText(),
                                    passwordInput.getText(),
                                    codeInput.getText(),
                                    new HttpUtils.Callback() {
                                        @Override
                                        public void onResult(Exception e, String response) {
                                            int code = checkResponse(e, response);
                                            switch (code) {
                                                case 0:
                                                    handleSubmitSuccess(response, mode);
                                                    break;
                                                case -1:
                                                    showServerMessage(response);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        addView(submitButton);
        // Runs after every child exists, because it touches the submit button and all three rows.
        applyMode(mode);
    }


    /**
     * Shows result.err_msg from the reply; a reply that cannot be parsed, or has no "result"
     * object, shows the fallback toast instead.
     */
    public void showServerMessage(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String message = object.getJSONObject("result").optString("err_msg");
            AppController.getInstance().showToast(message);
        } catch (Exception e) {
            AppController.getInstance().showToast("网络可能不太好");
        }
    }

    /**
     * Sets the submit label and row visibility for a mode, then calls invalidate; it does not
     * store the mode.
     */
    public void applyMode(int mode) {
        switch (mode) {
            case 0:
                submitButton.setText("注册/登录");
                // The password row is hidden in mode 0, matching onMeasure and onLayout, which
                // give it no space in this mode.
                passwordInput.setVisibility(GONE);
                codeInput.setUnderlineVisibility(View.VISIBLE);
                codeInput.setSendCodeVisibility(View.VISIBLE);
                break;
            case 1:
                submitButton.setText("登录");
                passwordInput.setUnderlineVisibility(View.VISIBLE);
                break;
            case 2:
                submitButton.setText("注册");
                codeInput.setUnderlineVisibility(View.VISIBLE);
                codeInput.setSendCodeVisibility(View.VISIBLE);
                break;
            case 3:
                submitButton.setText("重置密码");
                // Reset reuses the password row for the new password by changing only its hint.
                passwordInput.setHint("请输入新密码");
                codeInput.setUnderlineVisibility(View.VISIBLE);
                codeInput.setUnderlineVisibility(View.VISIBLE);
                break;
            case 4:
                submitButton.setText("绑定");
                // Bind needs only phone and code, so the password row is hidden, as in mode 0.
                passwordInput.setVisibility(View.GONE);
                codeInput.setSendCodeVisibility(View.VISIBLE);
                codeInput.setUnderlineVisibility(View.VISIBLE);
                break;
            case 5:
                submitButton.setText("提交");
                // The phone row is hidden; onLayout moves the password row up into its slot.
                phoneInput.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        invalidate();
    }

    /**
     * The "result" object is read first, so a reply without one throws before openFeatureView, the
     * toast or handleLoginResponse runs, and is only logged. Mode 5 matches no case and gets no
     * toast.
     */
    private void handleSubmitSuccess(String response, int mode) {
        try {
            JSONObject object = new JSONObject(response);
            object = object.getJSONObject("result");
            openFeatureView();
            switch (mode) {
                case 0:
                    AppController.getInstance().showToast("登录成功");
                    break;
                case 1:
                    AppController.getInstance().showToast("登录成功");
                    break;
                case 2:
                    AppController.getInstance().showToast("注册成功");
                    break;
                case 3:
                    AppController.getInstance().showToast("重置密码成功");
                    break;
                case 4:
                    AppController.getInstance().showToast("绑定成功");
                    break;
                default:
                    break;
            }
            UserManager.getInstance().handleLoginResponse(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void closeDialog() {
        AppController.getInstance().dismiss();
    }

    /**
     * Posts the switch to LoginView through AppController; nothing happens if no FeatureView is
     * available when the runnable runs.
     */
    private void openFeatureView() {
        AppController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                FeatureView featureView = AppController.getInstance().getFeatureView();
                if (featureView != null) {
                    featureView.show(LoginView.class);
                }
            }
        });

    }

    public String getPhoneText() {
        return phoneInput.getText();
    }

    public String getPasswordText() {
        return passwordInput.getText();
    }

    public String getVerificationCodeText() {
        return codeInput.getText();
    }

    /**
     * Turns a reply into one code. Example: {"err_no":0,"result":{"err_code":1009,"err_msg":"m"}}
     * shows toast "m" and returns 1009. A failed request, a nonzero err_no or unparsable JSON
     * returns -1, and a result without err_code returns 0.
     */
    private int checkResponse(Exception e, String response) {
        // Runs first, so every reply path, failures included, passes through the hook.
        resetState();
        if (e != null || TextUtils.isEmpty(response)) {
            return -1;
        } else {
            try {
                JSONObject result = new JSONObject(response);
                // A missing err_no throws here and is caught below as -1.
                if (result.getInt("err_no") != 0) {
                    return -1;
                }
                result = result.getJSONObject("result");
                // A result without err_code counts as success and falls through to the return 0
                // after the try.
                if (result.has("err_code")) {
                    int errCode = result.getInt("err_code");
                    if (errCode != 0) {
                        // Codes 1008 and 1005 are reported without a toast
                        if (errCode != 1008 && errCode != 1005 && result.has("err_msg")) {
                            AppController.getInstance().showToast(result.getString("err_msg"));
                        }
                        return errCode;
                    }else{
                        return 0;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                return -1;
            }
            return 0;
        }
    }

    private void resetState() {
        // No-op hook.
    }

    private void clearInputFocus() {
        // No-op hook.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height at this point is only the spec size; the real height is recomputed below from the
        // rows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureView(logoView, width, logoSize);
        // Loose bound passed to the rows; InputRow ignores its height spec and always measures
        // itself at its own 60dp rowHeight.
        int childHeight = height + logoView.getMeasuredHeight();
        // 80dp in all, which leaves 40dp on each side once onLayout centres the rows.
        int padding = ViewUtils.dpToPx(getContext(), 80);
        int cWidth = width - padding;
        // Passing the UNSPECIFIED constant as both specs measures the close button at its natural
        // size.
        closeButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        ViewUtils.measureView(phoneInput, cWidth, childHeight);
        ViewUtils.measureView(passwordInput, cWidth, childHeight);
        ViewUtils.measureView(codeInput, cWidth, childHeight);
        // The submit button is 16dp narrower than the rows and rowHeight tall.
        ViewUtils.measureView(submitButton, cWidth - ViewUtils.dpToPx(getContext(), 16), rowHeight);
        // Unknown modes keep the loose bound from above, which makes the measured height much
        // larger than the content.
        switch (mode) {
            case 0:
                childHeight =  phoneInput.getMeasuredHeight() + codeInput.getMeasuredHeight();
                break;
            case 1:
                childHeight = phoneInput.getMeasuredHeight() + passwordInput.getMeasuredHeight();
                break;
            case 2:
            case 3:
                childHeight = phoneInput.getMeasuredHeight() + passwordInput.getMeasuredHeight() + codeInput.getMeasuredHeight();
                break;
            case 4:
                childHeight =  phoneInput.getMeasuredHeight() + codeInput.getMeasuredHeight();
                break;
            case 5:
                childHeight = passwordInput.getMeasuredHeight();
                break;
        }

        // Logo plus submit height, spacing, the 15dp top gap and the rows. Example mode 0, logo at
        // 160dp: 160 + 40 + 24 + 15 + 120 = 359dp.
        height = logoView.getMeasuredHeight() + rowHeight +  rowSpacing + ViewUtils.dpToPx(getContext(), 15) +
                childHeight ;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // All rows share the same width, so the phone row's centring offset also serves the
        // password row.
        int startLeft = (getMeasuredWidth() - phoneInput.getMeasuredWidth()) / 2;
        ViewUtils.layoutView(logoView, 0, 0);
        // Rows start 15dp below the fixed logoSize, matching the 15dp counted in onMeasure.
        int startTop = logoSize +  ViewUtils.dpToPx(getContext(), 15);
        // The close button sits at the left edge just below the status bar, over the logo.
        ViewUtils.layoutView(closeButton, 0, ViewUtils.getStatusBarHeight(getContext()));
        ViewUtils.layoutView(phoneInput, startLeft, startTop);
        int middleTop = startTop + phoneInput.getMeasuredHeight();
        // The password row always takes the second slot here; modes 0 and 4, where it is hidden,
        // put the code row in that same slot.
        ViewUtils.layoutView(passwordInput, startLeft, middleTop);
        int offset;
        switch (mode) {
            case 4:
            case 0:
                ViewUtils.layoutView(codeInput, (getMeasuredWidth() - codeInput.getMeasuredWidth
                        ()) / 2, middleTop);
                // Submit goes one row height plus rowSpacing below the second slot. Example: 175 +
                // 60 + 24 = 259dp.
                offset = middleTop + (rowSpacing + codeInput.getMeasuredHeight());
                break;
            // Mode 5 moves the password row up into the hidden phone row's slot, then has no break
            // and falls into case 1 to place submit.
            case 5:
                middleTop -= phoneInput.getMeasuredHeight();
                ViewUtils.layoutView(passwordInput, startLeft, middleTop);
            case 1:
                // Uses the code row's height for the password row's; both are measured at 60dp.
                offset = middleTop + (rowSpacing + codeInput.getMeasuredHeight());
                break;
            // Modes 2 and 3 stack phone, password, then code. Example: rows at 175, 235 and 295dp,
            // submit at 295 + 24 + 60 = 379dp.
            default:
                offset = middleTop + passwordInput.getMeasuredHeight();
                ViewUtils.layoutView(codeInput, (getMeasuredWidth() - codeInput.getMeasuredWidth
                        ()) / 2, offset);
                offset = offset + (rowSpacing + codeInput.getMeasuredHeight());
                break;
        }
        ViewUtils.layoutView(submitButton, (getMeasuredWidth() - submitButton.getMeasuredWidth()) / 2, offset);
    }

    public void setPhoneText(String text) {
        // Fills the phone row; in mode 5 this is the only way to set the phone that register
        // sends.
        phoneInput.setText(text);
    }

    public void setCodeText(String text){
        codeInput.setText(text);
    }

    /**
     * Only the captcha reply reads it, so it must be set before the code is requested to take
     * effect.
     */
    public void setCodeStatusListener(CodeStatusListener listener) {
        this.statusListener = listener;
    }



    /**
     * One form row: icon, single-line EditText, an optional send-code button and eye toggle, and a
     * 1dp underline whose colour follows focus. Its height is always its own rowHeight, whatever
     * the parent passes.
     */
    class InputRow extends FrameLayout {
        private Drawable iconDrawable;
        private View iconView;
        private EditText editText;
        private TextView sendCodeButton;
        /**
         * 15dp gap above the content in this row; it hides the outer field of the same name, which
         * is why the eye toggle refers to LoginFormView.this.
         */
        private int smallPadding;
        private int horizontalPadding;
        /**
         * 60dp, the height onMeasure always gives the row; it hides the outer 40dp rowHeight.
         */
        private int rowHeight;
        /**
         * Width set aside for the send-code button when sizing the EditText while the button
         * shows.
         */
        private int buttonWidth;
        private View underline;
        private ImageView eyeToggle;
        /**
         * Taken out of the row height when vertically placing the send-code button.
         */
        private int bottomOffset;
        /**
         * Set from outside; the send-code button's own handler forwards to it, so it may be set
         * after setup or left null.
         */
        private View.OnClickListener sendCodeClickListener;
        /**
         * Seconds left on the send-code countdown; any value above zero means a tick chain is
         * running.
         */
        private int countdown;
        /**
         * Starts false while the field is masked by its password input type; each tap flips it.
         */
        boolean passwordVisible;

        public InputRow(Context context, int icon, String hint) {
            super(context);

            smallPadding = ViewUtils.dpToPx(context, 15);
            horizontalPadding = ViewUtils.dpToPx(context, 12);
            rowHeight = ViewUtils.dpToPx(context, 60);
            buttonWidth = ViewUtils.dpToPx(context, 76);
            bottomOffset = ViewUtils.dpToPx(context, 25);
            setup(context, icon, hint);
        }

        private void setup(Context context, int icon, String hint) {
            iconView = new View(context);
            // The icon's intrinsic size later fixes both the icon view's size and how much width
            // the EditText loses.
            iconDrawable = getResources().getDrawable(icon);
            iconView.setBackgroundDrawable(iconDrawable);
            addView(iconView);

            editText = new EditText(context);
            editText.setTextSize(15);
            editText.setHint(hint);
            editText.setBackgroundDrawable(null);
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            editText.setSingleLine(true);
            // The underline is the purple fill while the field has focus and goes back to the
            // divider drawable when focus leaves.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        underline.setBackgroundColor(0xff988dff);
                    } else {
                        underline.setBackgroundResource(R.drawable.login_divider);
                    }
                }
            });
            addView(editText);

            sendCodeButton = new TextView(context);
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setTextSize(15);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                    .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            sendCodeButton.setLayoutParams(lp);
            sendCodeButton.setTextColor(0xff6e72ff);
            sendCodeButton.setGravity(Gravity.CENTER);
            sendCodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendCodeClickListener != null) {
                        sendCodeClickListener.onClick(v);
                    }
                }
            });
            // Hidden by default; the outer constructor and applyMode show it on the code row.
            sendCodeButton.setVisibility(GONE);
            addView(sendCodeButton);

            underline = new View(context);
            underline.setBackgroundResource(R.drawable.login_divider);
            addView(underline);

            eyeToggle = new ImageView(getContext());
            eyeToggle.setImageResource(R.drawable.login_eye);
            // Padding uses the outer 4dp smallPadding, not this row's 15dp.
            eyeToggle.setPadding(LoginFormView.this.smallPadding, LoginFormView.this.smallPadding,
                    LoginFormView.this.smallPadding, LoginFormView.this.smallPadding);

            // Swaps between the masking and the plain transformation, then flips passwordVisible,
            // so each tap reverses the previous one.
            eyeToggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordVisible) {
                        editText.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                    } else {
                        editText.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    }
                    passwordVisible = !passwordVisible;
                }
            });
            // Hidden by default; only the password row shows it.
            eyeToggle.setVisibility(View.GONE);
            addView(eyeToggle);
        }


        public void setUnderlineVisibility(int visibility){
            underline.setVisibility(visibility);
        }

        public void setHint(String hint) {
            editText.setHint(hint);
        }

        public void setInputType(int type) {
            editText.setInputType(type);
        }

        /**
         * Replaces any filters already on the field with one length limit: 11 for the phone, 6 for
         * the code.
         */
        public void setMaxLength(int length) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }

        public void setSendCodeVisibility(int visibility) {
            sendCodeButton.setVisibility(visibility);
        }

        public void setEyeVisibility(int visibility) {
            eyeToggle.setVisibility(visibility);
        }

        public void setSendCodeClickListener(OnClickListener listener) {
            sendCodeClickListener = listener;
        }

        /**
         * Disables the button for 60 seconds. A second call while a countdown runs only resets the
         * counter, so one chain ticks.
         */
        public void startCountdown() {
            boolean running = countdown > 0;
            countdown = 60;
            if (running) return;
            sendCodeButton.setClickable(false);
            // The first frame shows 60 and greys the text; tickCountdown then schedules the
            // decrements.
            AppController.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sendCodeButton.setText("获取验证码(" + 60 + "s)");
                    sendCodeButton.setTextColor(Color.parseColor("#a6a6a6"));
                    tickCountdown();
                }
            });
        }

        public String getText() {
            // Returns an empty string rather than null, so callers' isEmpty checks and request
            // parameters always get a String.
            return TextUtils.isEmpty(editText.getText()) ? "" : editText.getText().toString();
        }

        /**
         * Each posted step waits 1000 ms, decrements and calls this again. At countdown 1 the step
         * sets it to 0 and shows "(0s)", and the next call at once restores the label, colour and
         * clickability.
         */
        public void tickCountdown() {
            if (countdown <= 0) {
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setTextColor(0xff6e72ff);
                return;
            }
            AppController.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdown--;
                    sendCodeButton.setText("获取验证码(" + countdown + "s)");
                    tickCountdown();
                }
            }, 1000);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // The EditText is 45dp tall, the 60dp row less the 15dp top gap.
            int cHeight = rowHeight - smallPadding;

            ViewUtils.measureView(iconView, iconDrawable.getIntrinsicWidth(), iconDrawable
                    .getIntrinsicHeight());
            // Without the send-code button the EditText loses the icon and three paddings; with
            // it, one more padding and 76dp. Example: width 280dp, icon 20dp gives 224dp, or 136dp
            // with the button.
            if(sendCodeButton.getVisibility() == GONE || sendCodeButton.getVisibility() == INVISIBLE) {
                ViewUtils.measureView(editText, width - iconDrawable.getIntrinsicWidth() -
                        horizontalPadding * 3, cHeight);
            }else{
                ViewUtils.measureView(editText, width - iconDrawable.getIntrinsicWidth() -
                        horizontalPadding * 4 - buttonWidth, cHeight);
            }
            // Measured unconstrained, at its natural text size.
            sendCodeButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // The eye toggle is 24dp square, including its outer 4dp padding.
            ViewUtils.measureView(eyeToggle, ViewUtils.dpToPx(getContext(), 24), ViewUtils.dpToPx
                    (getContext(), 24));
            // The underline spans the width less a 12dp margin on each side and is 1dp tall.
            ViewUtils.measureView(underline, width - horizontalPadding * 2, ViewUtils.dpToPx
                    (getContext(), 1));
            setMeasuredDimension(width, rowHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int startLeft = horizontalPadding;
            // Centres the icon in the area below the top gap. Example: icon 20dp tall gives 15 +
            // (60 - 15 - 20) / 2 = 27dp.
            int startTop = smallPadding + (rowHeight - smallPadding - iconView.getMeasuredHeight())
                    / 2;
            ViewUtils.layoutView(iconView, startLeft, startTop);
            startLeft = startLeft + horizontalPadding + iconView.getMeasuredWidth();
            startTop = smallPadding;
            ViewUtils.layoutView(editText, startLeft, startTop);
            // The send-code button is right-aligned with a 12dp margin.
            startLeft = getMeasuredWidth() - sendCodeButton.getMeasuredWidth() - horizontalPadding;
            // Example: (60 - 25 - 15) / 2 + 15 = 25dp from the row top.
            startTop = (getMeasuredHeight() - bottomOffset - smallPadding) / 2 + smallPadding;
            ViewUtils.layoutView(sendCodeButton, startLeft, startTop);
            startLeft = getMeasuredWidth() - horizontalPadding - eyeToggle.getMeasuredWidth();
            // Centres the eye toggle below the top gap: 15 + (60 - 15 - 24) / 2 = 25dp after
            // integer division.
            startTop = smallPadding + (getMeasuredHeight() - smallPadding - eyeToggle.getMeasuredHeight()) /
                    2;
            ViewUtils.layoutView(eyeToggle, startLeft, startTop);
            // The underline sits on the row's bottom edge.
            startTop = getMeasuredHeight() - underline.getMeasuredHeight();
            ViewUtils.layoutView(underline, horizontalPadding, startTop);
        }

        public void setText(String text){
            editText.setText(text);
        }

    }
}
