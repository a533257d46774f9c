package cn.fenbedex.duitu.common.floatwindow.overlay;

/**
 * Notified when a floating view is dismissed.
 */
interface DismissListener {
    void onDismiss();
}
