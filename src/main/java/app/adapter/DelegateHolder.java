/*
 * Base holder for delegate-created rows; it reads its row's item straight from the owning
 * adapter's list by position.
 */
package app.adapter;

import android.view.View;

/**
 * 由ItemDelegate创建的ItemHolder
 */
public abstract class DelegateHolder<T> extends ItemHolder<T> {
    public DelegateHolder(@androidx.annotation.NonNull View itemView) {
        super(itemView);
    }

    public void onBindPosition(int position) {

    }

    /**
     * Throws NullPointerException until setAdapter2 has run, and the cast to T is unchecked.
     */
    public T getItem2(int position) {
        return (T) getLayoutId2().getItems().get(position);
    }

    public T getItem(int position) {
        return getItem2(position);
    }
}
