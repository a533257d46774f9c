/*
 * Keeps a stack of pages, each a SlidingPageView wrapping a pushed view, with an optional
 * PageCallback. push wraps the view, fires onPushed, and records the page in both the list and the
 * map before adding it on top. removePage is the only path that drops a page. It fires onRemoved
 * and clears both structures. A page leaves when its pager settles idle at position 0, the shadow
 * page, after a swipe or pop, or through popToIndex, popToClass or popAll.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageStackLayout extends FrameLayout {

    /**
     * When true, touch is blocked while less than a fifth of the content is on screen.
     */
    private boolean minGapTouch = false;

    /**
     * Pages in push order; the last entry is the top page that pop acts on.
     */
    private ArrayList<SlidingPageView> pages = new ArrayList<>();
    /**
     * Keyed by the SlidingPageView, not the pushed content view; values may be null.
     */
    private Map<View, PageCallback> callbacks = new HashMap<>();

    public PageStackLayout(@NonNull Context context) {
        super(context);
    }

    public void push(final View view, PageCallback callback) {
        final SlidingPageView page = new SlidingPageView(getContext(), view);
        page.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Last position reported by the pager; -1 until the first scroll or selection event.
            public int currentPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                if (position == 0 && positionOffset < 0.2) {
                    // Fades the shadow over the first fifth of the swipe: offset 0.1 gives alpha
                    // 0.5, and from 0.2 on it is 1.
                    page.setShadowAlpha(positionOffset * 5f);
                    if (minGapTouch) {
                        page.setSwipeable(false, false);
                    }
                } else {
                    if (minGapTouch) {
                        page.setSwipeable(true, false);
                    }
                    page.setShadowAlpha(1f);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling idle on page 0 means the content has slid fully off, so the page is
                // removed.
                if (currentPosition == 0 && state == ViewPager.SCROLL_STATE_IDLE) {
                    removePage(page);
                }
            }
        });
        if (callback != null) {
            callback.onPushed();
        }
        pages.add(page);
        callbacks.put(page, callback);
        addView(page);
    }

    public void setEnableMinGapTouch(boolean enableMinGapTouch) {
        this.minGapTouch = enableMinGapTouch;
    }

    private void removePage(SlidingPageView view) {
        // Skips pages already removed, so onRemoved fires at most once per page.
        if (indexOfChild(view) == -1) return;
        PageCallback cb = callbacks.remove(view);
        if (cb != null) {
            cb.onRemoved();
        }
        removeView(view);
        pages.remove(view);
    }

    public boolean pop() {
        if (pages == null || pages.isEmpty()) {
            return false;
        } else {
            SlidingPageView lastPage = pages.get(pages.size() - 1);
            PageCallback cb = callbacks.get(lastPage);
            // A callback that claims the back action consumes pop without moving the page.
            // Otherwise the page slides to position 0 and is removed once the scroll goes idle.
            if (cb != null && cb.hasBackAction()) {
                cb.onBackAction();
                return true;
            } else {
                lastPage.setPage(0);
                return true;
            }
        }
    }

    public boolean popToIndex(int index) {
        if (index >= 0 && index <= pages.size() - 1) {
            // Iterates a copy because removePage shrinks this.pages during the loop.
            ArrayList<SlidingPageView> pages = new ArrayList<>(this.pages);
            // Removes from the top down to and including index: with 4 pages and index 1, pages 3,
            // 2 and 1 go.
            for (int i = pages.size() - 1; i >= index; i--) {
                removePage(pages.get(i));
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean popToClass(Class cls) {
        int find = -1;
        ArrayList<SlidingPageView> pages = new ArrayList<>(this.pages);
        for (int i = 0; i < pages.size(); i++) {
            SlidingPageView view = pages.get(i);
            // Picks the lowest page whose content is an instance of cls, subclasses included.
            if (cls.isInstance(view.getContentView())) {
                find = i;
                break;
            }
        }
        if (find == -1) return false;
        // A match at 0 clears the whole stack, including that page.
        if (find == 0) {
            return popAll(true);
        } else {
            return popToIndex(find);
        }
    }

    public boolean popAll(boolean animated) {
        // Removes every page at once, bottom first, each getting onRemoved; returns true even when
        // empty.
        ArrayList<SlidingPageView> views = new ArrayList<>(this.pages);
        for (int i = 0; i < views.size(); ++i) {
            removePage(views.get(i));
        }
        return true;
    }

}
