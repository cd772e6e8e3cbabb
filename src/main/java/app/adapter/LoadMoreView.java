package app.adapter;

import android.view.View;

import androidx.annotation.LayoutRes;

/**
 * 上拉加载更多视图
 */
public abstract class LoadMoreView {
    /**
     * 1 ready, 2 loading and 3 failed, as MultiTypeAdapter sets them; 4 complete. Other values leave
     * the footer view untouched.
     */
    public int state = 1;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void showComplete(View itemView);

    public abstract void showNoMore(View itemView);

    public abstract void showFailed(View itemView);

    public abstract void showLoading(View itemView);

    /**
     * Maps each state to one show method; ready shows loading too, since reaching the footer starts
     * a load.
     */
    public void showState(ItemHolder holder) {
        switch (state) {
            case 1:
            case 2:
                showLoading(holder.itemView);
                break;
            case 3:
                showFailed(holder.itemView);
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
