/*
 * Stand-in for QQ's open SDK (stubs/qq), which no registry serves. QQ's sign-in is not rebuilt:
 * login answers at once, on the main thread, as QQ does after the user agrees, for the one QQ user
 * of this stand-in; getUserInfo answers with that user's profile once a token is set.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The open id of the stand-in's QQ user. */
    public static final String OPEN_ID = "qq_standin_user";
    /** When set, the next getUserInfo answers with this error instead, as QQ does on failure. */
    public static UiError userInfoError;

    private final QQToken token = new QQToken();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This stub ignores appId and context; QQ's SDK binds the instance to the app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", OPEN_ID);
            answer.put("access_token", "qq" + Long.toHexString(System.nanoTime()));
            answer.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, answer, null);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        // This stub drops expiresIn; QQ's SDK keeps it on the token.
        token.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The profile of the token's user, as QQ's get_user_info answers it. */
    public void getUserInfo(final IUiListener listener) {
        UiError error = userInfoError;
        userInfoError = null;
        if (token.getAccessToken() == null || !OPEN_ID.equals(token.getOpenId())) {
            error = new UiError(100030, "token invalid", "no valid token");
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("nickname", "QQ用户");
            answer.put("gender", "男");
            answer.put("figureurl_2", "");
            answer.put("figureurl_qq_2", "");
            answer.put("level", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, answer, error);
    }

    private void answer(final IUiListener listener, final JSONObject answer, final UiError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onComplete(answer);
                }
            }
        });
    }
}
