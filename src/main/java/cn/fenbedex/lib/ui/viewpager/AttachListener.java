/*
 * Callback pair for a model whose view joins or leaves the window.
 */
package cn.fenbedex.lib.ui.viewpager;

public interface AttachListener<E> {

    void onAttached(E model);

    void onDetached(E model);
}
