/*
 * Forwards app events, with or without a label, to Umeng's MobclickAgent through a process-wide
 * singleton.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Hands the app's events to Umeng's analytics.
 */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String event) {
        // The unlabelled form, identical to onEvent.
        onEvent(context, event);
    }

    public void track(Context context, String event, String label) {
        MobclickAgent.onEvent(context, event, label);
    }

    public void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }
}
