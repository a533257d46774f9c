/*
 * Wraps a task so it is skipped once the Activity it was created with has been marked finished,
 * matched by identity hash code.
 */
package cn.fenbedex.lib.utils;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public abstract class ActivityRunnable implements Runnable {

    /**
     * Entries are only ever added, so marked activities stay here for the life of the process.
     */
    private static HashMap<Integer, String> finishedActivities = new HashMap<>();

    public static void markFinished(Activity activity) {
        int key = System.identityHashCode(activity);
        finishedActivities.put(key, "finish");
    }

    private int activityHash;

    public ActivityRunnable(Context context) {
        if (context instanceof Activity) {
            // Any other context leaves the hash at its default.
            activityHash = System.identityHashCode(context);
        }
    }

    @Override
    public void run() {
        if (isFinished(activityHash)) {
            return;
        }
        execute();
    }

    private static boolean isFinished(int key) {
        return "finish".equals(finishedActivities.get(key));
    }

    public abstract void execute();

}
