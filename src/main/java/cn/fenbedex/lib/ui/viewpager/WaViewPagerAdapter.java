/*
 * A PagerAdapter that is also a List backed by an ArrayList: each change made through its own List
 * methods that alters the contents calls notifyDataSetChanged so the pager refreshes, while reads
 * go straight to the list. The page count is the list size and each page object is its own view.
 * Mutations hold a private lock; reads do not.
 */
package cn.fenbedex.lib.ui.viewpager;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import cn.fenbedex.lib.utils.WaINoProGuard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class WaViewPagerAdapter<E> extends PagerAdapter implements WaINoProGuard, java.util.List<E> {

    /**
     * Serializes the mutating methods with each other; reads such as get and size do not take it.
     */
    private final Object mLock = new Object();

    @Override
    public int getCount() {
        return size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches because the pagers here return the page view itself from instantiateItem.
        return view == o;
    }

    private final List<E> mList = new ArrayList<>();

    @Override
    public int size() {
        return this.mList.size();
    }

    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public boolean contains(Object object) {
        return mList.contains(object);
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        return mList.iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return new Object[0];
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] array) {
        return null;
    }

    @Override
    public boolean add(E e) {
        synchronized (mLock) {
            // ArrayList.add always returns true, so each add notifies.
            if (mList.add(e)) {
                notifyDataSetChanged();
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean remove(Object o) {
        synchronized (mLock) {
            // Removes only the first equal element, notifying only when one was found.
            if (mList.remove(o)) {
                notifyDataSetChanged();
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return mList.containsAll(collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends E> collection) {
        synchronized (mLock) {
            // An empty collection changes nothing, so no notification is sent and false is
            // returned.
            if (mList.addAll(collection)) {
                notifyDataSetChanged();
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends E> collection) {
        synchronized (mLock) {
            // An index outside 0..size throws IndexOutOfBoundsException before any notification.
            if (mList.addAll(index, collection)) {
                notifyDataSetChanged();
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        // Removes every element the collection contains, then notifies once at the end rather than
        // per removal.
        Iterator<E> it = mList.iterator();
        boolean contain = false;
        while (it.hasNext()) {
            if (collection.contains(it.next())) {
                synchronized (mLock) {
                    it.remove();
                    contain = true;
                }
            }
        }
        if (contain) {
            notifyDataSetChanged();
        }
        return contain;
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        // Keeps only elements the collection contains; for a list [a, b, c] and collection [b], a
        // and c are removed and one notification follows.
        Iterator<E> it = mList.iterator();
        boolean contain = false;
        while (it.hasNext()) {
            E node = it.next();
            if (!collection.contains(node)) {
                synchronized (mLock) {
                    it.remove();
                    contain = true;
                }
            }
        }
        if (contain) {
            notifyDataSetChanged();
        }
        return contain;
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            // Clearing an already empty list sends no notification.
            if (mList.size() > 0) {
                mList.clear();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public E get(int i) {
        return this.mList.get(i);
    }

    @Override
    public E set(int location, E object) {
        synchronized (mLock) {
            // Notifies even when the new element equals the old one.
            E result = mList.set(location, object);
            notifyDataSetChanged();
            return result;
        }
    }

    @Override
    public void add(int index, E element) {
        synchronized (mLock) {
            mList.add(index, element);
            notifyDataSetChanged();
        }
    }

    @Override
    public E remove(int i) {
        synchronized (mLock) {
            // An index outside the list throws before notifyDataSetChanged runs.
            E result = mList.remove(i);
            notifyDataSetChanged();
            return result;
        }
    }

    @Override
    public int indexOf(Object object) {
        return mList.indexOf(object);
    }

    @Override
    public int lastIndexOf(Object object) {
        return mList.lastIndexOf(object);
    }

    /**
     * Iterators and sublists are views of the backing list; changes made through them do not call
     * notifyDataSetChanged.
     */
    @Override
    public ListIterator<E> listIterator() {
        return mList.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<E> listIterator(int i) {
        return mList.listIterator(i);
    }

    @NonNull
    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return mList.subList(fromIndex, toIndex);
    }
}
