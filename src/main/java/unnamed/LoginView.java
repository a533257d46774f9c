/*
 * A login screen that stacks a LoginFormView (mode 0) at the top and a bar of three sign-in
 * choices below it: QQ, WeChat and password. The QQ and WeChat buttons use ThirdPartyAuth to get
 * the user's profile, build a JSON body from it and post it through
 * UserManager.loginWithThirdParty. Both server replies go to the shared handleLoginResponse. That
 * handler either finishes the login and closes all screens, or pushes a phone-binding screen. The
 * password button pushes an AccountMenuView. The bar sits near the bottom but is kept at least
 * 50dp below the form.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.utils.HttpUtils;
import cn.fenbedex.lib.utils.Log2;
import cn.fenbedex.lib.utils.ViewUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends ViewGroup {

    private LoginOptionsView thirdPartyBar; //第三方登录
    private LoginFormView loginForm; //登录表单

    public LoginView(Context context) {
        super(context);

        thirdPartyBar = new LoginOptionsView(context);
        addView(thirdPartyBar);

        setBackgroundColor(Color.WHITE);

        loginForm = new LoginFormView(context, 0);
        addView(loginForm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both children get the full size. The form's resulting bottom edge then decides where
        // onLayout puts the bar.
        ViewUtils.measureView(loginForm, width, height);
        ViewUtils.measureView(thirdPartyBar, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutView(loginForm, 0, 0);

        // The target top leaves 145dp (50 + 95) below it. The bar measures 104dp tall, so it ends
        // 41dp above the bottom edge. For example, at density 3 with a height of 1920px, the top
        // is 1920 - 435 = 1485.
        int thirdPartyBarTop = getMeasuredHeight() - ViewUtils.dpToPx(getContext(), 50 + 95);
        // If that would leave less than 50dp between form and bar, the bar moves down to exactly
        // 50dp below the form, with no clamp to the bottom edge. For example, at density 3 with
        // the form's bottom at 1400 and a target top of 1485, the gap is 85 < 150, so the top
        // becomes 1550.
        if (thirdPartyBarTop - loginForm.getBottom() < ViewUtils.dpToPx(getContext(), 50)) {
            thirdPartyBarTop = loginForm.getBottom() + ViewUtils.dpToPx(getContext(), 50);
        }
        ViewUtils.layoutView(thirdPartyBar, 0, thirdPartyBarTop);
    }

    /**
     * A non-static inner class, so its handlers can reach the outer showLoading and hideLoading.
     * It positions every child itself in onMeasure and onLayout rather than through FrameLayout
     * gravity.
     */
    private class LoginOptionsView extends FrameLayout {

        private View divider;
        private TextView otherLoginLabel;
        private ImageView qqButton;
        private ImageView wechatButton;
        private ImageView passwordButton;
        private TextView qqLabel;
        private TextView wechatLabel;
        private TextView passwordLabel;

        /**
         * Square size of each of the three buttons, and also the width of each caption.
         */
        private int iconSize;
        /**
         * Horizontal space between neighbouring buttons.
         */
        private int labelGap;
        /**
         * Height of the heading label. It is used again as the bottom term of the measured height.
         */
        private int topGap;
        /**
         * Height of each caption placed under its button.
         */
        private int labelTopGap;
        /**
         * Extra space between the heading and the row of buttons.
         */
        private int gapSize;

        public LoginOptionsView(Context context) {
            super(context);

            topGap = ViewUtils.dpToPx(context, 17);
            iconSize = ViewUtils.dpToPx(context, 50);
            labelGap = ViewUtils.dpToPx(context, 24);
            gapSize = ViewUtils.dpToPx(context, 20);
            labelTopGap = ViewUtils.dpToPx(context, 17);

            // A 1dp line drawn behind the heading. Because the divider is added first, the heading
            // draws over it, and the heading's white background and side padding hide the line
            // where the text sits.
            divider = new View(context);
            divider.setBackgroundColor(0xffe5e5e5);
            addView(divider);

            otherLoginLabel = new TextView(context);
            otherLoginLabel.setText("\u5176\u4ed6\u767b\u5f55\u65b9\u5f0f");
            otherLoginLabel.setTextSize(12);
            otherLoginLabel.setTextColor(0xff808080);
            otherLoginLabel.setBackgroundColor(Color.WHITE);
            otherLoginLabel.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 16), 0);
            otherLoginLabel.setGravity(Gravity.CENTER);
            addView(otherLoginLabel);

            qqButton = new ImageView(context);
            qqButton.setScaleType(ImageView.ScaleType.CENTER);
            qqButton.setImageResource(R.drawable.login_qq);
            qqButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First stage of the QQ login: on success it saves the token and starts a
                    // second request for the user's profile.
                    final IUiListener uiListener = new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            ThirdPartyAuth.getInstance().saveToken(response);
                            ThirdPartyAuth.getInstance().fetchUserInfo(getContext(), new IUiListener() { //收到qq openid后调用，用来获取用户信息
                                @Override
                                public void onComplete(Object response) {
                                    ThirdPartyAuth.getInstance().setPlatform("qq");
                                    // The cast assumes the profile response is a JSONObject. Any
                                    // other type throws ClassCastException inside this listener.
                                    JSONObject jsonObject = (JSONObject) response;
                                    // Paired with the hideLoading call at the start of
                                    // handleLoginResponse.
                                    showLoading();
                                    JSONObject body = new JSONObject();
                                    try {
                                        body.put("nick_name", jsonObject.optString("nickname"));
                                        // Casting to Activity requires this view to have been
                                        // created with an Activity context, as the login call
                                        // below requires too.
                                        body.put("open_id", ThirdPartyAuth.getInstance().getQqToken((Activity)getContext()).getOpenId());
                                        body.put("gender", jsonObject.optString("gender"));
                                        body.put("figure_url", jsonObject.optString("figureurl_2"));
                                        body.put("figure_url_qq", jsonObject.optString("figureurl_qq_2"));
                                        // The level must arrive as a numeric string. parseInt
                                        // throws NumberFormatException, which this JSONException
                                        // handler does not catch.
                                        body.put("level", Integer.parseInt(jsonObject.optString("level")));
                                        body.put("uid", 0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Platform 0 selects the QQ endpoint in loginWithThirdParty.
                                    UserManager.getInstance().loginWithThirdParty(body, 0, new HttpUtils.Callback() {
                                        @Override
                                        public void onResult(Exception e, String s) {
                                            handleLoginResponse(e, s);
                                        }
                                    });
                                }

                                @Override
                                public void onError(UiError uiError) {
                                    Log2.log("alex", "errorCode=" + uiError.errorCode + "errorDetail=" + uiError.errorDetail + ";" + "errorMsg=" + uiError.errorMessage);
                                    AppController.getInstance().showToast("QQ\u6388\u6743\u5931\u8d25");
                                }

                                @Override
                                public void onCancel() {
                                    Log2.log("alex", "QQ\u6388\u6743\u53d6\u6d88");
                                    AppController.getInstance().showToast("QQ\u6388\u6743\u53d6\u6d88");
                                }
                            });
                        }

                        @Override
                        public void onError(UiError uiError) {
                            // A failure in the first stage is only logged, and cancelling it does
                            // nothing. Only the profile stage shows toasts.
                            Log2.log("alex", uiError.errorMessage);
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    // The QQ login takes an Activity and reports back through the first-stage
                    // listener above.
                    ThirdPartyAuth.getInstance().login((Activity) getContext(), uiListener);
                }
            });
            addView(qqButton);

            wechatButton = new ImageView(context);
            wechatButton.setScaleType(ImageView.ScaleType.CENTER);
            wechatButton.setImageResource(R.drawable.login_wechat);
            wechatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WeChat login takes a Context and delivers the profile in a single callback,
                    // unlike the two-stage QQ path.
                    ThirdPartyAuth.getInstance().login(getContext(), new ThirdPartyAuth.AuthListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Log2.log("sam", "\u5fae\u4fe1\u6388\u6743\u6210\u529f" + jsonObject.toString());
                            ThirdPartyAuth.getInstance().setPlatform("wechat");
                            showLoading();
                            JSONObject body = new JSONObject();
                            try {
                                body.put("nick_name", jsonObject.optString("nickname"));
                                body.put("open_id", jsonObject.optString("openid"));
                                // sex is read with optInt, so a missing or non-numeric value
                                // becomes 0 instead of throwing.
                                body.put("sex", jsonObject.optInt("sex"));
                                body.put("head_img_url", jsonObject.optString("headimgurl"));
                                body.put("country", jsonObject.optString("country"));
                                body.put("province", jsonObject.optString("province"));
                                body.put("city", jsonObject.optString("city"));
                                body.put("union_id", jsonObject.optString("unionid"));
                                body.put("uid", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Platform 1 (any nonzero value) selects the WeChat endpoint.
                            UserManager.getInstance().loginWithThirdParty(body, 1, new HttpUtils.Callback() {
                                @Override
                                public void onResult(Exception e, String s) {
                                    handleLoginResponse(e, s);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String s) {
                            Log2.log("sam", "\u5fae\u4fe1\u6388\u6743\u5931\u8d25=" + s);
                            AppController.getInstance().showToast("\u5fae\u4fe1\u6388\u6743\u5931\u8d25");
                        }
                    });
                }
            });
            addView(wechatButton);

            passwordButton = new ImageView(context);
            passwordButton.setScaleType(ImageView.ScaleType.CENTER);
            passwordButton.setImageResource(R.drawable.login_password);
            passwordButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The password path opens AccountMenuView, which holds the form and the two
                    // links.
                    AccountMenuView view = new AccountMenuView(getContext());


                    AppController.getInstance().push(view, null);
                }
            });
            addView(passwordButton);

            qqLabel = new TextView(context);
            qqLabel.setText("QQ\u767b\u5f55");
            qqLabel.setTextSize(12);
            qqLabel.setTextColor(0xffa9a9a9);
            qqLabel.setGravity(Gravity.CENTER);
            addView(qqLabel);

            wechatLabel = new TextView(context);
            wechatLabel.setText("\u5fae\u4fe1\u767b\u5f55");
            wechatLabel.setTextSize(12);
            wechatLabel.setTextColor(0xffa9a9a9);
            wechatLabel.setGravity(Gravity.CENTER);
            addView(wechatLabel);

            passwordLabel = new TextView(context);
            passwordLabel.setText("\u5bc6\u7801\u767b\u5f55");
            passwordLabel.setTextSize(12);
            passwordLabel.setTextColor(0xffa9a9a9);
            passwordLabel.setGravity(Gravity.CENTER);
            addView(passwordLabel);

            // Clears the will-not-draw flag, so this group's own draw pass runs.
            setWillNotDraw(false);
        }

        /**
         * Shared handler for the QQ and WeChat server replies. An error, an empty body or a reply
         * that is not JSON with an err_no shows a toast. A reply whose err_no is nonzero shows
         * nothing.
         */
        private void handleLoginResponse(Exception e, String response) {
            // Called before any branch, so every outcome ends the loading state started before the
            // request.
            hideLoading();

            if (e != null || TextUtils.isEmpty(response)) {
                AppController.getInstance().showToast("\u6570\u636e\u5f02\u5e38");
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("err_no") == 0) {
                    final JSONObject result = jsonObject.optJSONObject("result");
                    final JSONObject userInfo = result.optJSONObject("user_info");
                    // The decision is deferred through AppController.post. result and userInfo are
                    // final so the Runnable can capture them.
                    AppController.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            String phone = userInfo.optString("phone");
                            // A non-empty phone means the account already has one bound. All
                            // screens are closed, and UserManager stores the user and notifies its
                            // callbacks.
                            if(phone!=null && phone.length() >0){
                                AppController.getInstance().closeAll();
                                UserManager.getInstance().handleLoginResponse(result);
                            }else {
                                AppController.getInstance().showToast("\u6388\u6743\u6210\u529f\uff0c\u8bf7\u7ed1\u5b9a\u624b\u673a");
                                // With no phone, the uid from the reply is passed to a new
                                // LoginContainerView, which is pushed on top.
                                long uid = userInfo.optLong("uid");
                                LoginContainerView loginContainerView = new LoginContainerView(getContext(), uid);
                                AppController.getInstance().push(loginContainerView, null);
                            }
                        }
                    });
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                AppController.getInstance().showToast("\u6570\u636e\u5f02\u5e38");
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // A 0,0 measure gives the heading its natural text width. It is then measured again at
            // that width with height topGap.
            otherLoginLabel.measure(0, 0);
            ViewUtils.measureView(otherLoginLabel, otherLoginLabel.getMeasuredWidth(), topGap);
            // The divider leaves 92dp on each side (184dp in total). For example, at density 3
            // with a width of 1080px: 1080 - 552 = 528px.
            ViewUtils.measureView(divider, width - ViewUtils.dpToPx(getContext(), 184), ViewUtils.dpToPx(getContext(), 1));

            ViewUtils.measureView(qqButton, iconSize, iconSize);
            ViewUtils.measureView(wechatButton, iconSize, iconSize);
            ViewUtils.measureView(passwordButton, iconSize, iconSize);

            ViewUtils.measureView(qqLabel, iconSize, labelTopGap);
            ViewUtils.measureView(wechatLabel, iconSize, labelTopGap);
            ViewUtils.measureView(passwordLabel, iconSize, labelTopGap);

            // 17 + 50 + 20 + 17 = 104dp. The last term equals labelTopGap, so the captions, which
            // start at 87dp, end exactly at the bottom.
            setMeasuredDimension(width, topGap + iconSize + gapSize + topGap);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutView(otherLoginLabel, (getMeasuredWidth() - otherLoginLabel.getMeasuredWidth()) / 2, 0);
            // The divider's top is half the heading's height, which centres the line vertically on
            // the heading.
            ViewUtils.layoutView(divider, (getMeasuredWidth() - divider.getMeasuredWidth()) / 2, otherLoginLabel.getMeasuredHeight() / 2);

            // Left edge of the first button, chosen so that three icons and two gaps are centred.
            // For example, at density 3 with a width of 1080px: (1080 - 450 - 144) / 2 = 243.
            int centerOffset = (getMeasuredWidth() - iconSize * 3 - labelGap * 2) / 2;
            // Icons start below the heading plus gapSize, 37dp from the top.
            int baseTop = topGap + gapSize;

            ViewUtils.layoutView(qqButton, centerOffset, baseTop);
            // Each caption shares its button's x and width, so the text centres under the icon.
            ViewUtils.layoutView(qqLabel, centerOffset, qqButton.getMeasuredHeight() + baseTop);

            // Each later column shifts by iconSize + labelGap. At density 3 that is 222px, so the
            // columns start at 243, 465 and 687.
            ViewUtils.layoutView(wechatButton, centerOffset + (iconSize + labelGap), baseTop);
            ViewUtils.layoutView(wechatLabel, centerOffset + (iconSize + labelGap), wechatButton.getMeasuredHeight() + baseTop);

            ViewUtils.layoutView(passwordButton, centerOffset + (iconSize + labelGap) * 2, baseTop);
            ViewUtils.layoutView(passwordLabel, centerOffset + (iconSize + labelGap) * 2, baseTop + passwordButton.getMeasuredHeight());
        }
    }

    private void showLoading() {

    }

    private void hideLoading() {

    }
}
