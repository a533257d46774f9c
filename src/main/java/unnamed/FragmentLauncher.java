/*
 * A lazily created singleton that ties a ResultCallback to an activity through a headless
 * ResultFragment found under a fixed tag. If the activity is finishing, the callback gets onAbort
 * at once. Otherwise the callback is added to the listeners of the fragment already under that
 * tag, or a new fragment carrying it is added.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

public class FragmentLauncher {

    public static FragmentLauncher getInstance() {
        return SingletonHolder.instance;
    }

    private FragmentLauncher() {
    }

    public void attachCallback(Activity activity, Callbacks.ResultCallback callback) {
        if (activity.isFinishing()) {
            callback.onAbort();
        } else {
            FragmentManager manager = activity.getFragmentManager();
            Fragment existingFragment = manager.findFragmentByTag("cn.fenbedex.talkmoment");
            // Reuses the tagged fragment only if it is a ResultFragment. For any other result,
            // including null, a new fragment is created and added.
            if (existingFragment instanceof ResultFragment) {
                ((ResultFragment) existingFragment).addListener(callback);
            } else {
                ResultFragment fragment = new ResultFragment();
                fragment.addListener(callback);
                // commitAllowingStateLoss lets the add run even after the activity has saved its
                // state. The fragment may then be missing after a restore.
                manager.beginTransaction().add(fragment, "cn.fenbedex.talkmoment").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Holder idiom: the JVM initializes the instance once, on the first call to getInstance.
     */
    private static final class SingletonHolder {
        private final static FragmentLauncher instance = new FragmentLauncher();
    }
}
