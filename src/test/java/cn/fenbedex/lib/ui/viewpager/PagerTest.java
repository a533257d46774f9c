/*
 * Tests WaViewPager and WaRecycleViewPager with String models shown as Page views. Pager records
 * the pages it creates and the models it binds, and marks models stale so that
 * notifyDataSetChanged forces a rebind; RecyclePager attaches a click listener to each page it
 * creates. show attaches a pager to an activity and idles the main looper so layout and posted
 * work run.
 */
package cn.fenbedex.lib.ui.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import cn.fenbedex.lib.ui.recycleview.WaBaseRecycleItem;
import cn.fenbedex.lib.ui.recycleview.WaRecycleView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    static class Page extends WaBaseRecycleItem<String> {
        Page(Context context) {
            super(context);
        }

        @Override
        protected void onModelChanged(String model) {
        }
    }

    static class Pager extends WaViewPager<String> {
        /**
         * Every page built by createItem, used to show that pages are reused rather than built per
         * binding.
         */
        final List<Page> created = new ArrayList<>();
        /**
         * Each model passed to bindItem, in order.
         */
        final List<String> bound = new ArrayList<>();
        /**
         * Models whose pages isItemStale reports as out of date.
         */
        final Set<String> stale = new HashSet<>();

        Pager(Context context) {
            super(context);
            // The pager's own adapter is installed explicitly before any models are added.
            setAdapter(getAdapter());
        }

        @Override
        protected WaBaseViewPagerItem<String> createItem(Context context, int type) {
            Page page = new Page(context);
            created.add(page);
            return page;
        }

        @Override
        protected void bindItem(WaBaseViewPagerItem<String> item, String model) {
            bound.add(model);
        }

        @Override
        protected boolean isItemStale(Object item) {
            // Staleness is decided by the page's current model, so marking b affects whichever
            // page shows b.
            return stale.contains(((Page) item).mModel);
        }
    }

    private static Activity show(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the child page whose model equals model, or null; every child is cast to Page.
     */
    private static Page pageOf(android.view.ViewGroup pager, String model) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            Page page = (Page) pager.getChildAt(i);
            if (model.equals(page.mModel)) return page;
        }
        return null;
    }

    @Test
    public void viewPagerShowsRecyclesAndRecreatesStalePages() {
        final List<String> attached = new ArrayList<>();
        Pager pager = new Pager(Robolectric.buildActivity(Activity.class).get());
        pager.setChildAttachListener(new AttachListener<String>() {
            @Override
            public void onAttached(String model) {
                attached.add(model);
            }

            @Override
            public void onDetached(String model) {
            }
        });
        pager.getAdapter().addAll(Arrays.asList("a", "b", "c", "d"));
        show(pager);
        // After the first layout only a and b are bound, and each page is as wide as the pager.
        assertEquals(Arrays.asList("a", "b"), pager.bound);
        assertTrue(attached.containsAll(Arrays.asList("a", "b")));
        Page first = pageOf(pager, "a");
        assertTrue(pager.getWidth() > 0);
        assertEquals(pager.getWidth(), first.getWidth());

        // Jumping to 3 drops a's page; jumping back binds a again, yet fewer pages exist than
        // bindings, so views are reused.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageOf(pager, "d") != null && pageOf(pager, "a") == null);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.created.size() < pager.bound.size());
        assertTrue(pager.created.contains(pageOf(pager, "a")));

        int bindings = pager.bound.size();
        // Only the stale page b is rebound, one extra binding, and its replacement is again a
        // Page.
        pager.stale.add("b");
        pager.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bindings + 1, pager.bound.size());
        assertEquals("b", pager.bound.get(bindings));
        assertSame(first.getClass(), pageOf(pager, "b").getClass());
    }

    static class RecyclePager extends WaRecycleViewPager<String> {
        final List<Page> created = new ArrayList<>();
        final List<Object> clicked = new ArrayList<>();

        RecyclePager(Context context) {
            super(context);
            setPageWidth(1f);
            setAdapter(getAdapter());
        }

        @Override
        protected WaBaseRecycleItem<String> createItem(Context context, int type) {
            Page page = new Page(context);
            page.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
                @Override
                public void onItemClick(Object model, View view) {
                    clicked.add(model);
                }
            });
            created.add(page);
            return page;
        }
    }

    @Test
    public void recyclePagerRecyclesPagesAndDropsFastClicks() {
        RecyclePager pager = new RecyclePager(Robolectric.buildActivity(Activity.class).get());
        show(pager);
        // With no models the pager has no children.
        assertEquals(0, pager.getChildCount());
        pager.getAdapter().addAll(Arrays.asList("a", "b", "c"));
        shadowOf(Looper.getMainLooper()).idle();
        Page current = (Page) pager.getChildAt(0);
        assertEquals("a", current.mModel);

        // Six moves over three models leave a's page present at index 6 and never create more than
        // four pages.
        for (int i = 1; i <= 6; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pageOf(pager, "a") != null);
        assertTrue(pager.created.size() <= 4);
        assertNotSame(0, pager.created.size());

        // After a second of idle the first click counts and an immediate second one is dropped;
        // another second later a click is accepted, giving two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        current.performClick();
        current.performClick();
        assertEquals(Arrays.asList((Object) "a"), pager.clicked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        current.performClick();
        assertEquals(2, pager.clicked.size());
    }
}
