/*
 * Process-wide holder of the signed-in state. It posts the account requests (captcha, captcha or
 * password login, register, password reset, third-party login and phone binding) as JSON bodies
 * through HttpUtils with a retry count of 3. It also keeps the user id, nickname and avatar in
 * PreferenceValue entries. The request methods only send; callers parse the replies. On success a
 * caller passes the result object to handleLoginResponse, which builds a UserInfo, saves its
 * fields and notifies each callback queued through addLoginCallback, once. Logged-in status comes
 * from the stored id, not from currentUser.
 */
package unnamed;

import cn.fenbedex.duitu.WaApplication;
import cn.fenbedex.lib.utils.HttpUtils;
import cn.fenbedex.lib.utils.PreferenceValue;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    public static UserManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Drops the queued login callbacks without calling them.
     */
    public void clearPendingCallbacks() {
        pendingCallbacks.clear();
    }

    private static final class SingletonHolder {
        private static final UserManager instance = new UserManager();
    }

    /**
     * Passed to every HttpUtils.post call below.
     */
    private final int retryCount = 3;
    /**
     * JSON field names shared by the request bodies below.
     */
    public final String uidKey = "uid";
    public final String phoneKey = "phone";
    public final String passwordKey = "password";
    public final String captchaKey = "captcha";
    public final String actionKey = "action";

    /**
     * Replaced on every handleLoginResponse. The getters here read the preferences, not this
     * object.
     */
    private UserInfo currentUser;

    private PreferenceValue userIdPref;
    private PreferenceValue nicknamePref;
    private PreferenceValue avatarPref;

    private ArrayList<LoginCallback> pendingCallbacks; //回调集合

    private UserManager() {
        // The id defaults to 0L, so isLoggedIn is false until a positive id is saved.
        userIdPref = new PreferenceValue(WaApplication.appContext, "user_id", 2, 0L);
        nicknamePref = new PreferenceValue(WaApplication.appContext, "user_nickname", 0);
        avatarPref = new PreferenceValue(WaApplication.appContext, "user_avatar", 0);

        pendingCallbacks = new ArrayList<>();
    }

    public void requestCaptcha(String phone, String action, HttpUtils.Callback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put(phoneKey, phone);
            body.put(actionKey, action);
            HttpUtils.post("https://api.service.example/user/doutu/get/captcha", body.toString(), retryCount, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loginWithCaptcha(String phone, String captcha, HttpUtils.Callback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put(phoneKey, phone);
            body.put(captchaKey, captcha);
            HttpUtils.post("https://api.service.example/user/doutu/login/with/captcha", body.toString(), retryCount, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loginWithPassword(String phone, String password, HttpUtils.Callback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put(phoneKey, phone);
            body.put(passwordKey, password);
            HttpUtils.post("https://api.service.example/user/doutu/login/with/password", body.toString(), retryCount, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void register(String phone, String password, String captcha, HttpUtils.Callback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put(phoneKey, phone);
            body.put(passwordKey, password);
            body.put(captchaKey, captcha);
            // register alone adds fixed client fields (channel and build identifiers) to its body.
            body.put("channel", "inner");
            body.put("version", "1.23");
            body.put("version_code", 112);
            HttpUtils.post("https://api.service.example/user/doutu/register", body.toString(), retryCount, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetPassword(String phone, String password, String captcha, HttpUtils.Callback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put(phoneKey, phone);
            body.put(passwordKey, password);
            body.put(captchaKey, captcha);
            HttpUtils.post("https://api.service.example/user/doutu/reset/password", body.toString(), retryCount, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bindThirdPartyPhone(JSONObject body, HttpUtils.Callback callback) {
        // The caller builds the body, which is sent exactly as given.
        HttpUtils.post("https://api.service.example/user/doutu/third/party/bind/with/phone", body.toString(), retryCount, callback);
    }

    public void addLoginCallback(LoginCallback callback) {
        // Null and duplicates (by equals) are ignored, so each callback is notified at most once
        // per login.
        if (callback == null || pendingCallbacks.contains(callback))
            return;
        pendingCallbacks.add(callback);
    }

    /**
     * If parsing throws partway, nothing is saved and no callback is told of a login.
     */
    public void handleLoginResponse(JSONObject result) {
        try {
            // currentUser is replaced before parsing, so after a failed parse it holds the partly
            // filled object.
            currentUser = new UserInfo();
            currentUser.parseUserInfo(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The display name and avatar go through UserInfo's fallbacks. setUserId also reports the
        // sign-in to the analytics SDK.
        setUserId(currentUser.getUserId());
        setNickname(currentUser.getDisplayName());
        setAvatar(currentUser.getAvatar());

        // Callbacks run in the order added, on the calling thread. They must not add to the list
        // during this loop, or it throws ConcurrentModificationException. The list is cleared
        // afterwards, so each callback fires only once.
        for (LoginCallback callback : pendingCallbacks) {
            callback.onLoginSuccess();
        }
        pendingCallbacks.clear();
    }

    public void loginWithThirdParty(JSONObject body, int platform, HttpUtils.Callback callback) {
        String url;
        // Platform 0 picks the QQ endpoint and any other value picks WeChat. LoginView passes 0
        // and 1.
        if (platform == 0) {
            url = "https://api.service.example/user/doutu/login/with/qq";
        } else {
            url = "https://api.service.example/user/doutu/login/with/wechat";
        }
        HttpUtils.post(url, body.toString(), retryCount, callback);
    }

    public boolean isLoggedIn() {
        // Only a positive stored id counts. The default 0 and any negative id count as logged out.
        return getUserId() > 0L;
    }

    public void setUserId(long userId) {
        // The id is reported to the analytics SDK as a string before it is stored, on every call,
        // including a call with 0.
        MobclickAgent.onProfileSignIn("" + userId);
        userIdPref.saveValue(userId);
    }

    public long getUserId() {
        return userIdPref.getLong();
    }

    public void setNickname(String nickname) {
        nicknamePref.saveValue(nickname);
    }

    public void setAvatar(String path) {
        avatarPref.saveValue(path);
    }
}
