/*
 * Holds the models behind a WaRecycleView and maps adapter positions onto them, shifting every
 * model position by the view's header count. Each mutator changes the list first and then sends
 * the matching fine-grained notify call, so only the changed rows are redrawn. Row views and
 * binding are delegated back to the owning WaRecycleView.
 */
package cn.fenbedex.lib.ui.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of a WaRecycleView, and the list of its models; each change is shown at once.
 */
public class WaRecycleAdapter<T> extends RecyclerView.Adapter<WaRecycleView.MHolder> {

    private final WaRecycleView<T> view;
    private final List<T> models = new ArrayList<>();

    WaRecycleAdapter(WaRecycleView<T> view) {
        this.view = view;
    }

    public void add(T model) {
        models.add(model);
        // The new model sits last, after any header: with a header and 3 models after the add,
        // position 1 + 3 - 1 = 3 is notified.
        notifyItemInserted(view.headerCount() + models.size() - 1);
    }

    public void addAll(List<T> list) {
        addAll(models.size(), list);
    }

    public void addAll(int index, List<T> list) {
        models.addAll(index, list);
        // Reported positions are list indices plus the header offset, so the header row is never
        // part of the range.
        notifyItemRangeInserted(view.headerCount() + index, list.size());
    }

    public void clear() {
        // The count is taken before clearing because the removed range must cover the old size.
        int count = models.size();
        models.clear();
        notifyItemRangeRemoved(view.headerCount(), count);
    }

    public T get(int index) {
        return models.get(index);
    }

    public int size() {
        return models.size();
    }

    public int indexOf(T model) {
        return models.indexOf(model);
    }

    @Override
    public int getItemCount() {
        return view.headerCount() + models.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < view.headerCount()) {
            return WaRecycleView.HEADER_TYPE;
        }
        // Model rows get their type from the view, counted from 0 at the first model.
        return view.getViewType(position - view.headerCount());
    }

    @Override
    public WaRecycleView.MHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == WaRecycleView.HEADER_TYPE) {
            // Every header holder wraps the same single header view.
            return new WaRecycleView.MHolder(view.mHeaderView);
        }
        return new WaRecycleView.MHolder(view.getItemView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(WaRecycleView.MHolder holder, int position) {
        // The header row has nothing to bind.
        if (position >= view.headerCount()) {
            view.bind(holder, models.get(position - view.headerCount()));
        }
    }
}
