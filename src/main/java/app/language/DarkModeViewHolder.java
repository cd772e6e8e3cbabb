package app.language;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;
import app.adapter.DelegateHolder;
import app.ui.ext.ViewExtKt;

import kotlin.jvm.internal.Intrinsics;

import android.os.SystemClock;

/**
 * List row for one dark-mode option. bind writes the option's label into the name text view, shows
 * or hides the status icon depending on whether the option is selected, and installs a new click
 * listener. The listener dispatches each click with the row's current layout position and the item
 * at that position, and it drops repeat clicks that come too soon.
 */
public final class DarkModeViewHolder extends DelegateHolder<DarkModeOption> {
    public DarkModeViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
    }

    @Override
    public void bind(DarkModeOption darkMode, int position) {
        Intrinsics.checkNotNullParameter(darkMode, "darkMode");
        View view = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        // Views are looked up by id on every bind, and the casts throw if the layout has other
        // view types under those ids.
        TextView textView = (AppCompatTextView) view.findViewById(R.id.tvDarkModeName);
        Intrinsics.checkNotNullExpressionValue(textView, "itemView.tvDarkModeName");
        textView.setText(darkMode.getLabel());
        // The icon state is set in both branches, so a row that is bound again never keeps the
        // icon state from an earlier bind.
        if (darkMode.getSelected()) {
            View view2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            AppCompatImageView appCompatImageView = (AppCompatImageView) view2.findViewById(R.id.ivDarkModeStatus);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView, "itemView.ivDarkModeStatus");
            ViewExtKt.setVisible(appCompatImageView);
        } else {
            View view3 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view3, "itemView");
            AppCompatImageView appCompatImageView2 = (AppCompatImageView) view3.findViewById(R.id.ivDarkModeStatus);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView2, "itemView.ivDarkModeStatus");
            ViewExtKt.setGone(appCompatImageView2);
        }
        View view4 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view4, "itemView");
        // A new listener is made on each bind, so its lastClickTime starts again at 0 and the
        // first click after a bind is handled.
        view4.setOnClickListener(new View.OnClickListener() {
            // Clicks arriving within the interval after the last handled one are ignored.
            public long lastClickTime;

            @Override
            public void onClick(View view) {
                Intrinsics.checkNotNullParameter(view, "v");
                long interval = 500;
                if (interval == 0) {
                    DarkModeViewHolder delegateHolder = DarkModeViewHolder.this;
                    int layoutPosition = delegateHolder.getLayoutPosition();
                    DarkModeViewHolder delegateHolder2 = DarkModeViewHolder.this;
                    delegateHolder.dispatchEvent(view, layoutPosition, delegateHolder2.getItem(delegateHolder2.getLayoutPosition()), false);
                } else if (!(SystemClock.elapsedRealtime() - this.lastClickTime < interval)) {
                    DarkModeViewHolder delegateHolder3 = DarkModeViewHolder.this;
                    int layoutPosition2 = delegateHolder3.getLayoutPosition();
                    DarkModeViewHolder delegateHolder4 = DarkModeViewHolder.this;
                    delegateHolder3.dispatchEvent(view, layoutPosition2, delegateHolder4.getItem(delegateHolder4.getLayoutPosition()), false);
                    // The time is recorded only after a dispatch, so dropped clicks do not extend
                    // the window.
                    this.lastClickTime = SystemClock.elapsedRealtime();
                }
            }
        });
    }
}
