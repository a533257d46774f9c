package unnamed;

import android.view.View;

/**
 * A screen with a feature view, where pages are shown over its content.
 */
public interface FeatureContainer {
    /**
     * Shows view as a page over the screen's content.
     */
    void bindFeature(View view, FeatureData featureData);

    boolean isFeatureEnabled();

    FeatureView getFeatureView();

    void onViewAttached(View view);

    boolean isInterceptingTouch();

    void onDetach();
}
