package cn.fenbedex.duitu.common.floatwindow.overlay;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class OverlayPermission {

    /**
     * Returns whether this app may draw overlay windows, using the system setting from API 23 and
     * the app-ops check below that.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return  Settings.canDrawOverlays(context);
        } else {
            return checkOpsPermission(context);
        }
    }

    /**
     * Same as canDrawOverlays, except on API 26 alone, where it tries adding a real overlay view
     * instead of reading the setting.
     */
    static boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return checkWindowPermission(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return checkOpsPermission(context);
        }
    }

    /**
     * Reads the overlay app-op by reflection; any reflection or invocation failure counts as not
     * allowed.
     */
    static boolean checkOpsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class
                );
                // op 24 is the system alert window operation
                int mode = (int) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());

                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return false;
            }
        } else {
            // Before API 19 there is no app-ops service to ask, so permission is assumed.
            return true;
        }
    }

    // Detects the permission by adding and removing a test overlay view
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean checkWindowPermission(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(windowManager == null) { return false; }
            View testView = new View(context);
            WindowManager.LayoutParams params;


            // API 26 and later reject TYPE_SYSTEM_ALERT for overlays and need
            // TYPE_APPLICATION_OVERLAY.
            if(Build.VERSION.SDK_INT >= 26){
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            }else{
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            }
            testView.setLayoutParams(params);
            // The view is removed straight after adding, so success means the window manager
            // accepted the overlay type.
            windowManager.addView(testView, params);
            windowManager.removeView(testView);
        } catch (Exception e) {
            FloatLog.log("hasPermissionForO e:" + e);
            return false;
        }
        return true;
    }

}
