package cn.fenbedex.duitu.float_chat;

import android.content.Context;
import android.view.View;

import cn.fenbedex.lib.utils.BaseView;
import cn.fenbedex.lib.utils.StatusBarUtil;

import unnamed.ChatPanelView;
import unnamed.FeatureContainer;
import unnamed.FeatureData;
import unnamed.FeatureView;

/**
 * Floating chat screen: a chat panel with a feature view on top, which carries out the feature
 * container calls.
 */
public class FloatChatView extends BaseView implements FeatureContainer {

    private FeatureView featureView;

    public FloatChatView(Context context) {
        // The second argument follows whether the device is KitKat or later.
        super(context, StatusBarUtil.isKitKatOrLater());

        addView(new ChatPanelView(context));
        featureView = new FeatureView(context);
        addView(featureView);
    }




    @Override
    public void bindFeature(View view, FeatureData featureData) {
        featureView.bind(view, featureData);
    }

    @Override
    public boolean isFeatureEnabled() {
        return featureView.isFeatureEnabled();
    }

    @Override
    public FeatureView getFeatureView() {
        return featureView;
    }

    @Override
    public void onViewAttached(View view) {

    }

    /**
     * Never intercepts touches, so they reach the child views.
     */
    @Override
    public boolean isInterceptingTouch() {
        return false;
    }

    @Override
    public void onDetach() {

    }
}
