/*
 * Declares a listener with three outcomes (success, failure and abort), nested inside a holder
 * interface.
 */
package unnamed;

public interface Callbacks {

    interface ResultCallback {
        void onSuccess();
        void onFailure();
        void onAbort();
    }
}
