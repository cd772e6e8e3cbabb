/*
 * Renders liked-user entries from the item_moments_like layout. The matcher accepts every entity,
 * createView wraps views in a LikeViewHolder, and bind shows the user's avatar and name. A row tap
 * passes the view, the current layout position and the item at that position to dispatchEvent,
 * with taps closer than 500 ms after the last dispatch ignored.
 */
package moments.like.adapter;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.moments.MomentsLikeEntity;
import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ImageLoaderKt;

public final class LikeMomentAdapter extends ItemDelegate<MomentsLikeEntity, LikeMomentAdapter.LikeViewHolder> {

    /**
     * Returns true for every position and entity, so this delegate claims every MomentsLikeEntity.
     */
    public static final class AlwaysTrueLikeFilter<MODEL> implements ItemMatcher<MomentsLikeEntity> {
        public static final AlwaysTrueLikeFilter INSTANCE = new AlwaysTrueLikeFilter();

        @Override
        public final boolean matches(int position, MomentsLikeEntity entity) {
            return true;
        }
    }

    @Override
    public ItemMatcher<MomentsLikeEntity> getMatcher() {
        return AlwaysTrueLikeFilter.INSTANCE;
    }

    @Override
    public LikeViewHolder createView(View view) {
        return new LikeViewHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_moments_like;
    }

    public final class LikeViewHolder extends DelegateHolder<MomentsLikeEntity> {
        public LikeViewHolder(View view) {
            super(view);
        }

        /**
         * A new listener is set on each bind, replacing the old one and resetting its debounce
         * time to 0.
         */
        @Override
        public void bind(MomentsLikeEntity user, int position) {
            final View view = itemView;
            AppCompatImageView avatar = (AppCompatImageView) view.findViewById(ViewIds.likeUserAvatar);
            ImageLoaderKt.loadAvatar(avatar, user.getAvatar());

            final View view2 = itemView;
            TextView name = (AppCompatTextView) view2.findViewById(ViewIds.likeUserName);
            name.setText(user.getName());

            final long debounceInterval = 500L;
            itemView.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime = 0L;

                @Override
                public void onClick(View v) {
                    if (debounceInterval == 0L) {
                        dispatchEvent(v, getLayoutPosition(), getItem(getLayoutPosition()), false);
                        return;
                    }
                    long currentTime = SystemClock.elapsedRealtime();
                    // For example, with the last dispatch at 8000 ms, a tap at 8200 is dropped and
                    // a tap at 8500 is dispatched.
                    if (currentTime - lastClickTime < debounceInterval) {
                        return;
                    }
                    dispatchEvent(v, getLayoutPosition(), getItem(getLayoutPosition()), false);
                    // The stamp is taken after dispatchEvent returns, so time spent in the handler
                    // does not count toward the 500 ms.
                    lastClickTime = SystemClock.elapsedRealtime();
                }
            });
        }
    }
}
