/*
 * Shows one selectable contact as an avatar image and reports taps on it to the holder's
 * onItemClick. The view binding and a 500 ms throttled click listener are both set up once, in the
 * constructor, so the throttle state lasts across rebinds. bind only reloads the avatar.
 */
package app.contact.select;

import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.adapter.DelegateHolder;
import app.ui.binding.ImageItemBinding;
import app.ui.ext.ImageLoaderKt;

import com.dorvolor.im.chat.ui.forward.SelectContact;

import kotlin.jvm.internal.Intrinsics;

public final class SelectContactHolder extends DelegateHolder<SelectContact> {
    public final ImageItemBinding binding;

    public SelectContactHolder(View view) {
        super(view);
        ImageItemBinding bind = ImageItemBinding.bind(view);
        Intrinsics.checkNotNullExpressionValue(bind, "ItemSelectContactBinding.bind(view)");
        this.binding = bind;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        // The listener is installed here instead of in bind, so one throttle timer serves every
        // contact this holder shows during its lifetime.
        this.itemView.setOnClickListener(new ThrottledClickListener(500, this));
    }

    @Override
    public void bind(SelectContact selectContact, int pos) {
        // Only the avatar URL is used; no other field of the contact is shown.
        Intrinsics.checkNotNullParameter(selectContact, "d");
        AppCompatImageView appCompatImageView = this.binding.imageView;
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "mBinding.avatarImg");
        ImageLoaderKt.loadAvatar(appCompatImageView, selectContact.getAvatarUrl());
    }

    /**
     * Passes the view, the adapter position and the item at that position to onItemClick, letting
     * through at most one tap per intervalMs. An interval of 0 lets every tap through without
     * recording a time.
     */
    private final class ThrottledClickListener implements View.OnClickListener {
        private long lastClickTime;

        private final long intervalMs;

        public ThrottledClickListener(long j, SelectContactHolder holder) {
            this.intervalMs = j;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            if (this.intervalMs == 0) {
                SelectContactHolder h = holder;
                // getAdapterPosition is read at click time, so the reported item matches the
                // adapter's current data and not the data from when the listener was made.
                h.onItemClick(v, h.getAdapterPosition(), holder.getItem2(holder.getAdapterPosition()));
                return;
            }
            // With 500 ms, a tap 300 ms after the last accepted one is ignored and a tap 600 ms
            // after it is accepted. The first tap passes because lastClickTime starts at 0.
            if (SystemClock.elapsedRealtime() - this.lastClickTime < this.intervalMs) {
                return;
            }
            SelectContactHolder h = holder;
            h.onItemClick(v, h.getAdapterPosition(), holder.getItem2(holder.getAdapterPosition()));
            this.lastClickTime = SystemClock.elapsedRealtime();
        }

        private final SelectContactHolder holder;
    }


}
