package unnamed;

/**
 * Per-page hooks: onPushed and onRemoved as the page enters and leaves the stack; hasBackAction
 * decides whether pop calls onBackAction.
 */
public interface PageCallback {
    void onPushed();
    void onRemoved();
    boolean hasBackAction();
    void onBackAction();
}
