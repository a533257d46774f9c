package cn.fenbedex.lib.ui.recycleview;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.fenbedex.lib.ui.viewpager.WaBaseViewPagerItem;

/**
 * A row view of a WaRecycleView: the same model binding and item click as a pager's page view.
 */
public abstract class WaBaseRecycleItem<T> extends WaBaseViewPagerItem<T> {

    /**
     * Only a Context constructor, so rows are made in code by getItemView.
     */
    public WaBaseRecycleItem(@NonNull Context context) {
        super(context);
    }
}
