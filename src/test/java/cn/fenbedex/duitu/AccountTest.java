/*
 * Robolectric tests of the account flows against the stub server. They cover captcha login for a
 * new phone with its first password, registration, password reset and password login from the
 * account menu, and the refusal of empty fields and a wrong captcha. Each test begins logged out,
 * with user id 0, on a freshly launched MainActivity. The login page is reached by tapping the
 * tile of row 2 while logged out. Captchas are read from the server's log, not from the screen,
 * and every wait runs the main looper through runUntil.
 */
package cn.fenbedex.duitu;

import static cn.fenbedex.duitu.TestApp.find;
import static cn.fenbedex.duitu.TestApp.launch;
import static cn.fenbedex.duitu.TestApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.duitu.chat.ui.WaImageSelectActivity;
import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;
import cn.fenbedex.lib.ui.recycleview.WaRecycleAdapter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountMenuView;
import unnamed.AppController;
import unnamed.ForgotPasswordView;
import unnamed.LoginFormView;
import unnamed.LoginView;
import unnamed.PhoneCodeView;
import unnamed.RegisterView;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private MainActivity activity;
    private View root;

    @Before
    public void setUp() {
        // Clearing the user id before launch makes the login gate apply from the first screen.
        UserManager.getInstance().setUserId(0L);
        activity = launch();
        root = activity.getWindow().getDecorView();
    }

    /** The page on top of the stack. */
    private <V extends View> V page(Class<V> type) {
        // Waits up to 5 for any view of the type, then runs 500 ms more before picking the last
        // match in tree order.
        runUntil(() -> {
            List<View> pages = TestApp.all(root, type);
            return !pages.isEmpty();
        }, 5);
        TestApp.run(500);
        List<View> pages = TestApp.all(root, type);
        return type.cast(pages.get(pages.size() - 1));
    }

    public static EditText input(View form, String hint) {
        for (View view : TestApp.all(form, EditText.class)) {
            // The first EditText in tree order whose hint equals hint exactly; none throws, so a
            // missing field fails with its hint in the message.
            if (hint.contentEquals(((EditText) view).getHint())) return (EditText) view;
        }
        throw new AssertionError("no input " + hint);
    }

    public static void submit(View form, String label) {
        find(form, label).performClick();
    }

    private String toastAfter(Runnable action) {
        // Reset first, so a toast left from an earlier step cannot satisfy the wait. If no toast
        // appears within 10, the result is null and the caller's assertEquals fails.
        ShadowToast.reset();
        action.run();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for a captcha on form and reads it from the server's log. */
    public static String captcha(View form, String phone, String action) {
        TestApp.server();
        find(form, "获取验证码").performClick();
        // Captchas are keyed by phone and by action: "login", "register" or "reset" in these
        // tests.
        runUntil(() -> TestApp.server().captcha(phone, action) != null, 10);
        return TestApp.server().captcha(phone, action);
    }

    private LoginView openLogin() {
        WaRecycleAdapter<WaRobotChatModel> rows = ChatScreenTest.rows(activity);
        // Row 2 is the default battle row; tapped while logged out, it toasts a request to log in
        // first and pushes LoginView.
        assertEquals("请先登录~", toastAfter(() -> RobotTest.tapMoreTile(root, rows, rows.get(2))));
        return page(LoginView.class);
    }

    /** Fills phone and a fresh captcha into a new login page's form. */
    private LoginFormView captchaForm(String phone) {
        LoginFormView form = find(openLogin(), LoginFormView.class);
        input(form, "请输入手机号").setText(phone);
        input(form, "请输入验证码").setText(captcha(form, phone, "login"));
        return form;
    }

    /** Logs out and opens the password menu for phone. */
    private AccountMenuView openMenu(String phone) {
        UserManager.getInstance().setUserId(0L);
        // The parent of the password-login label holds the option icons; the third ImageView in
        // tree order opens the menu, so this depends on child order.
        View options = (View) find(openLogin(), "密码登录").getParent();
        TestApp.all(options, ImageView.class).get(2).performClick();
        AccountMenuView menu = page(AccountMenuView.class);
        input(menu, "请输入手机号").setText(phone);
        return menu;
    }

    private void assertLoginPagesClosed() {
        runUntil(() -> TestApp.all(root, LoginView.class).isEmpty(), 5);
        assertTrue(TestApp.all(root, LoginView.class).isEmpty());
    }

    @Test
    public void aNewPhoneSetsItsPasswordThenLogsInByCaptchaAndTheTeachRowOpensThePicker() {
        // An unknown phone, once its captcha passes, is sent to PhoneCodeView to set a password.
        submit(captchaForm("13900000001"), "注册/登录");
        LoginFormView form = find(page(PhoneCodeView.class), LoginFormView.class);
        // An empty password is refused with a toast before any request.
        assertEquals("密码不能为空", toastAfter(() -> submit(form, "提交")));
        input(form, "密码").setText("secret");
        submit(form, "提交");
        runUntil(() -> UserManager.getInstance().isLoggedIn(), 10);
        assertLoginPagesClosed();
        long uid = UserManager.getInstance().getUserId();
        String[] reply = new String[1];
        // Logging in directly with the new password and finding the same uid in the raw reply
        // proves the server stored the password.
        UserManager.getInstance().loginWithPassword("13900000001", "secret", (e, response) -> reply[0] = response);
        runUntil(() -> reply[0] != null, 10);
        assertTrue(reply[0], reply[0].contains("\"uid\":" + uid));

        UserManager.getInstance().setUserId(0L);
        // A second captcha login for the now-known phone skips the password page and ends on the
        // same uid.
        LoginFormView again = captchaForm("13900000001");
        assertEquals("登录成功", toastAfter(() -> submit(again, "注册/登录")));
        runUntil(() -> UserManager.getInstance().getUserId() == uid, 5);
        assertLoginPagesClosed();
        WaRecycleAdapter<WaRobotChatModel> rows = ChatScreenTest.rows(activity);
        RobotTest.tapMoreTile(root, rows, rows.get(2));
        // Once logged in, the same tile opens the image picker instead of the login page.
        assertEquals(WaImageSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void registerResetAndLogInWithThePassword() {
        find(openMenu("13900000002"), "注册用户").performClick();
        RegisterView register = page(RegisterView.class);
        // The menu's phone number is carried over into the register form.
        assertEquals("13900000002", input(register, "请输入手机号").getText().toString());
        input(register, "密码").setText("first");
        input(register, "请输入验证码").setText(captcha(register, "13900000002", "register"));
        assertEquals("注册成功", toastAfter(() -> submit(register, "注册")));
        long uid = UserManager.getInstance().getUserId();
        assertTrue(uid > 0);
        assertLoginPagesClosed();

        find(openMenu("13900000002"), "忘记密码").performClick();
        ForgotPasswordView forgot = page(ForgotPasswordView.class);
        input(forgot, "请输入手机号").setText("13900000002");
        input(forgot, "请输入新密码").setText("second");
        input(forgot, "请输入验证码").setText(captcha(forgot, "13900000002", "reset"));
        assertEquals("重置密码成功", toastAfter(() -> submit(forgot, "重置密码")));

        AccountMenuView menu = openMenu("13900000002");
        input(menu, "密码").setText("first");
        // After the reset the old password is rejected and only the new one logs in.
        assertEquals("手机号或密码错误", toastAfter(() -> submit(menu, "登录")));
        input(menu, "密码").setText("second");
        assertEquals("登录成功", toastAfter(() -> submit(menu, "登录")));
        runUntil(() -> UserManager.getInstance().getUserId() == uid, 5);
        assertLoginPagesClosed();
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongCaptchaShowsTheServersMessage() {
        LoginFormView form = find(openLogin(), LoginFormView.class);
        assertEquals("手机号不能为空", toastAfter(() -> submit(form, "注册/登录")));
        input(form, "请输入手机号").setText("13900000003");
        assertEquals("验证码不能为空", toastAfter(() -> submit(form, "注册/登录")));
        // The empty-field checks run before any captcha request, so the server holds none yet for
        // this phone.
        assertNull(TestApp.server().captcha("13900000003", "login"));
        captcha(form, "13900000003", "login");
        input(form, "请输入验证码").setText("000000x");
        // A wrong code leaves the user logged out and shows the server's message as the toast.
        assertEquals("验证码错误", toastAfter(() -> submit(form, "注册/登录")));
        assertFalse(UserManager.getInstance().isLoggedIn());

        // The menu is pushed directly here, without going through the login page.
        AppController.getInstance().push(new AccountMenuView(activity), null);
        AccountMenuView menu = page(AccountMenuView.class);
        assertEquals("手机号或密码不能为空", toastAfter(() -> submit(menu, "登录")));
    }
}
