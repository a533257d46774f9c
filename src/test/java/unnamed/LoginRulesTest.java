/*
 * Exercises login handling under Robolectric. The private LoginFormView.checkResponse, reached by
 * reflection, is fed network failures and server JSON: it must return -1 for failures, 0 for
 * success and the err_code otherwise, showing a toast for some codes but not for others. UserInfo
 * must read the name and avatar from the right place for each sign-in source. UserManager must
 * stay logged out, without calling its login callback, when handed a user_info that holds only a
 * uid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void checkResponseBranches() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The controller is attached before the form is built and detached at the end, so the
        // shared instance keeps no hold on this activity after the test.
        AppController.getInstance().attach(activity, new PageStackLayout(activity));
        LoginFormView form = new LoginFormView(activity, 0);
        // checkResponse is private, so it is looked up by its exact parameter types and made
        // accessible before being invoked.
        Method check = LoginFormView.class.getDeclaredMethod("checkResponse", Exception.class, String.class);
        check.setAccessible(true);

        // An exception, an empty body, text that is not JSON and a non-zero err_no are all
        // expected to give -1. A zero err_no whose result has no err_code, or err_code 0, gives 0.
        assertEquals(-1, check.invoke(form, new IOException("down"), null));
        assertEquals(-1, check.invoke(form, null, ""));
        assertEquals(-1, check.invoke(form, null, "not json"));
        assertEquals(-1, check.invoke(form, null, "{\"err_no\":1}"));
        assertEquals(0, check.invoke(form, null, "{\"err_no\":0,\"result\":{}}"));
        assertEquals(0, check.invoke(form, null, "{\"err_no\":0,\"result\":{\"err_code\":0}}"));

        // The toast record is cleared and the main looper idled after the call, so the null that
        // follows shows that code 1008 posted no toast at all.
        ShadowToast.reset();
        assertEquals(1008, check.invoke(form, null, "{\"err_no\":0,\"result\":{\"err_code\":1008,\"err_msg\":\"quiet\"}}"));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Code 1004 is expected to be returned as-is, with its err_msg shown as the latest toast.
        assertEquals(1004, check.invoke(form, null, "{\"err_no\":0,\"result\":{\"err_code\":1004,\"err_msg\":\"验证码错误\"}}"));
        ShadowLooper.idleMainLooper();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        AppController.getInstance().detach(activity);
    }

    @Test
    public void userInfoParsesEachSource() throws Exception {
        // For a phone source the top-level name and avatar are used, so the empty avatar stays
        // empty.
        UserInfo phone = new UserInfo();
        phone.parseUserInfo(new JSONObject("{\"user_info\":{\"uid\":7,\"name\":\"小明\",\"phone\":\"139\",\"avatar\":\"\",\"source\":\"phone\"}}"));
        assertEquals(7, phone.getUserId());
        assertEquals("小明", phone.getDisplayName());
        assertEquals("", phone.getAvatar());

        // For a qq source the name and avatar come from qq_info's nick_name and figure_url,
        // replacing the empty top-level avatar.
        UserInfo qq = new UserInfo();
        qq.parseUserInfo(new JSONObject("{\"user_info\":{\"uid\":8,\"avatar\":\"\",\"source\":\"qq\",\"qq_info\":"
                + "{\"nick_name\":\"企鹅\",\"gender\":\"男\",\"figure_url\":\"f\",\"open_id\":\"o\",\"level\":3}}}"));
        assertEquals("企鹅", qq.getDisplayName());
        assertEquals("f", qq.getAvatar());
        assertEquals("o", qq.getQqInfo().openId);
        assertEquals(3, qq.getQqInfo().level);

        // For a wechat source the avatar and name come from wechat_info's head_img_url and
        // nick_name, and sex is read as a number.
        UserInfo wechat = new UserInfo();
        wechat.parseUserInfo(new JSONObject("{\"user_info\":{\"uid\":9,\"avatar\":\"\",\"source\":\"wechat\",\"wechat_info\":"
                + "{\"open_id\":\"w\",\"nick_name\":\"微信\",\"country\":\"CN\",\"province\":\"p\",\"city\":\"c\","
                + "\"head_img_url\":\"http://h\",\"sex\":1}}}"));
        assertEquals("http://h", wechat.getAvatar());
        assertEquals("微信", wechat.getDisplayName());
        assertEquals(1, wechat.getWechatInfo().sex);

        // A qq source with an empty qq_info must throw JSONException, so the qq_info fields used
        // above are required, not optional.
        try {
            new UserInfo().parseUserInfo(new JSONObject("{\"user_info\":{\"uid\":1,\"source\":\"qq\",\"qq_info\":{}}}"));
            fail();
        } catch (JSONException expected) {
        }

        // The uid is reset first so that the logged-out assertion depends only on this reply and
        // not on state left by other tests.
        UserManager.getInstance().setUserId(0L);
        final boolean[] told = {false};
        UserManager.getInstance().addLoginCallback(() -> told[0] = true);
        UserManager.getInstance().handleLoginResponse(new JSONObject("{\"user_info\":{\"uid\":5}}"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(told[0]);
    }
}
