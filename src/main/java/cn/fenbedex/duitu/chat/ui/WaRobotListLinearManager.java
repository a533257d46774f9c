/*
 * Linear layout manager for the robot chat list. Its smooth scroll uses a set speed, aligns the
 * target to the bottom edge and, when the scroll stops, reports the requested position to an
 * optional listener given in the constructor.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class WaRobotListLinearManager extends LinearLayoutManager {

    private Context context;
    private OnPositionReachedListener listener;

    interface OnPositionReachedListener {
        void onTargetReached(int position);
    }

    public WaRobotListLinearManager(Context context, OnPositionReachedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        final LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel. Example: at 480 dpi this gives about 0.52 ms, so
                        // 1000px takes about 520 ms.
                        return 250f / displayMetrics.densityDpi;
                    }

                    @Override
                    protected void onStop() {
                        super.onStop();
                        if (listener == null) {
                            return;
                        }
                        listener.onTargetReached(position);
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        // Aligns the target item's bottom with the list's bottom edge.
                        return LinearSmoothScroller.SNAP_TO_END;
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
