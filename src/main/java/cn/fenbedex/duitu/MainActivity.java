package cn.fenbedex.duitu;

import android.os.Bundle;

import cn.fenbedex.duitu.chat.ui.NavButtonsView;
import cn.fenbedex.duitu.chat.ui.RobotChatView;

import unnamed.FeatureView;

/**
 * The app's start: the robot chat with the nav buttons over it, at the bottom of the page stack.
 */
public class MainActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureView root = new FeatureView(this);
        RobotChatView chatView = new RobotChatView(this, 0);
        chatView.hideButtons();
        root.addView(chatView);
        root.addView(new NavButtonsView(this));
        // root is both the content view and the page stack, so pages pushed by AppController land
        // over the chat in the same view.
        showPages(root, root);
    }
}
