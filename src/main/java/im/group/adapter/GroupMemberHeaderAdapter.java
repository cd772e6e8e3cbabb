/*
 * Renders group members whose role type is neither 1001 nor 1002 as a clickable row with an avatar
 * and a user name. GroupMemberHeaderFilter routes those items here, and createView wraps each
 * inflated row in a holder. bind fills the avatar and the name, while a listener attached once to
 * the whole row forwards taps.
 */
package im.group.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;
import com.dorvolor.im.contacts.vo.GroupMemberInfo;

import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;

import app.ViewIds;

import app.ui.ext.ImageLoaderKt;

public final class GroupMemberHeaderAdapter extends ItemDelegate<GroupMemberInfo, GroupMemberHeaderAdapter.GroupMemberHeaderViewHolder> {

    @Override
    public ItemMatcher<GroupMemberInfo> getMatcher() {
        return GroupMemberHeaderFilter.INSTANCE;
    }

    @Override
    public GroupMemberHeaderViewHolder createView(final View view) {
        return new GroupMemberHeaderViewHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.group_member_header_item_view;
    }

    public static final class GroupMemberHeaderViewHolder extends DelegateHolder<GroupMemberInfo> {

        public GroupMemberHeaderViewHolder(final View view) {
            super(view);
            // The whole row is the click target, and at most one tap per 500 ms is forwarded. The
            // item is read at click time, so recycling the holder needs no rewiring.
            itemView.setOnClickListener(new GroupMemberHeaderClickListener(500L, this));
        }

        @Override
        public void bind(final GroupMemberInfo groupMemberInfoInfo, final int position) {
            // The user name goes to the avatar loader together with the URL; it is the same value
            // shown in the name view below.
            ImageLoaderKt.loadDefaultAvatarIfNeed$default((AppCompatImageView) itemView.findViewById(ViewIds.chatRecipientUserAvatarView), groupMemberInfoInfo.getAvatarUrl(), groupMemberInfoInfo.getUserName(), null, 4, null);
            ((AppCompatTextView) itemView.findViewById(ViewIds.chatRecipientUserNameView)).setText(groupMemberInfoInfo.getUserName());
        }
    }
}
