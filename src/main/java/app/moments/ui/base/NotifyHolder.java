/*
 * Binds a notification summary row: it loads the item's avatar into the avatar image and shows the
 * count followed by the notifications label. It then installs a throttled click listener that
 * reports clicks back through this holder.
 */
package app.moments.ui.base;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.ui.ext.ImageLoaderKt;

public final class NotifyHolder extends DelegateHolder<NotifyItem> {

    public NotifyHolder(View view) {
        super(view);
    }

    @Override
    public void bind(NotifyItem notify, int position) {
        AppCompatImageView appCompatImageView = itemView.findViewById(ViewIds.momentNotifyAvatar);
        ImageLoaderKt.loadAvatar(appCompatImageView, notify.getAvatar());

        AppCompatTextView appCompatTextView = itemView.findViewById(ViewIds.momentNotifyCount);
        // Example: a count of 3 shows "3", a space, then the label string.
        appCompatTextView.setText(notify.getCount() + " " + itemView.getContext().getString(R.string.name_notifications));

        // A fresh listener is made on each bind, so the 500 ms window restarts on rebind.
        itemView.setOnClickListener(new NotifyClickListener(500L, this));
    }
}
