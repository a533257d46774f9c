package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import cn.fenbedex.duitu.chat.ui.RobotChatView;

/**
 * The floating chat's panel: the robot chat of chat type 1.
 */
public class ChatPanelView extends FrameLayout {

    public ChatPanelView(Context context) {
        super(context);
        // The chat view is the panel's only child.
        addView(new RobotChatView(context, 1));
    }
}
