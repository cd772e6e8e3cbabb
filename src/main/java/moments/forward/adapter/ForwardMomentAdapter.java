/*
 * Renders MomentItems as forward rows from the item_moments_forward layout. The matcher accepts
 * every item, createView wraps each inflated view in a ForwardViewHolder, and bind fills in
 * avatar, user name, content spans and time text. Tapping the avatar opens the contact info screen
 * for the item's userId with source MOMENTS, with taps closer than 500 ms after the last launch
 * dropped. Tapping the row sends the item at its current layout position through dispatchEvent.
 */
package moments.forward.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.repository.RelationshipRepository;
import com.dorvolor.im.R;
import com.dorvolor.im.contacts.info.ContactsInfoActivity;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.moments.ui.holder.MomentItem;
import app.ui.ext.ImageLoaderKt;

public final class ForwardMomentAdapter extends ItemDelegate<MomentItem, ForwardMomentAdapter.ForwardViewHolder> {

    /**
     * Returns true for every position and item, so this delegate claims every MomentItem it is
     * asked about.
     */
    public static final class AlwaysTrueForwardFilter<MODEL> implements ItemMatcher<MomentItem> {
        /**
         * One shared matcher instance, used through a raw type.
         */
        public static final AlwaysTrueForwardFilter INSTANCE = new AlwaysTrueForwardFilter();

        @Override
        public final boolean matches(int position, MomentItem item) {
            return true;
        }
    }

    @Override
    public ItemMatcher<MomentItem> getMatcher() {
        return AlwaysTrueForwardFilter.INSTANCE;
    }

    @Override
    public ForwardViewHolder createView(View view) {
        return new ForwardViewHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_moments_forward;
    }

    public final class ForwardViewHolder extends DelegateHolder<MomentItem> {
        public ForwardViewHolder(View view) {
            super(view);
        }

        /**
         * Each bind installs fresh listeners that replace the old ones. The avatar listener keeps
         * the moment passed to this bind, while the row listener looks up the item by layout
         * position at tap time.
         */
        @Override
        public void bind(final MomentItem moment, int position) {
            final View view = itemView;
            AppCompatImageView avatar = (AppCompatImageView) view.findViewById(ViewIds.forwardUserAvatar);
            ImageLoaderKt.loadAvatar(avatar, moment.getUserAvatar());

            final View view2 = itemView;
            AppCompatImageView avatar2 = (AppCompatImageView) view2.findViewById(ViewIds.forwardUserAvatar);
            final long debounceInterval = 500L;
            avatar2.setOnClickListener(new View.OnClickListener() {
                // Belongs to this listener only, so every rebind starts the debounce from zero.
                // The first tap launches once elapsedRealtime is at least 500 ms.
                private long lastClickTime = 0L;

                @Override
                public void onClick(View v) {
                    if (debounceInterval == 0L) {
                        ContactsInfoActivity.Companion companion = ContactsInfoActivity.Companion;
                        Context context = getContext2();
                        // the two trailing doubles are the defaults
                        companion.launch(context, moment.getUserId(),
                                RelationshipRepository.SourceType.MOMENTS, 0.0d, 0.0d);
                        return;
                    }
                    long currentTime = SystemClock.elapsedRealtime();
                    // With the last launch at 10000 ms, a tap at 10300 gives 300 < 500 and is
                    // dropped, while a tap at 10600 launches.
                    if (currentTime - lastClickTime < debounceInterval) {
                        return;
                    }
                    ContactsInfoActivity.Companion companion = ContactsInfoActivity.Companion;
                    Context context = getContext2();
                    companion.launch(context, moment.getUserId(),
                            RelationshipRepository.SourceType.MOMENTS, 0.0d, 0.0d);
                    // The time is read after launch returns, so the 500 ms window counts from the
                    // end of the launch call.
                    lastClickTime = SystemClock.elapsedRealtime();
                }
            });

            final View view3 = itemView;
            TextView userName = (AppCompatTextView) view3.findViewById(ViewIds.forwardUserName);
            userName.setText(moment.getUserName());

            final View view4 = itemView;
            TextView content = (AppCompatTextView) view4.findViewById(ViewIds.forwardContent);
            content.setText(moment.getContent());

            final View view5 = itemView;
            TextView date = (AppCompatTextView) view5.findViewById(ViewIds.forwardDate);
            date.setText(moment.getTime());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Position and item are read when the tap happens, so a row that has moved
                    // since binding reports where it is now.
                    dispatchEvent(view, getLayoutPosition(), getItem(getLayoutPosition()), false);
                }
            });
        }
    }
}
