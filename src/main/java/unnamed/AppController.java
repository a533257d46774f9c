/*
 * Keeps, as a process-wide singleton, two parallel lists: the activities that attached a page
 * stack and their stacks. The newest attach is last and is current; push, popView, closeAll and
 * getFeatureView act on its stack, while hideKeyboard and showToast use its activity. Detaching an
 * activity drops its stack, so control falls back to the one attached before it. A main-looper
 * Handler lets callers on any thread post work to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The pages of the screen in front: each activity that shows pages attaches its PageStackLayout
 * here, and the newest one attached takes the pages pushed.
 */
public class AppController {

    private static final AppController INSTANCE = new AppController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Entry i of stacks belongs to entry i of activities, so every add and remove touches both
     * lists.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();
    private final ArrayList<PageStackLayout> stacks = new ArrayList<>();

    public static AppController getInstance() {
        return INSTANCE;
    }

    /**
     * Makes stack, shown by activity, the one that pages are pushed onto; a FeatureView stack is
     * also the screen's feature view.
     */
    public void attach(Activity activity, PageStackLayout stack) {
        // Dropping any earlier entry keeps each activity listed once and moves a re-attaching one
        // to the end, making it current.
        detach(activity);
        activities.add(activity);
        stacks.add(stack);
    }

    public void detach(Activity activity) {
        int index = activities.indexOf(activity);
        if (index >= 0) {
            activities.remove(index);
            stacks.remove(index);
        }
    }

    private PageStackLayout current() {
        return stacks.isEmpty() ? null : stacks.get(stacks.size() - 1);
    }

    public void push(View view, PageCallback callback) {
        PageStackLayout stack = current();
        if (stack != null) {
            // With no stack attached the page is not shown anywhere.
            stack.push(view, callback);
        }
    }

    /** Closes the top page; false when there is none. */
    public boolean popView() {
        PageStackLayout stack = current();
        return stack != null && stack.pop();
    }

    public void dismiss() {
        // dismiss and goBack both only close the top page of the current stack.
        popView();
    }

    public void prepareBack() {
        hideKeyboard();
    }

    public void goBack() {
        popView();
    }

    public void closeAll() {
        PageStackLayout stack = current();
        if (stack != null) {
            stack.popAll(true);
        }
    }

    public void hideKeyboard() {
        if (activities.isEmpty()) {
            return;
        }
        Activity activity = activities.get(activities.size() - 1);
        // The decor view's window token names the window whose keyboard is hidden, whichever view
        // has focus.
        View focus = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void runOnUiThread(Runnable runnable) {
        // Runs inline on the main thread, keeping order with the caller; from any other thread it
        // is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void showToast(final String text) {
        if (activities.isEmpty()) {
            return;
        }
        // The application context is taken on the calling thread, before the toast is posted.
        final Context context = activities.get(activities.size() - 1).getApplicationContext();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The page area of the screen in front, else null. */
    public FeatureView getFeatureView() {
        PageStackLayout stack = current();
        // Null also when the current stack is a plain PageStackLayout.
        return stack instanceof FeatureView ? (FeatureView) stack : null;
    }
}
