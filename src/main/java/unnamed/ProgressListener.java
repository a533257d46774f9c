package unnamed;

import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;

/**
 * The row view's side of an upload: its progress, or its failure.
 */
public interface ProgressListener {
    void onEvent(WaRobotChatModel model, double progress);

    void onErr(WaRobotChatModel model);
}
