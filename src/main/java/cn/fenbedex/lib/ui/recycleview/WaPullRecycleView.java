/*
 * Wraps the given WaRecycleView as the only child of a swipe-to-refresh layout.
 */
package cn.fenbedex.lib.ui.recycleview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a WaRecycleView.
 */
public class WaPullRecycleView extends SwipeRefreshLayout {

    public WaPullRecycleView(Context context, WaRecycleView recycleView) {
        super(context);
        addView(recycleView);
    }
}
