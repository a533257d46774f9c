package unnamed;

import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;

/**
 * Hears the upload progress of one chat row, from 0 to 1.
 */
public interface ModelEventListener {
    void onEvent(WaRobotChatModel model, double progress);
}
