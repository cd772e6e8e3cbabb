/*
 * Holder for the load-more footer. Binding does nothing, because the adapter routes footer rows to
 * LoadMoreView.showState instead.
 */
package app.adapter;

import android.view.View;

import java.util.List;

/**
 * 加载更多视图的Holder，不绑定数据
 */
public class PlaceholderHolder extends ItemHolder {

    public PlaceholderHolder(@androidx.annotation.NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object data, int position) {

    }

    @Override
    public void bindWithPayloads(Object data, int position, List payloads) {

    }
}
