package cn.fenbedex.duitu.float_chat;

import android.os.Bundle;

import cn.fenbedex.duitu.PageActivity;

import unnamed.FloatWindowController;

/**
 * The floating chat, opened from the floating card over WeChat or QQ; its pages show in the
 * floating chat's feature view.
 */
public class WaFloatActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatChatView chatView = new FloatChatView(this);
        // Pages go into the chat's feature view, so they open inside the floating chat.
        showPages(chatView, chatView.getFeatureView());
    }

    public FloatWindowController getFloatController() {
        return FloatWindowController.getInstance();
    }
}
