package cn.fenbedex.duitu;

import static cn.fenbedex.duitu.AccountTest.captcha;
import static cn.fenbedex.duitu.AccountTest.input;
import static cn.fenbedex.duitu.AccountTest.submit;
import static cn.fenbedex.duitu.TestApp.find;
import static cn.fenbedex.duitu.TestApp.launch;
import static cn.fenbedex.duitu.TestApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.duitu.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppController;
import unnamed.LoginContainerView;
import unnamed.LoginView;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MainActivity activity;
    private View root;

    @Before
    public void setUp() {
        UserManager.getInstance().setUserId(0L);
        activity = launch();
        root = activity.getWindow().getDecorView();
    }

    /** Opens the login page and taps its QQ (0) or WeChat (1) button. */
    private void tapOption(int index) {
        AppController.getInstance().push(new LoginView(activity), null);
        TestApp.run(500);
        List<LoginView> pages = (List) TestApp.all(root, LoginView.class);
        View options = (View) find(pages.get(pages.size() - 1), "QQ登录").getParent();
        TestApp.all(options, ImageView.class).get(index).performClick();
    }

    /** Answers the bind form that a new third-party user is shown. */
    private void bind(String phone) {
        runUntil(() -> find(root, LoginContainerView.class) != null, 10);
        assertEquals("授权成功，请绑定手机", ShadowToast.getTextOfLatestToast());
        TestApp.run(500);
        LoginContainerView form = find(root, LoginContainerView.class);
        input(form, "请输入手机号").setText(phone);
        input(form, "请输入验证码").setText(captcha(form, phone, "bind"));
        submit(form, "绑定");
        runUntil(() -> UserManager.getInstance().isLoggedIn() && "绑定成功".equals(ShadowToast.getTextOfLatestToast()), 10);
    }

    private void answerWeChat(int errCode, String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
    }

    @Test
    public void qqSignInBindsANewUserThenLogsThemInStraightAway() {
        tapOption(0);
        bind("13700000001");
        long uid = UserManager.getInstance().getUserId();

        UserManager.getInstance().setUserId(0L);
        ShadowToast.reset();
        tapOption(0);
        runUntil(() -> UserManager.getInstance().getUserId() == uid, 10);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        UserManager.getInstance().setUserId(0L);
        Tencent.userInfoError = new UiError(-1, "failed", "stand-in error");
        tapOption(0);
        runUntil(() -> "QQ授权失败".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void weChatSignInThroughTheSdkAndWXEntryActivity() throws Exception {
        WeChatSpy weChat = WeChatSpy.install();
        tapOption(1);
        SendAuth.Req req = (SendAuth.Req) weChat.sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        answerWeChat(BaseResp.ErrCode.ERR_OK, "code1");
        bind("13700000002");
        long uid = UserManager.getInstance().getUserId();

        UserManager.getInstance().setUserId(0L);
        tapOption(1);
        answerWeChat(BaseResp.ErrCode.ERR_OK, "code2");
        runUntil(() -> UserManager.getInstance().getUserId() == uid, 10);

        UserManager.getInstance().setUserId(0L);
        ShadowToast.reset();
        tapOption(1);
        answerWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("微信登录取消", ShadowToast.getTextOfLatestToast());
        runUntil(() -> "微信授权失败".equals(ShadowToast.getTextOfLatestToast()), 5);
        tapOption(1);
        answerWeChat(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("微信登录被拒绝", ShadowToast.getTextOfLatestToast());
        TestApp.run(500);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void bindFormBranches() {
        AppController.getInstance().push(new LoginContainerView(activity, 424242L), null);
        TestApp.run(600);
        LoginContainerView form = find(root, LoginContainerView.class);
        submit(form, "绑定");
        runUntil(() -> "手机号不能为空".equals(ShadowToast.getTextOfLatestToast()), 5);
        input(form, "请输入手机号").setText("13700000003");
        submit(form, "绑定");
        runUntil(() -> "验证码不能为空".equals(ShadowToast.getTextOfLatestToast()), 5);
        input(form, "请输入验证码").setText(captcha(form, "13700000003", "bind"));
        submit(form, "绑定");
        runUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }
}
