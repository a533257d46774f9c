package cn.fenbedex.duitu.float_chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.fenbedex.duitu.chat.ui.RobotCallbackManager;
import cn.fenbedex.lib.utils.ActivityRunnable;

import unnamed.AppController;
import unnamed.FloatWindowController;

/**
 * The floating chat, opened from the floating card over WeChat or QQ.
 */
public class WaFloatActivity extends Activity {

    private FloatChatView chatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatView = new FloatChatView(this);
        setContentView(chatView);
        AppController.getInstance().attach(this, chatView.getFeatureView());
    }

    public FloatWindowController getFloatController() {
        return FloatWindowController.getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RobotCallbackManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!chatView.getFeatureView().pop()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RobotCallbackManager.getInstance().unregister(this);
        ActivityRunnable.markFinished(this);
        AppController.getInstance().detach(this);
    }
}
