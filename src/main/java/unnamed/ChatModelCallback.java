package unnamed;

import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;

/**
 * Takes the rows that the robot answers with.
 */
public interface ChatModelCallback {
    /**
     * May be called twice for one reply, once for each row.
     */
    void appendModel(WaRobotChatModel model);
}
