package cn.fenbedex.lib.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.lib.ui.recycleview.WaBaseRecycleItem;

import java.util.HashMap;

/**
 * Pager that reuses page views by type, keeping at most one cached view per type.
 */
public abstract class WaRecycleViewPager<E> extends ViewPager {
    WaViewPagerAdapter<E> adapter;
    float pageWidth = 1f;
    HashMap<Object, Integer> itemTypes = new HashMap<>();
    HashMap<Integer, WaBaseRecycleItem> recycledItems = new HashMap<>();

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    @Override
    public WaViewPagerAdapter<E> getAdapter() {
        return adapter;
    }

    protected int getItemType(int position) {
        return 0;
    }

    /**
     * 创建新的view, 必须是WaBaseRecycleItem的一个子类
     *
     * @param context 视图上下文
     * @param type    视图类型
     */
    protected abstract WaBaseRecycleItem<E> createItem(Context context, int type);

    protected boolean isItemStale(Object item) {
        return false;
    }

    protected WaRecycleViewPager(Context context) {
        super(context);
        // Built in the constructor so the anonymous adapter can reach the pager's createItem,
        // getItemType and caches.
        adapter = new WaViewPagerAdapter<E>() {


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Wraps the position into list range, since getCount reports Integer.MAX_VALUE;
                // with 5 items, position 12 shows item 2. An empty list has no pages to ask for.
                position %= adapter.size();
                int type = getItemType(position);
                //获察看有没有已存放的缓存
                WaBaseRecycleItem<E> item = recycledItems.remove(type);
                if (item == null) {
                    //没有则创建新的
                    item = createItem(getContext(), type);
                }
                //为view 绑定数据
                item.setModel(adapter.get(position));
                // A reused view may still have a parent; it is only added when detached, to avoid
                // adding it twice.
                if (item.getParent() == null) {
                    //添加到容器中
                    container.addView(item);
                }
                itemTypes.put(item, type);
                return item;
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                //从ViewPager 的视图树中移除
                container.removeView((View) object);
                // Only views registered in itemTypes go back to the cache; a later put for the
                // same type replaces the earlier cached view.
                Integer type = itemTypes.remove(object);
                if (type != null) {
                    //将此view 放入缓存
                    recycledItems.put(type, (WaBaseRecycleItem<E>) object);
                }
            }


            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager destroy and re-create this page on
                // notifyDataSetChanged.
                if (isItemStale(object)) {
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }


            @Override
            public float getPageWidth(int position) {
                return pageWidth;
            }

            @Override
            public int getCount() {
                // Reports an effectively endless page count so paging never hits an end; none while
                // the list is empty.
                return size() == 0 ? 0 : Integer.MAX_VALUE;
            }

        };
    }

}
