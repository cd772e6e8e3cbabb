/*
 * Namespace for LoadMoreController, the chained builder returned by LoadMoreHelper.attach. Each
 * setter stores a setting and returns the controller, and nothing takes effect until build().
 */
package app.core.client.widget.adapter.loadmore;

public final class LoadMore {
    private LoadMore() {
    }

    /**
     * Settings of one list's load-more, applied by build().
     */
    public interface LoadMoreController {
        /** How many rows before the end the next page is asked for. */
        LoadMoreController setThreshold(int threshold);

        /** Shows the factory's row at the end of the list while more pages may follow. */
        LoadMoreController setLoadingItemEnabled(boolean enabled);

        LoadMoreController setViewFactory(LoadMoreViewFactory factory);

        void build();
    }
}
