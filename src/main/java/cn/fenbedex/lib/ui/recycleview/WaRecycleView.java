/*
 * Shows models in a vertical RecyclerView whose layout manager and adapter it creates itself.
 * Subclasses supply the row views and, optionally, row types and a hook run before each bind;
 * WaRecycleAdapter calls back into headerCount, getViewType, getItemView and bind. The header view
 * and item click listener live here, and changing either refreshes every row.
 */
package cn.fenbedex.lib.ui.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView over a WaRecycleAdapter of models, each shown by a WaBaseRecycleItem; an optional
 * header view takes position 0, ahead of the models.
 */
public abstract class WaRecycleView<T> extends RecyclerView {

    /**
     * Integer.MIN_VALUE keeps the header's type apart from the types getViewType returns, which
     * default to 0.
     */
    static final int HEADER_TYPE = Integer.MIN_VALUE;

    protected WaRecycleAdapter<T> mAdapter;
    View mHeaderView;
    private OnItemClickListener mItemClickListener;

    public WaRecycleView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new WaRecycleAdapter<>(this);
        setAdapter(mAdapter);
    }

    protected abstract WaBaseRecycleItem<T> getItemView(ViewGroup parent, int viewType);

    protected int getViewType(int position) {
        return 0;
    }

    protected void onBeforeBindModel(T model, MHolder holder) {
    }

    @Override
    public WaRecycleAdapter<T> getAdapter() {
        return mAdapter;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // The whole list is refreshed because adding or removing a header shifts every model's
        // position by one.
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
        // Rebinding all rows hands the new listener to each item view already shown.
        mAdapter.notifyDataSetChanged();
    }

    int headerCount() {
        return mHeaderView == null ? 0 : 1;
    }

    void bind(MHolder holder, T model) {
        // The hook runs before the model is set, so a subclass can prepare the holder first.
        onBeforeBindModel(model, holder);
        WaBaseRecycleItem<T> item = holder.getItem();
        item.setOnItemClickListener(mItemClickListener);
        item.setModel(model);
    }

    public interface OnItemClickListener {
        void onItemClick(Object model, View view);
    }

    public static class MHolder extends RecyclerView.ViewHolder {

        MHolder(View itemView) {
            super(itemView);
        }

        public <I extends WaBaseRecycleItem> I getItem() {
            // Unchecked cast: the caller picks the item type, and a mismatch fails with
            // ClassCastException where the result is used.
            return (I) itemView;
        }
    }
}
