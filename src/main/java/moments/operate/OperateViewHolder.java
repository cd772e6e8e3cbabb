/*
 * Binds an OperateItem into a row by setting the icon resource and title text. Row taps go to
 * onItemClick with the view, the current layout position and the item at that position.
 */
package moments.operate;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class OperateViewHolder extends DelegateHolder<OperateItem> {
    public OperateViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(OperateItem operate, int position) {
        final View view = itemView;
        AppCompatImageView icon = (AppCompatImageView) view.findViewById(ViewIds.operateIcon);
        icon.setImageResource(operate.getIconRes());
        final View view2 = itemView;
        TextView name = (AppCompatTextView) view2.findViewById(ViewIds.tvOperateName);
        name.setText(operate.getTitle());
        final long debounceInterval = 500L;
        // Each bind sets a new listener, so the last-click time restarts at 0 for the rebound row.
        itemView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime = 0L;

            @Override
            public void onClick(View v) {
                if (debounceInterval == 0L) {
                    onItemClick(v, getLayoutPosition(), getItem(getLayoutPosition()));
                    return;
                }
                long currentTime = SystemClock.elapsedRealtime();
                // Taps less than 500 ms after the previous accepted tap are dropped; for example,
                // with the last at 5000, a tap at 5400 is ignored and one at 5500 passes.
                if (currentTime - lastClickTime < debounceInterval) {
                    return;
                }
                onItemClick(v, getLayoutPosition(), getItem(getLayoutPosition()));
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }
}
