package cn.fenbedex.duitu.common.floatwindow.overlay;

/**
 * Events of a floating view: visibility, position changes, taps and drag start and end.
 */
public interface FloatViewListener {
    void onShow();
    void onMove(int x, int y);
    void onHide();
    void onClick();
    void onDrag();
    void onRelease();
}
