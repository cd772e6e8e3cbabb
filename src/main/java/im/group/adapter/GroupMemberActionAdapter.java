/*
 * Renders group members of role type 1001 or 1002 as a row holding one image button, as one
 * delegate that a list picks by matcher. GroupMemberActionFilter admits the items and createView
 * wraps each inflated row in a holder. The holder wires its click listener once and sets the
 * button image on each bind.
 */
package im.group.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dorvolor.im.R;
import com.dorvolor.im.contacts.vo.GroupMemberInfo;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;

public final class GroupMemberActionAdapter extends ItemDelegate<GroupMemberInfo, GroupMemberActionAdapter.GroupMemberActionViewHolder> {

    @Override
    public ItemMatcher<GroupMemberInfo> getMatcher() {
        return GroupMemberActionFilter.INSTANCE;
    }

    @Override
    public GroupMemberActionViewHolder createView(final View view) {
        return new GroupMemberActionViewHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.group_action_member_item_view;
    }

    public static final class GroupMemberActionViewHolder extends DelegateHolder<GroupMemberInfo> {

        public GroupMemberActionViewHolder(final View view) {
            // Wired once per holder, not on every bind. The listener looks up the item at click
            // time, so a reused holder reports the row it shows now.
            super(view);
            ((AppCompatImageButton) itemView.findViewById(ViewIds.groupChatActionBtn)).setOnClickListener(new GroupMemberActionClickListener(500L, this));
        }

        @Override
        public void bind(final GroupMemberInfo groupMemberInfoInfo, final int position) {
            // The filter admits only 1001 and 1002, so the else branch in practice serves type
            // 1002.
            if (groupMemberInfoInfo.getRoleType() == 1001) {
                ((AppCompatImageButton) itemView.findViewById(ViewIds.groupChatActionBtn)).setImageResource(R.drawable.ic_chat_recipient_preference_add);
            } else {
                ((AppCompatImageButton) itemView.findViewById(ViewIds.groupChatActionBtn)).setImageResource(R.drawable.ic_chat_recipient_preference_del);
            }
        }
    }
}
