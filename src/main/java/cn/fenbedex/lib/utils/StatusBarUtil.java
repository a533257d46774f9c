/*
 * Styles an Activity's status bar to suit a background color, choosing a device-specific path by
 * API level and device. setStatusBarStyle is the entry point: it computes the color's weighted
 * luminance, treats a value under 200 as a dark background, and passes that flag to the first
 * matching device helper. Several helpers reach hidden window methods or fields by reflection.
 * Devices are detected from Build.MODEL, DeviceUtils checks and system properties read through
 * getSystemProperty. The reflective helpers catch the reflection exceptions they expect, so on a
 * device without the hidden member they leave the window unchanged.
 */
package cn.fenbedex.lib.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarUtil {

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Below API 19 nothing happens. On 21+ the device checks run in order and only the first match
     * applies. Afterwards, on 23+, applyStatusBarStyle runs for every device, and its
     * setSystemUiVisibility call replaces any visibility flags a device helper set. Example:
     * 0xFF3F51B5 has luminance 85, so the helpers get true, and on 23+ the light-status-bar flag
     * stays off.
     */
    public static void setStatusBarStyle(Activity activity, int color) {
        if (!StatusBarUtil.isKitKatOrLater()) {
            return;
        }

        if (StatusBarUtil.isLollipopOrLater()) {
            if (StatusBarUtil.isLenovo()) {
                StatusBarUtil.setTransparentStatusBar(activity);
                StatusBarUtil.setRomDarkStatusIcon(activity, StatusBarUtil.getColorLuminance(color) < 200);
            } else if (StatusBarUtil.isZuk()) {
                StatusBarUtil.setTransparentStatusBar(activity);
                StatusBarUtil.setDarkStatusIcon(activity, StatusBarUtil.getColorLuminance(color) < 200);
            } else if (StatusBarUtil.isMiuiKitKat()) {
                StatusBarUtil.setMiuiStatusBarMode(activity, StatusBarUtil.getColorLuminance(color) < 200);
            } else if (StatusBarUtil.isFlymeRom()) {
                StatusBarUtil.setMeizuStatusBarDarkIcon(activity, StatusBarUtil.getColorLuminance(color) < 200);
            } else if (StatusBarUtil.isOppoRom()) {
                StatusBarUtil.setTranslucentStatusBar(activity);
            } else if (StatusBarUtil.isSamsungRom()) {
                StatusBarUtil.setImmersiveStatusBar(activity, StatusBarUtil.getColorLuminance(color) < 200);
            }

            if (StatusBarUtil.isMarshmallowOrLater()) {
                StatusBarUtil.applyStatusBarStyle(activity, color);
            }
        } else {
            if (StatusBarUtil.isLenovoKitKat()) {
                StatusBarUtil.setKitKatStatusBar(activity, color);
            } else if (StatusBarUtil.isMiuiKitKat()) {
                StatusBarUtil.setMiuiStatusBarMode(activity, StatusBarUtil.getColorLuminance(color) < 200);
            } else if (StatusBarUtil.isFlymeRom()) {
                StatusBarUtil.setMeizuStatusBarDarkIcon(activity, StatusBarUtil.getColorLuminance(color) < 200);
            } else if (StatusBarUtil.isSamsungRom()) {
                StatusBarUtil.setImmersiveStatusBar(activity, getColorLuminance(color) < 200);
            }
        }
    }

    public static boolean isLenovo() {
        return Build.MODEL.toLowerCase().contains("lenovo");
    }

    public static boolean isZuk() {
        return Build.MODEL.toLowerCase().contains("zuk");
    }

    public static boolean isLenovoKitKat() {
        return android.os.Build.VERSION.SDK_INT == 19 && Build.MODEL.toLowerCase().contains("lenovo");
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isMiuiKitKat() {
        return android.os.Build.VERSION.SDK_INT >= 19 && StatusBarUtil.isMiuiRom();
    }

    public static boolean isFlymeRom() {
        return DeviceUtils.isMeizu() && android.os.Build.VERSION.SDK_INT >= 19;
    }

    /**
     * A build counts as MIUI when any one of the three properties is non-empty. TextUtils.isEmpty
     * treats null as empty, so absent properties read as not MIUI.
     */
    public static boolean isMiuiRom() {
        try {
            String versionCode = getSystemProperty("ro.miui.ui.version.code");
            String versionName = getSystemProperty("ro.miui.ui.version.name");
            String miuiInternalStorage = getSystemProperty("ro.miui.internal.storage");

            if (!TextUtils.isEmpty(versionCode) || !TextUtils.isEmpty(versionName) || !TextUtils.isEmpty(miuiInternalStorage)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads android.os.SystemProperties by name, creates an instance through
     * ReflectUtils.newInstance and calls its get method with the property name; the result comes
     * back through the one-element ret array. Returns null when the class is absent, or when the
     * result is null or not a String.
     */
    public static String getSystemProperty(String propName) {
        Class c = null;
        try {
            c = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException ignored) {
        }

        if (c == null) {
            return null;
        }

        Object ob = ReflectUtils.newInstance(c, (Class[]) null, (Object[]) null);

        Object[] vargs = new Object[1];
        vargs[0] = propName;
        Object[] ret = {null};
        ReflectUtils.invokeMethod(ob, "get", vargs, ret);

        String value = null;
        if (ret[0] != null) {
            value = (ret[0] instanceof String ? (String) ret[0] : null);
        }
        return value;
    }

    public static boolean isOppoRom() {
        return android.os.Build.VERSION.SDK_INT >= 19 && DeviceUtils.isOppo();
    }

    public static boolean isSamsungRom() {
        if (DeviceUtils.isSamsung()) {
            return true;
        }

        return false;
    }

    /**
     * With isTextColorBlack false, the window's setExtraFlags receives transparent|darkMode as
     * both arguments; with true it receives 0 and darkMode. Both flag values are read from static
     * fields of MiuiWindowManager.LayoutParams at call time.
     */
    public static void setMiuiStatusBarMode(Activity activity, boolean isTextColorBlack) {
        if (activity == null)
            return;

        Window window = activity.getWindow();
        Class<? extends Window> clazz = window.getClass();

        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
            int extraFlagTransparent = field.getInt(layoutParams);
            Field field2 = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int extraFlagDarkMode = field2.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (!isTextColorBlack) {
                setExtraFlags.invoke(window, extraFlagTransparent | extraFlagDarkMode, extraFlagTransparent | extraFlagDarkMode);
            } else {
                setExtraFlags.invoke(window, 0, extraFlagDarkMode);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS let
     * setStatusBarColor take effect. The transparent color together with LAYOUT_FULLSCREEN lets
     * content draw under the bar.
     */
    private static void applyStatusBarStyle(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Luminance of 200 or more counts as a light background and adds
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, an API 23 flag that makes the icons dark. For
            // example, white scores 255.
            if (StatusBarUtil.getColorLuminance(color) < 200) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reads the static MEIZU_FLAG_DARK_STATUS_BAR_ICON and the hidden meizuFlags field of the
     * window's LayoutParams. dark false sets the bit and dark true clears it. setAttributes is
     * what applies the edited params to the window. Any exception, such as a missing field, is
     * dropped.
     */
    public static void setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
            Field value = clazz.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            int flag = (Integer) value.get(clazz);

            Field meizuFlags = clazz.getDeclaredField("meizuFlags");
            meizuFlags.setAccessible(true);
            int originalValue = meizuFlags.getInt(params);

            if (!dark) {
                meizuFlags.set(params, originalValue | flag);
            } else {
                meizuFlags.set(params, originalValue & (~flag));
            }
            window.setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * Alpha 80 of 255 gives a black tint of about 31 percent opacity over content laid out under
     * the bar. setStatusBarColor needs API 21, which holds on the Oppo branch of
     * setStatusBarStyle.
     */
    @TargetApi(21)
    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.argb(80, 0, 0, 0));
    }

    /**
     * lightMode true sets only the stable fullscreen layout flags. lightMode false sets
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR alone, which replaces any layout flags set earlier on the
     * decor view.
     */
    public static void setImmersiveStatusBar(Activity activity, boolean lightMode) {
        try {
            if (lightMode) {
                activity.getWindow().
                        getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                activity.getWindow().
                        getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception pE) {
        }
    }

    /**
     * The runtime check guards the API 21 calls that the NewApi suppression leaves unflagged. The
     * steps match applyStatusBarStyle without the light-icon flag.
     */
    @SuppressLint("NewApi")
    public static void setTransparentStatusBar(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os
                .Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Looks up romUI_setDarkStatusIcon on the window's runtime class and passes !dark. A window
     * class without that method throws NoSuchMethodException, which is printed and otherwise
     * ignored.
     */
    public static void setRomDarkStatusIcon(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        try {
            Class<?> clazz = window.getClass();
            Method romUiSetDarkStatusIcon = clazz.getMethod("romUI_setDarkStatusIcon", boolean.class);
            romUiSetDarkStatusIcon.invoke(window, !dark);
        } catch (NoSuchMethodException pE) {
            pE.printStackTrace();
        } catch (IllegalAccessException pE) {
            pE.printStackTrace();
        } catch (IllegalArgumentException pE) {
            pE.printStackTrace();
        } catch (InvocationTargetException pE) {
            pE.printStackTrace();
        }
    }

    /**
     * The method is looked up among Window's own declared methods, not those of the runtime
     * subclass, then invoked on the activity's window with !lightMode. Any failure is printed.
     */
    public static void setDarkStatusIcon(Activity activity, boolean lightMode) {
        try {
            Method setDarkStatusIcon = Window.class.getDeclaredMethod(
                    "setDarkStatusIcon", boolean.class);
            setDarkStatusIcon.invoke(activity.getWindow(), !lightMode);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }


    /**
     * Acts only on exactly API 19. A dark color (luminance under 200) passes false to
     * setPhoneWindowDarkIcon; a light color passes true.
     */
    private static void setKitKatStatusBar(Activity activity, int statusColor) {
        if (android.os.Build.VERSION.SDK_INT == 19) {
            if (StatusBarUtil.getColorLuminance(statusColor) < 200) {
                StatusBarUtil.setPhoneWindowDarkIcon(activity, false);
            } else {
                StatusBarUtil.setPhoneWindowDarkIcon(activity, true);
            }
        }
    }

    /**
     * Resolves romUI_setDarkStatusIcon on the named PhoneWindow class and invokes it on the
     * activity's window with dark unchanged. Any failure, including a missing class, is dropped.
     */
    public static void setPhoneWindowDarkIcon(Activity activity, boolean dark) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.policy.impl" +
                    ".PhoneWindow");
            Window window = activity.getWindow();
            Method method = clazz.getMethod("romUI_setDarkStatusIcon",
                    boolean.class);
            method.invoke(window, dark);
        } catch (Exception pE) {

        }
    }

    /**
     * Takes red, green and blue from an ARGB int, ignoring alpha, and weights them 0.3, 0.6 and
     * 0.1, so the result runs from 0 to 255. Example: 0xFF3F51B5 gives 63*0.3 + 81*0.6 + 181*0.1 =
     * 85.6, truncated to 85.
     */
    public static int getColorLuminance(int pColor) {
        int red = (pColor >> 16) & 0xff;
        int green = (pColor >> 8) & 0xff;
        int blue = pColor & 0xff;

        return (int) (red * 0.3 + green * 0.6 + blue * 0.1);
    }

}
