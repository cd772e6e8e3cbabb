/*
 * Loads the current chat's group name and member count, then switches to the main thread to put
 * the name in the toolbar title and show or hide the count. The lookups run on whatever dispatcher
 * calls execute; only the view writes move to Main.
 */
package com.dorvolor.im.chat.chat

import androidx.appcompat.widget.AppCompatTextView
import com.dorvolor.im.R
import app.group.GroupManager
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshGroupTitleAndMemberCount(private val activity: ChatActivity) {

    suspend fun execute() {
        // Both lookups use currentUid!!, so a null uid throws before any view is touched.
        val groupName: String = GroupManager.getGroupName(activity.chatViewModel.currentUid!!)
        val member: Int = GroupManager.getMemberCount(activity.chatViewModel.currentUid!!)

        withContext(Dispatchers.Main) {
            activity.findViewById<MaterialToolbar>(R.id.toolbar).findViewById<AppCompatTextView>(R.id.titleView).text = groupName

            // A count of 5 shows "(5)"; a count of 0 or below hides the number view.
            if (member > 0) {
                activity.findViewById<MaterialToolbar>(R.id.toolbar).run {
                    findViewById<AppCompatTextView>(R.id.tvNumber).apply {
                        setVisible()
                        this.text = "($member)"
                    }
                }
            } else {
                activity.findViewById<MaterialToolbar>(R.id.toolbar).run {
                    findViewById<AppCompatTextView>(R.id.tvNumber).setGone()
                }
            }
        }
    }
}
