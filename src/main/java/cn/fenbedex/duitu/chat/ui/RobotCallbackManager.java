/*
 * Process-wide singleton that routes picker results to the ChatBarListener registered for the same
 * Context, and progress events to the ModelEventListener added for a chat model. A result that
 * arrives while its context has no listener is dropped.
 */
package cn.fenbedex.duitu.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import unnamed.ModelEventListener;

public class RobotCallbackManager {
    /**
     * The holder class is initialized, and the instance created, only on the first getInstance
     * call, and class initialization runs that only once.
     */
    private static final class SingletonHolder {
        static final RobotCallbackManager INSTANCE = new RobotCallbackManager();
    }

    public static RobotCallbackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private Map<WaRobotChatModel, ModelEventListener> mModelListeners = new HashMap<>();
    /**
     * Keyed by System.identityHashCode of the context, so lookups match that context object itself
     * rather than an equal one.
     */
    private Map<Integer, ChatBarListener> mContextCallbacks = new HashMap<>();

    private RobotCallbackManager() {

    }

    public void dispatchEmoji(Context context, String url) {
        int key = System.identityHashCode(context);
        ChatBarListener listener = mContextCallbacks.get(key);
        if (listener == null) {
            return;
        }

        listener.onEmojiSelected(url);
    }

    public void dispatchImage(Context context, String url) {
        int key = System.identityHashCode(context);
        ChatBarListener listener = mContextCallbacks.get(key);
        if (listener == null) {
            return;
        }

        listener.onImageSelected(url);
    }

    /**
     * To replace a context's listener, call unregister first.
     */
    public void register(Context context, ChatBarListener listener) {
        int key = System.identityHashCode(context);
        // A context that already has a listener keeps it.
        if (mContextCallbacks.containsKey(key)) {
            return;
        }

        mContextCallbacks.put(key, listener);
    }

    public void unregister(Context context) {
        int key = System.identityHashCode(context);
        if (mContextCallbacks.containsKey(key)) {
            mContextCallbacks.remove(key);
        }
    }

    /**
     * Replaces any earlier listener for a model that is equal under WaRobotChatModel's equals and
     * hashCode.
     */
    public void addModelListener(WaRobotChatModel model, ModelEventListener listener) {
        mModelListeners.put(model, listener);
    }

    public void dispatchModelEvent(WaRobotChatModel model, double progress) {
        ModelEventListener listener = mModelListeners.get(model);
        if (listener != null) {
            listener.onEvent(model, progress);
        }
    }


    /**
     * Returns true only when a pick or crop result was forwarded. Null data, a non-OK result or
     * another request code return false so the caller can handle them, and a missing "url" extra
     * forwards null.
     */
    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }

        if (requestCode == WaImageSelectActivity.requestCodePick) {
            String url = data.getStringExtra("url");
            dispatchImage(context, url);
            return true;
        } else if (requestCode == WaImageSelectActivity.requestCodeCrop) {
            String url = data.getStringExtra("url");
            dispatchEmoji(context, url);
            return true;
        }
        return false;
    }
}
