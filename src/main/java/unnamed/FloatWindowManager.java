/*
 * Switches between the floating card and the app's main screen, as a process-wide singleton that
 * is also the card's listener. Mode 0 shows the card with this object listening; mode 1 removes it
 * and opens MainActivity; any other mode does nothing. A tap on the card removes it and opens
 * WaFloatActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import cn.fenbedex.duitu.MainActivity;
import cn.fenbedex.duitu.WaApplication;
import cn.fenbedex.duitu.common.floatwindow.overlay.FloatViewListener;
import cn.fenbedex.duitu.float_chat.WaFloatActivity;

/**
 * Switches auto-duitu between its floating card (mode 0) and the app's main screen (mode 1); a tap
 * on the card opens the floating chat.
 */
public class FloatWindowManager implements FloatViewListener {

    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public void switchMode(int mode) {
        Context context = WaApplication.appContext;
        if (mode == 0) {
            FloatWindowController.getInstance().show(context, this);
        } else if (mode == 1) {
            FloatWindowController.getInstance().hide();
            start(context, MainActivity.class);
        }
    }

    private static void start(Context context, Class activity) {
        Intent intent = new Intent(context, activity);
        // NEW_TASK is required because these activities are started from the application context
        // rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick() {
        // The card is removed before the floating chat opens, so only one of the two is shown.
        FloatWindowController.getInstance().hide();
        start(WaApplication.appContext, WaFloatActivity.class);
    }

    /**
     * The remaining card callbacks need no action here.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onMove(int x, int y) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDrag() {
    }

    @Override
    public void onRelease() {
    }
}
