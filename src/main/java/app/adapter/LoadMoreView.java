package app.adapter;

import android.view.View;

import androidx.annotation.LayoutRes;

/**
 * 上拉加载更多视图
 */
public abstract class LoadMoreView {
    /**
     * 1 loading, 2 failed, 3 no more, 4 complete. Other values leave the footer view untouched.
     */
    public int state = 1;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void showComplete(View itemView);

    public abstract void showNoMore(View itemView);

    public abstract void showFailed(View itemView);

    public abstract void showLoading(View itemView);

    /**
     * Maps each state to one show method.
     */
    public void showState(ItemHolder holder) {
        switch (state) {
            case 1:
                showLoading(holder.itemView);
                break;
            case 2:
                showFailed(holder.itemView);
                break;
            case 3:
                showNoMore(holder.itemView);
                break;
            case 4:
                showComplete(holder.itemView);
                break;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
