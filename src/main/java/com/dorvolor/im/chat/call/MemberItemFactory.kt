/*
 * Gives CommunicateGroupMemberContainerView its one row type. Every item is inflated from the
 * given layout and bound by MemberViewHolder.
 */
package com.dorvolor.im.chat.call

import android.view.View

import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.DelegateHolder
import com.dorvolor.av.lib.CommunicateMember

class MemberItemFactory(val layoutId: Int): ItemDelegate<CommunicateMember, DelegateHolder<CommunicateMember>>() {

    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<CommunicateMember> {
        return CommunicateGroupMemberContainerView.MemberViewHolder(view);
    }

    override fun getMatcher(): ItemMatcher<CommunicateMember> {
        return object : ItemMatcher<CommunicateMember> {

            /**
             * Matches every position, so this delegate takes all rows.
             */
            override fun matches(position: Int, item: CommunicateMember?): Boolean = true
        }
    }

    /**
     * The hash depends only on the layout id.
     */
    override fun hashCode(): Int  = layoutId.hashCode();
}
