package cn.fenbedex.duitu.common.floatwindow.overlay;

import android.util.Log;

/**
 * The floating window's log: why the card could not be shown.
 */
public class FloatLog {

    public static void log(String msg) {
        // Warnings under one tag, so all the reasons can be filtered together.
        Log.w("FloatWindow", msg);
    }
}
