package unnamed;

/**
 * One image upload: the local path, its progress from 0 to 1, and its state.
 */
public class UploadImageModel {

    /**
     * A new model's state is 0, none of these, until it is first set.
     */
    public static final int STATE_DONE = 1;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_FAILED = 3;

    public String path;
    public double progress;
    public int state;

    public UploadImageModel(String path) {
        this.path = path;
    }
}
