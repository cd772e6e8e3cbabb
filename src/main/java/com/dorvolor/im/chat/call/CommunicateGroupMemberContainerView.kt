/*
 * Shows the members of a group call as a list, with a loading indicator on each member who has not
 * joined yet. The adapter is built once in onFinishInflate with a single member delegate. The
 * first setData call fills the list. Later setData calls only send a "true" payload to rows whose
 * uid appears in both the old and the new list. MemberViewHolder.bindWithPayloads handles that
 * payload by marking the member joined and hiding its indicator.
 */
package com.dorvolor.im.chat.call

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.ui.ext.CellBuilderExt as AdapterBuilder
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.adapter.DelegateHolder
import app.adapter.MultiTypeAdapter
import com.dorvolor.av.lib.CommunicateMember
import com.dorvolor.im.R
import com.dorvolor.im.widget.loading.LVCircularZoom
import util.log.Logger

class CommunicateGroupMemberContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): RecyclerView(context, attrs, defStyleAttr) {


    /**
     * Assigned only in onFinishInflate, so setData and remove throw if they are called before
     * inflation finishes.
     */
    private lateinit var adapter: MultiTypeAdapter

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout editor preview gets no adapter.
        if (isInEditMode) return

        val build = AdapterBuilder().apply {
            attachTo(this@CommunicateGroupMemberContainerView)
            register(MemberItemFactory(R.layout.communicate_group_member_item_view))
        }.build()
        setAdapter(build)
        adapter = build
        setAdapter(adapter)
    }

    fun setData(members: List<CommunicateMember>) {
        if (adapter.items.isNotEmpty()) {
            // Once filled, only members present in both lists get their join state refreshed
            val dataList = adapter.items.map {
                (it as CommunicateMember).uid
            }

            val updateList = members.map {
                it.uid
            }


            // Example: current uids [a, b] and new uids [b, c] give [b]. Only b is refreshed, c is
            // never added and a stays in the list.
            val intersect = dataList.intersect(updateList)
            Logger.d("====================intersect================$intersect")

            for (id in intersect) {
                refreshState(id!!)
            }
        } else {
            // An empty adapter takes the whole list as given, join flags included.
            adapter.submitList(members)
        }
    }

    fun remove(uid: String) {
        val index = adapter.items.indexOfFirst {
            (it as CommunicateMember).uid == uid
        }


        // An unknown uid gives -1 here, so the call does nothing.
        if (index >= 0 && adapter.items.size > 0) {
            adapter.items.removeAt(index)
            adapter.notifyItemRemoved(index)
        }
    }

    private fun refreshState(uid: String) {

        val index = adapter.items.indexOfFirst {
            (it as CommunicateMember).uid == uid
        }


        if (index >= 0 && adapter.items.size > 0) {
            // The list changes only this row's state, never adding or removing rows, so this
            // always marks the member as joined whatever the new list says.
            adapter.notifyItemRangeChanged(index, 1, "true")
        }

    }


    class MemberViewHolder(view: View): DelegateHolder<CommunicateMember>(view) {

        override fun bind(member: CommunicateMember, position: Int) {
            itemView.findViewById<AppCompatImageView>(R.id.userAvatarImg).loadDefaultAvatarIfNeed(member.avatar, member.name)
            itemView.findViewById<AppCompatTextView>(R.id.nameTv).text = member.name
            // The loading indicator stays visible until the member has joined.
            if (member.join) {
                itemView.findViewById<LVCircularZoom>(R.id.loadingView).setGone()
            } else {
                itemView.findViewById<LVCircularZoom>(R.id.loadingView).setVisible()
            }
        }

        override fun bindWithPayloads(member: CommunicateMember, position: Int, payloads: MutableList<Any>) {
            super.bindWithPayloads(member, position, payloads)
            if (payloads.isNotEmpty()) {
                payloads.forEach {
                    // Each payload is cast to String. Any string other than "true" marks the
                    // member as not joined.
                    if ((it as String) == "true") {
                        // Changing the shared model object means a later full bind shows the same
                        // state.
                        member.join = true
                        itemView.findViewById<LVCircularZoom>(R.id.loadingView).setGone()
                    } else {
                        member.join = false
                        itemView.findViewById<LVCircularZoom>(R.id.loadingView).setVisible()
                    }
                }
            }
        }
    }
}
