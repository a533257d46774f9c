package cn.fenbedex.duitu.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import cn.fenbedex.lib.utils.ResultCallback;

/**
 * Process-wide registry that fans permission results out to every registered callback.
 */
public class PermissionManager {


    public PermissionResultCallback pendingListener;
    public PermissionResultCallback currentListener;


    public boolean serviceConnected = false;
    private ArrayList<PermissionResultCallback> listeners = new ArrayList<>();

    private PermissionManager() {

    }

    /**
     * Does nothing unless the pending listener is still registered; only then is the field
     * cleared.
     */
    public void removePendingListener() {
        if (pendingListener == null) {
            return;
        }
        if (listeners.contains(pendingListener)) {
            listeners.remove(pendingListener);
            pendingListener = null;
        }
    }

    private static final class Holder {
        private static final PermissionManager instance = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return Holder.instance;
    }

    /**
     * Adding a callback twice has no effect.
     */
    public void addListener(PermissionResultCallback listener) {
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }


    /**
     * An already registered callback is neither re-added nor made pending.
     */
    public void setPendingListener(PermissionResultCallback listener) {
        if (listeners.contains(listener)) {
            return;
        }
        this.pendingListener = listener;
        listeners.add(listener);
    }


    public void notifyResult(int requestCode, boolean result) {
        // iterate over a copy, listeners may remove themselves while being notified
        for (PermissionResultCallback listener : new ArrayList<>(listeners)) {
            listener.onResult(requestCode, result);
        }
    }

    public boolean isServiceConnected() {
        return serviceConnected;
    }

    public void setServiceConnected(boolean serviceConnected) {
        this.serviceConnected = serviceConnected;
    }

    /**
     * Registers a one-shot callback for requestId and opens WaPermissionActivity to make the
     * request.
     */
    public void requestPermission(Context context, int requestId
            , ResultCallback<Boolean> resultCallback) {
        currentListener = new PermissionResultCallback() {
            @Override
            public void onResult(int requestCode, boolean result) {
                // Results for other request codes are ignored, and the callback stays registered
                // until its own arrives.
                if (requestCode == requestId) {
                    resultCallback.onResult(result);
                    // Removal inside notifyResult is allowed because that loop runs over a
                    // copy of the list.
                    listeners.remove(this);
                }
            }
        };

        listeners.add(currentListener);
        Intent intent = new Intent(context, WaPermissionActivity.class);
        intent.putExtra("event", requestId);
        // Required because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * A null context always counts as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
