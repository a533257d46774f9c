/*
 * Runs QQ and WeChat sign-in through one shared instance that creates each SDK client on first
 * use. QQ login hands its answer to the caller's IUiListener, and saveToken then stores the open
 * id and token on the same Tencent client that fetchUserInfo and getQqToken read. WeChat login
 * keeps the listener in pendingListener and sends an auth request. The code later passed to
 * onAuthCode is traded in two chained HTTP GETs, first for an access token and then for the
 * profile. Every result or failure reaches the listener through a main-looper Handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.fenbedex.lib.utils.HttpUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * QQ and WeChat sign-in, and requests to WeChat.
 */
public class ThirdPartyAuth {

    static final String WECHAT_APP_ID = "wxduitu";
    static final String QQ_APP_ID = "duitu";
    static final String WECHAT_API = "https://api.weixin.qq.com/sns/";

    /**
     * Created eagerly, so every caller of getInstance shares the clients and the pending WeChat
     * listener below.
     */
    private static final ThirdPartyAuth INSTANCE = new ThirdPartyAuth();

    public static ThirdPartyAuth getInstance() {
        return INSTANCE;
    }

    public interface AuthListener {
        void onSuccess(JSONObject userInfo);

        void onFailure(String message);
    }

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread the
     * HTTP callbacks arrive on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * The listener of the WeChat login in flight. A second login before the code arrives replaces
     * it, so only the latest caller hears a result; onAuthCode clears it.
     */
    private AuthListener pendingListener;
    private String platform;

    /**
     * Builds the client once from the application context, so no activity passed in is kept alive,
     * and registers the app id before the first request. Later calls ignore their context.
     */
    private IWXAPI wxApi(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WECHAT_APP_ID, true);
            wxApi.registerApp(WECHAT_APP_ID);
        }
        return wxApi;
    }

    /**
     * Created once on first use; later calls return the same client and ignore the context, so the
     * token that saveToken stores stays visible to every QQ call.
     */
    private Tencent tencent(Context context) {
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
        }
        return tencent;
    }

    public void login(Activity activity, IUiListener listener) {
        // Asks QQ for login with the scope string "all"; the answer reaches listener, and the
        // caller is expected to hand it to saveToken.
        tencent(activity).login(activity, "all", listener);
    }

    /** Keeps the open id and token of QQ's login answer. */
    public void saveToken(Object response) {
        // Does nothing if no QQ client exists yet or the answer is not a JSONObject; a missing key
        // is stored as an empty string, because optString returns "" for it.
        if (!(response instanceof JSONObject) || tencent == null) {
            return;
        }
        JSONObject answer = (JSONObject) response;
        tencent.setOpenId(answer.optString("openid"));
        tencent.setAccessToken(answer.optString("access_token"), answer.optString("expires_in"));
    }

    public void fetchUserInfo(Context context, IUiListener listener) {
        tencent(context).getUserInfo(listener);
    }

    public QQToken getQqToken(Activity activity) {
        return tencent(activity).getQQToken();
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** Asks WeChat to sign the user in; its answer comes back through WXEntryActivity. */
    public void login(Context context, AuthListener listener) {
        // The listener is stored before the request goes out, so it is in place whenever the code
        // comes back.
        pendingListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "duitu";
        wxApi(context).sendReq(req);
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // The handler doubles as the context only when it is one, and that context matters only if
        // no WeChat client exists yet.
        wxApi(handler instanceof Context ? (Context) handler : null).handleIntent(intent, handler);
    }

    /**
     * Exchanges WeChat's code for a token, then the token for the user's profile, which goes to the
     * waiting listener on the main thread; no code fails it.
     */
    public void onAuthCode(String code) {
        // Taking and clearing the listener first gives each login at most one answer; a repeated
        // or late code finds null and is dropped.
        final AuthListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        if (code == null || code.isEmpty()) {
            fail(listener, "no code");
            return;
        }
        HttpUtils.get(WECHAT_API + "oauth2/access_token?appid=" + WECHAT_APP_ID + "&code=" + code
                + "&grant_type=authorization_code", new HttpUtils.Callback() {
            @Override
            public void onResult(Exception e, String body) {
                JSONObject token = parse(e, body);
                // A reply that is not JSON, or that has no access_token, fails with the raw body
                // as its message; after a transport exception parse returns null, and the message
                // is whatever body the callback passed.
                if (token == null || token.optString("access_token").isEmpty()) {
                    fail(listener, body);
                    return;
                }
                // The second request uses the token and the open id from the first reply.
                HttpUtils.get(WECHAT_API + "userinfo?access_token=" + token.optString("access_token")
                        + "&openid=" + token.optString("openid"), new HttpUtils.Callback() {
                    @Override
                    public void onResult(Exception e, String body) {
                        final JSONObject user = parse(e, body);
                        // The profile counts as valid only if it carries an open id.
                        if (user == null || user.optString("openid").isEmpty()) {
                            fail(listener, body);
                            return;
                        }
                        // Posted like failures, so onSuccess also runs on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(user);
                            }
                        });
                    }
                });
            }
        });
    }

    public void sendRequest(Context context, BaseReq req) {
        wxApi(context).sendReq(req);
    }

    /**
     * Every failure goes through here, so onFailure always runs on the main thread, after the
     * method that called fail has returned.
     */
    private void fail(final AuthListener listener, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(message);
            }
        });
    }

    /**
     * Returns null on a transport exception, on a null body or on text that JSONObject cannot
     * parse; callers treat null as failure.
     */
    private static JSONObject parse(Exception e, String body) {
        if (e != null || body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (Exception ex) {
            return null;
        }
    }
}
