/*
 * A clickable frame view for one pager page that holds a model, redraws through onModelChanged
 * when given a different non-null model, and forwards clicks and window attach and detach, each
 * with the current model, to optional listeners.
 */
package cn.fenbedex.lib.ui.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.lib.ui.recycleview.WaRecycleView;
import cn.fenbedex.lib.utils.ClickUtils;
import cn.fenbedex.lib.utils.WaINoProGuard;

// ViewPager 中的子项视图，模型变化时回调 onModelChanged
public abstract class WaBaseViewPagerItem<T> extends FrameLayout
        implements View.OnClickListener, View.OnLongClickListener, WaINoProGuard {
    public T mModel;
    private WaRecycleView.OnItemClickListener mItemClickListener;

    private AttachListener mAttachedListener;

    public WaBaseViewPagerItem(@NonNull Context context) {
        super(context);

        // Registering itself for both events makes the view clickable, so taps reach onClick and
        // long presses reach onLongClick.
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    public void setModel(T model) {

        // The same reference gets no callback, so a model changed in place is not redrawn by
        // passing it again.
        if (mModel == model) {
            return;
        }

        mModel = model;

        // A null model is stored, but onModelChanged is not called for it.
        if (mModel == null) {
            return;
        }
        onModelChanged(mModel);
    }

    protected abstract void onModelChanged(T model);

    public void setOnItemClickListener(WaRecycleView.OnItemClickListener listener) {

        mItemClickListener = listener;
    }

    public void setAttachedListener(AttachListener listener) {
        mAttachedListener = listener;
    }

    @Override
    public void onClick(View v) {

        // A tap that isFastClick reports as too quick is dropped without reaching the listener.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(mModel, v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mAttachedListener != null) {
            mAttachedListener.onAttached(mModel);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAttachedListener != null) {
            mAttachedListener.onDetached(mModel);
        }
    }

}
