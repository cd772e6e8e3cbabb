/*
 * Renders groups as swipeable rows showing a name and an avatar, with a row tap and a delete
 * button behind the swipe. The adapter owns one SlideLayoutList shared by all its holders; they
 * reach it through the inner, non-static holder class. Each bind reports slide state changes to
 * that list and asks it before a slide starts. The enableSwipe flag, fixed at construction, turns
 * swiping on or off for every row alike.
 */
package im.group.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dorvolor.api.entity.GroupInfoEntity;
import com.dorvolor.im.R;
import com.dorvolor.im.style.widget.slide.SlideLayout;

import java.util.Objects;

import app.ViewIds;
import app.ui.ext.ImageLoaderKt;
import app.group.GroupManager;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.slide.SlideLayoutList;

public final class GroupSaveAdapter extends ItemDelegate<GroupInfoEntity, GroupSaveAdapter.GroupSaveViewHolder> {

    public final boolean enableSwipe;
    public final SlideLayoutList swipeListener;

    public GroupSaveAdapter(final boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
        // Created once per adapter, so all rows of this adapter report to the same tracker.
        this.swipeListener = new SlideLayoutList();
    }

    @Override
    public ItemMatcher<GroupInfoEntity> getMatcher() {
        return GroupSaveAcceptFilter.INSTANCE;
    }

    @Override
    public GroupSaveViewHolder createView(final View view) {
        return new GroupSaveViewHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_group_of_my_save;
    }

    public final class GroupSaveViewHolder extends DelegateHolder<GroupInfoEntity> {

        public GroupSaveViewHolder(final View view) {
            super(view);
        }

        @Override
        public void bind(final GroupInfoEntity groupInfoEntity, final int position) {
            ((SlideLayout) itemView.findViewById(ViewIds.conversationItemSwipeView)).setEnable(enableSwipe);
            ((SlideLayout) itemView.findViewById(ViewIds.conversationItemSwipeView)).setOpen(false, true);
            ((SlideLayout) itemView.findViewById(ViewIds.conversationItemSwipeView)).setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
                @Override
                public void onStateChanged(final SlideLayout slideLayout, final boolean changed) {
                    swipeListener.setTracked(slideLayout, changed);
                }

                @Override
                public boolean onStartSlide(final SlideLayout slideLayout) {
                    // Whatever closeOthers returns is what the slide layout receives as this
                    // callback's answer.
                    return swipeListener.closeOthers(slideLayout);
                }
            });

            String name;
            CharSequence groupName = groupInfoEntity.getName();
            // A null or empty name falls back to GroupManager's name for the group id. If the id
            // is also null, requireNonNull throws a NullPointerException here.
            if (groupName == null || groupName.length() == 0) {
                String id = groupInfoEntity.getId();
                Objects.requireNonNull(id);
                name = GroupManager.INSTANCE.getGroupName(id);
            } else {
                name = groupInfoEntity.getName();
            }

            ((AppCompatTextView) itemView.findViewById(ViewIds.name)).setText(name);
            // The resolved name, not the raw field, goes to the avatar loader, so a nameless group
            // passes the fallback name here too.
            ImageLoaderKt.loadDefaultAvatarIfNeed$default((AppCompatImageView) itemView.findViewById(ViewIds.avatar), groupInfoEntity.getGroupAvatar(), name, null, 4, null);
            ((LinearLayoutCompat) itemView.findViewById(ViewIds.item)).setOnClickListener(new GroupSaveItemClickListener(500L, this));
            ((AppCompatTextView) itemView.findViewById(ViewIds.conversationItemDeleteBtn)).setOnClickListener(new GroupSaveDeleteClickListener(500L, this));
        }
    }
}
