/*
 * Base RecyclerView holder that binds one item and forwards row events to an optional listener.
 * createItemHolder sets the adapter and the binding's listener after construction, so both are
 * null inside the constructor. The adapter never sets them for footer holders.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 列表项ViewHolder基类
 */
public abstract class ItemHolder<T> extends RecyclerView.ViewHolder {
    public MultiTypeAdapter adapter;
    public ItemEventListener<T> listener;

    public ItemHolder(@androidx.annotation.NonNull View itemView) {
        super(itemView);
    }


    public abstract void bind(T data, int position);

    /**
     * By default this ignores payload binds, so rows given payloads stay unchanged unless a
     * subclass overrides it.
     */
    public void bindWithPayloads(T data, int position, List<Object> payloads) {

    }

    public Context getContext2() {
        return itemView.getContext();
    }

    public MultiTypeAdapter getLayoutId2() {
        return adapter;
    }

    public Resources getResources2() {
        return getContext2().getResources();
    }

    public void onItemClick(View view, int position, T data) {
        dispatchEvent(view, position, data, false);
    }

    /**
     * The flag is passed on as the listener's longClick argument; without a listener nothing
     * happens.
     */
    public void dispatchEvent(View view, int position, T data, boolean forceDispatch) {
        if (listener != null) {
            listener.onItemEvent(view, position, data, forceDispatch);
        }
    }

    public void setAdapter2(MultiTypeAdapter adapter2) {
        adapter = adapter2;
    }

    public void setListener(ItemEventListener<T> listener) {
        this.listener = listener;
    }

}
