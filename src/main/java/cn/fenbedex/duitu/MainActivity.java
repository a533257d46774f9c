package cn.fenbedex.duitu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.fenbedex.duitu.chat.ui.NavButtonsView;
import cn.fenbedex.duitu.chat.ui.RobotCallbackManager;
import cn.fenbedex.duitu.chat.ui.RobotChatView;
import cn.fenbedex.lib.utils.ActivityRunnable;

import unnamed.AppController;
import unnamed.PageStackLayout;

/**
 * The app's start: the robot chat with the nav buttons over it, at the bottom of the page stack.
 */
public class MainActivity extends Activity {

    private PageStackLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new PageStackLayout(this);
        RobotChatView chatView = new RobotChatView(this, 0);
        chatView.hideButtons();
        root.addView(chatView);
        root.addView(new NavButtonsView(this));
        setContentView(root);
        AppController.getInstance().attach(this, root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RobotCallbackManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!root.pop()) {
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
