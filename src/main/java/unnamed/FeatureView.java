package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The floating chat's page area: AppController pushes pages here while the floating chat is in
 * front.
 */
public class FeatureView extends PageStackLayout {

    public FeatureView(Context context) {
        super(context);
    }

    public void bind(View view, FeatureData featureData) {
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
