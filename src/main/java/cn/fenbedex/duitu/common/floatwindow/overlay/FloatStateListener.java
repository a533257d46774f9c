package cn.fenbedex.duitu.common.floatwindow.overlay;

/**
 * Callback for the floating window opening and closing.
 */
public interface FloatStateListener {
    void onOpen();
    void onClose();
}
