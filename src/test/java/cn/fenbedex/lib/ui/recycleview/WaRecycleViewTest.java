/*
 * Checks how WaRecycleView's adapter offsets data positions by one header row. Adapter positions
 * are the data index plus one, insert and remove notifications are shifted past the header, and
 * getViewType is asked only for non-header positions, with the data index.
 */
package cn.fenbedex.lib.ui.recycleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaRecycleViewTest {

    static class Row extends WaBaseRecycleItem<String> {
        Row(Context context) {
            super(context);
        }

        @Override
        protected void onModelChanged(String model) {
        }
    }

    @Test
    public void headerTakesPositionZeroAndChangesAreNotifiedPastIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> typeAsked = new ArrayList<>();
        WaRecycleView<String> list = new WaRecycleView<String>(activity) {
            @Override
            protected WaBaseRecycleItem<String> getItemView(ViewGroup parent, int viewType) {
                return new Row(parent.getContext());
            }

            @Override
            protected int getViewType(int position) {
                typeAsked.add(position);
                // View type is the string's length, so bb maps to 2 and ccc to 3.
                return mAdapter.get(position).length();
            }
        };
        View header = new View(activity);
        list.setHeaderView(header);
        final List<String> events = new ArrayList<>();
        WaRecycleAdapter<String> adapter = list.getAdapter();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("+" + start + "x" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("-" + start + "x" + count);
            }
        });

        adapter.add("a");
        adapter.addAll(Arrays.asList("bb", "ccc"));
        adapter.addAll(0, Arrays.asList("z"));
        // Trace: a at data 0 notifies +1x1, two items at data 1 give +2x2, and z at data 0 gives
        // +1x1; the data is now z, a, bb, ccc.
        assertEquals(Arrays.asList("+1x1", "+2x2", "+1x1"), events);
        assertEquals(4, adapter.size());
        // Item count is the four data rows plus the header.
        assertEquals(5, adapter.getItemCount());
        assertEquals(2, adapter.indexOf("bb"));
        assertEquals(WaRecycleView.HEADER_TYPE, adapter.getItemViewType(0));
        // Position 4 is data index 3, ccc, length 3; getViewType saw index 3 and was not asked for
        // the header at 0.
        assertEquals(3, adapter.getItemViewType(4));
        assertEquals(Arrays.asList(3), typeAsked);

        WaRecycleView.MHolder holder = adapter.onCreateViewHolder(list, 2);
        // Adapter position 3 binds data index 2, which is bb.
        adapter.onBindViewHolder(holder, 3);
        assertEquals("bb", holder.<Row>getItem().mModel);
        // HEADER_TYPE yields a holder wrapping the very header view that was set.
        assertSame(header, adapter.onCreateViewHolder(list, WaRecycleView.HEADER_TYPE).itemView);

        adapter.clear();
        // clear removes the four data rows starting at position 1, leaving only the header.
        assertEquals("-1x4", events.get(3));
        assertEquals(1, adapter.getItemCount());
    }
}
