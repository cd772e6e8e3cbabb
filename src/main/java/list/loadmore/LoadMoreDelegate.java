/*
 * Supplies the layout resource for the list's load-more footer; all four state callbacks are
 * empty, so a state change never alters the footer view.
 */
package list.loadmore;

import android.view.View;

import com.dorvolor.im.R;

import app.adapter.LoadMoreView;

public final class LoadMoreDelegate extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_list_load_more_layout;
    }

    @Override
    public void showLoading(View container) {

    }

    @Override
    public void showNoMore(View container) {

    }

    @Override
    public void showFailed(View container) {

    }

    @Override
    public void showComplete(View container) {

    }
}
