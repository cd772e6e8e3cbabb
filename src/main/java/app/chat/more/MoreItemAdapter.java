/*
 * Delegate that draws MoreItem entries in the chat more panel. It supplies the item layout, builds
 * one holder per inflated view and claims items through a matcher that always answers true. Each
 * holder sizes its cell once, when it is created. bind then fills in the icon and name and
 * installs a click listener that runs the item's callback at most once per 500 ms. Items with a
 * null callback are still clickable but do nothing.
 */
package app.chat.more;

import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.lib.util.DensityUtils;
import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.im.core.base.util.config.ScreenUtils;

import com.dorvolor.im.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MoreItemAdapter extends ItemDelegate<MoreItem, MoreItemAdapter.MoreItemViewHolder> {
    @Override
    public int getLayoutId2() {
        return R.layout.item_chat_more;
    }

    @NotNull
    @Override
    public MoreItemViewHolder createView(@NotNull View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return new MoreItemViewHolder(view);
    }

    @NotNull
    @Override
    public ItemMatcher<MoreItem> getMatcher() {
        // A shared stateless matcher that accepts every MoreItem at every position.
        return AlwaysTrueFilter.INSTANCE;
    }

    private static final class AlwaysTrueFilter<MODEL> implements ItemMatcher<MoreItem> {

        static final AlwaysTrueFilter<?> INSTANCE = new AlwaysTrueFilter<>();

        private AlwaysTrueFilter() {
        }

        @Override
        public final boolean matches(int position, MoreItem item) {
            return true;
        }
    }

    public final class MoreItemViewHolder extends DelegateHolder<MoreItem> {

        public MoreItemViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "view");
            View rootView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(rootView, "itemView");
            // Width is a quarter of the window width minus 10, using integer division. For
            // example, a window width of 1080 gives 1080 / 4 - 10 = 260.
            rootView.getLayoutParams().width = DensityUtils.getWindowWidth() / 4 - 10;
            rootView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(rootView, "itemView");
            // Height is the screen height divided by 2.5, truncated to an int. For example, 2400
            // gives 960.
            rootView.getLayoutParams().height = (int) (ScreenUtils.Companion.getScreenHeight(this.getContext2()) / 2.5);
        }

        @Override
        public void bind(@NotNull final MoreItem data, int position) {
            Intrinsics.checkNotNullParameter(data, "data");
            View rootView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(rootView, "itemView");
            ((AppCompatImageView) rootView.findViewById(ViewIds.moreIcon)).setImageResource(data.getIconRes());
            rootView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(rootView, "itemView");
            AppCompatTextView nameView = (AppCompatTextView) rootView.findViewById(ViewIds.moreName);
            Intrinsics.checkNotNullExpressionValue(nameView, "itemView.moreName");
            nameView.setText(data.getName());
            rootView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(rootView, "itemView");
            // 500ms 内的重复点击被忽略
            rootView.setOnClickListener(new View.OnClickListener() {
                // Starts at 0, so a first click passes whenever elapsedRealtime exceeds 500. A new
                // listener is set on every bind, so rebinding resets this state.
                private long lastClickTime;

                @Override
                public void onClick(@NotNull View v) {
                    Intrinsics.checkNotNullParameter(v, "v");
                    if (500L == 0L) {
                        Function0<Unit> onClick = data.getOnClick();
                        if (onClick != null) {
                            onClick.invoke();
                        }

                    } else {
                        long elapsed = SystemClock.elapsedRealtime() - this.lastClickTime;
                        // Example: clicks at 1000 and 1300 ms. The second click is dropped because
                        // 300 < 500, the stored time stays 1000, and a click at 1550 runs again.
                        if (elapsed >= 500L) {
                            Function0<Unit> onClick = data.getOnClick();
                            if (onClick != null) {
                                onClick.invoke();
                            }

                            // The time is recorded only when the callback ran, and it is read
                            // after the callback returns. Ignored taps therefore do not extend the
                            // window, and the 500 ms counts from the end of the callback.
                            this.lastClickTime = SystemClock.elapsedRealtime();
                        }
                    }
                }
            });
        }
    }
}
