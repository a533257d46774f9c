package unnamed;

import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;

/**
 * Keeps a row's upload progress and state, and passes each event on to the row view shown for it,
 * if any. A negative progress reports a failed upload.
 */
public class UploadProgressProxy implements ModelEventListener {

    private final WaRobotChatModel model;
    private ProgressListener listener;

    public UploadProgressProxy(WaRobotChatModel model) {
        this.model = model;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(WaRobotChatModel model, double progress) {
        // The stored row's upload is updated, while the listener gets the model passed in.
        UploadImageModel upload = this.model.mUploadImageModel;
        if (upload != null) {
            // A failure keeps the last progress. Progress of 1 or more is done, so 0.4 is
            // uploading and 1.0 is done.
            if (progress < 0) {
                upload.state = UploadImageModel.STATE_FAILED;
            } else {
                upload.progress = progress;
                upload.state = progress >= 1 ? UploadImageModel.STATE_DONE : UploadImageModel.STATE_UPLOADING;
            }
        }
        // State is kept even when no view is bound, so a row bound later shows where its upload
        // stands.
        if (listener == null) {
            return;
        }
        if (progress < 0) {
            listener.onErr(model);
        } else {
            listener.onEvent(model, progress);
        }
    }
}
