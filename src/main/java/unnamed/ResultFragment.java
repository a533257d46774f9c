/*
 * Relays the fragment's lifecycle to ResultCallback listeners: onStart sends onSuccess, onStop
 * sends onFailure and onDestroy sends onAbort. Flags keep the latest state, so a listener added
 * late is told at once. Destroyed wins over started, and started wins over stopped.
 */
package unnamed;

import android.app.Fragment;

import java.util.ArrayList;

public class ResultFragment extends Fragment
{

    private boolean stopped = false;
    private boolean started = false;
    private boolean destroyed = false;

    private ArrayList<Callbacks.ResultCallback> listeners = new ArrayList<>();
    public void addListener(Callbacks.ResultCallback cb) {
        // Duplicates are ignored, so each listener gets one call per event.
        if (listeners.contains(cb)) return;
        listeners.add(cb);
        if (destroyed) {
            cb.onAbort();
        } else if (started) {
            cb.onSuccess();
        } else if (stopped) {
            cb.onFailure();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        for (Callbacks.ResultCallback cb : listeners) {
            cb.onSuccess();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        stopped = true;
        for (Callbacks.ResultCallback cb : listeners) {
            cb.onFailure();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        for (Callbacks.ResultCallback cb : listeners) {
            cb.onAbort();
        }
    }
}
