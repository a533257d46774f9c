/*
 * An abstract ViewPager that owns a WaViewPagerAdapter and reuses page views: instantiateItem
 * takes a cached view of the page's type or asks createItem for one, binds the model and adds it,
 * and destroyItem removes the view and caches it under the type recorded in itemTypes. Subclasses
 * steer this through getItemType, bindItem, isItemStale and the page width.
 */
package cn.fenbedex.lib.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class WaViewPager<E> extends ViewPager {


    WaViewPagerAdapter<E> adapter;
    float pageWidth = 1f;
    AttachListener attachedListener;
    HashMap<Object, Integer> itemTypes = new HashMap<>();
    /**
     * Holds at most one spare view per type; caching a second view of the same type replaces the
     * first.
     */
    HashMap<Integer, WaBaseViewPagerItem> recycledItems = new HashMap<>();

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    @Override
    public WaViewPagerAdapter<E> getAdapter() {
        return adapter;
    }

    public void setChildAttachListener(AttachListener attachedListener) {
        this.attachedListener = attachedListener;
    }

    protected int getItemType(int position) {
        return 0;
    }

    /**
     * 创建新的view, 必须是WaBaseViewPagerItem的一个子类
     *
     * @param context 视图上下文
     * @param type    视图类型
     */
    protected abstract WaBaseViewPagerItem<E> createItem(Context context, int type);

    protected void bindItem(WaBaseViewPagerItem<E> item, E model) {

    }

    protected boolean isItemStale(Object item) {
        return false;
    }

    protected WaViewPager(Context context) {
        super(context);
        adapter = new WaViewPagerAdapter<E>() {


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int type = getItemType(position);
                //获察看有没有已存放的缓存
                WaBaseViewPagerItem<E> item = recycledItems.remove(type);
                if (item == null) {
                    //没有则创建新的
                    item = createItem(getContext(), type);
                }
                E model = adapter.get(position);
                // The listener is set before addView so that onAttachedToWindow, fired when the
                // view joins an attached container, already sees it.
                item.setAttachedListener(attachedListener);
                // Runs before setModel, so subclass setup is in place when onModelChanged fires; a
                // recycled view that already holds this same model gets no onModelChanged call.
                bindItem(item, model);
                //为view 绑定数据
                item.setModel(model);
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
                Integer type = itemTypes.remove(object);
                if (type != null) {
                    //将此view 放入缓存
                    recycledItems.put(type, (WaBaseViewPagerItem<E>) object);
                }
            }


            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager destroy and re-create this page after
                // notifyDataSetChanged; otherwise the default keeps it.
                if (isItemStale(object)) {
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }


            @Override
            public float getPageWidth(int position) {
                // A fraction of the pager's width; 0.8 lets a fifth of the next page show.
                return pageWidth;
            }

        };
    }

}
