package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A screen's page area (the main screen's and the floating chat's): AppController pushes pages
 * here while that screen is in front.
 */
public class FeatureView extends PageStackLayout {

    public FeatureView(Context context) {
        // Pages are pushed here only while an activity has it attached to AppController.
        super(context);
    }

    public void bind(View view, FeatureData featureData) {
        // Pushed like any other page, with a null PageCallback.
        push(view, null);
    }

    /** True while a page is shown over the chat. */
    public boolean isFeatureEnabled() {
        return getChildCount() > 0;
    }

    /** Closes the page of the given class and those above it, back to the chat. */
    public void show(Class pageClass) {
        popToClass(pageClass);
    }
}
