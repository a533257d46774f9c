package unnamed;

/**
 * Per-page hooks; hasBackAction decides whether pop calls onBackAction.
 */
public interface PageCallback {
    void onPushed();
    boolean hasBackAction();
    void onBackAction();
}
