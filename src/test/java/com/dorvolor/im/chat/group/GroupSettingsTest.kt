/*
 * Drives group settings and the saved-groups list against the group test server. Groups.madeBy
 * creates a group and Groups.onServer reads the server's record of it back, so each tap is checked
 * where it lands: on the server, in GroupManager or in the conversation store. Each screen is
 * opened through its own start method and fetched with SignedIn.opened. Results between activities
 * are handed over by hand with receiveResult, since Robolectric does not deliver them itself.
 */
package com.dorvolor.im.chat.group

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.group.GroupManager
import cn.wildfirechat.model.Conversation
import com.dorvolor.im.android.sdk.core.StChatManager
import app.adapter.MultiTypeAdapter
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.mine.mine.MyProfileEditActivity
import com.dorvolor.im.view.CommonSearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J34 group settings (from a group chat's menu) and J37 saved groups (from Contacts, Groups). */
@RunWith(RobolectricTestRunner::class)
class GroupSettingsTest {

    @Before
    fun setUp() {
        Groups.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** The settings screen as a group chat's menu opens it. */
    private fun settings(activity: Activity, id: String, name: String): GroupChatRecipientPreferenceActivity {
        // start only issues the Intent; SignedIn.opened returns the settings activity it launched.
        GroupChatRecipientPreferenceActivity.start(activity, id, name)
        return SignedIn.opened(GroupChatRecipientPreferenceActivity::class.java)
    }

    @Test
    fun theOwnerSeesTheGroupRenamesSavesAndPinsIt() {
        val bob = SignedIn.user("5553401", "Bob", store = false)
        val cid = SignedIn.user("5553402", "Cid", store = false)
        val ann = SignedIn.user("5553400", "Ann")
        val main = SignedIn.main()
        val id = Groups.madeBy(ann, bob, "Team", bob, cid)
        Groups.known(id)
        val screen = settings(main, id, "Team")
        // The title carries the member count: Ann, Bob and Cid make three.
        SignedIn.waitFor("the member count") { screen.findViewById<TextView>(R.id.titleView).text.takeIf { it == "Group(3)" } }
        assertEquals("Team", screen.findViewById<TextView>(R.id.groupNameTv).text.toString())

        // Each switch is checked in its own store: saving puts Ann into the server's savedBy set,
        // and pinning marks the group conversation as top in the chat client.
        screen.findViewById<View>(R.id.groupSaveToContactsTvSwitchButton).performClick()
        SignedIn.waitFor("the group saved") { Groups.onServer(id)!!.savedBy.takeIf { ann.id in it } }
        screen.findViewById<View>(R.id.chatRecipientStickySwitchButton).performClick()
        SignedIn.waitFor("the chat pinned") {
            StChatManager.isConversationTop(Conversation.ConversationType.Group, id).takeIf { it }
        }

        // Tapping the name opens the shared profile edit screen; its confirm button only sets a
        // result Intent, which the test then delivers to the settings screen.
        screen.findViewById<View>(R.id.groupNameTv).performClick()
        val edit = SignedIn.opened(MyProfileEditActivity::class.java)
        edit.findViewById<EditText>(R.id.profileEdit).setText("Core")
        edit.findViewById<View>(R.id.toolbarRightBtn).performClick()
        SignedIn.waitFor("the rename") { shadowOf(edit).resultIntent }
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        // All three checks run without waiting, so handling the result must update the label, the
        // server and GroupManager before receiveResult returns.
        assertEquals("Core", screen.findViewById<TextView>(R.id.groupNameTv).text.toString())
        assertEquals("Core", Groups.onServer(id)!!.name)
        assertEquals("Core", GroupManager.getGroupName(id))
    }

    @Test
    fun anOwnerWhoLeavesHandsTheGroupToTheNextMember() {
        val bob = SignedIn.user("5553411", "Bob", store = false)
        val cid = SignedIn.user("5553412", "Cid", store = false)
        val ann = SignedIn.user("5553410", "Ann")
        val main = SignedIn.main()
        val id = Groups.madeBy(ann, bob, "Team", bob, cid)
        Groups.known(id)
        val screen = settings(main, id, "Team")

        // One tap leaves the group; with Ann as owner, the server must pass ownership to Bob, the
        // next member, and keep only Bob and Cid.
        screen.findViewById<View>(R.id.deleteAndExitGroupBtn).performClick()

        SignedIn.waitFor("the owner gone") { Groups.onServer(id)!!.takeIf { ann.id !in it.members } }
        val group = Groups.onServer(id)!!
        assertEquals(bob.id, group.ownerId)
        assertEquals(setOf(bob.id, cid.id), group.members)
        // the IM client leaves the group on its own thread
        SignedIn.waitFor("the group left in the IM client") { (!GroupManager.isMember(id, ann.id!!, false)).takeIf { it } }
    }

    @Test
    fun savedGroupsAreListedAndOneCanBeTakenOff() {
        val bob = SignedIn.user("5553421", "Bob", store = false)
        val cid = SignedIn.user("5553422", "Cid", store = false)
        val ann = SignedIn.user("5553420", "Ann")
        val main = SignedIn.main()
        // Both groups include Ann as a member, which the last assertion relies on; only "Saved
        // team" gets Ann into savedBy, under the lock on the server's state, so only it may be
        // listed.
        val saved = Groups.madeBy(bob, bob, "Saved team", ann, cid)
        Groups.madeBy(bob, bob, "Other team", ann, cid)
        synchronized(Groups.server.state) { Groups.onServer(saved)!!.savedBy.add(ann.id!!) }

        MyGroupListActivity.start(main)
        val screen = SignedIn.opened(MyGroupListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(ViewIds.conversationListView)
        SignedIn.row(list, "Saved team")
        // a typo hides the group, and taking it back shows it again
        val search = screen.findViewById<CommonSearchView>(R.id.mSearchView).findViewById<SearchView>(R.id.search_view)
        // The trailing x makes the query match no group; the list is laid out on each retry so the
        // filtered rows are in place before their texts are read.
        search.setQuery("Saved teamx", false)
        SignedIn.waitFor("no group") { SignedIn.layout(list); SignedIn.texts(list).takeIf { "Saved team" !in it } }
        search.setQuery("Saved team", false)
        val row = SignedIn.row(list, "Saved team")
        // "Other team" is never listed, since Ann did not save it.
        assertFalse(SignedIn.texts(list).contains("Other team"))

        // Tapping the row opens the group chat, with the group id passed under the "userId" extra.
        row.findViewById<View>(R.id.item).performClick()
        val chat = SignedIn.waitFor("the chat") { shadowOf(screen).nextStartedActivity }
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(saved, chat.getStringExtra("userId"))

        SignedIn.pause()
        // The delete button only takes the group off Ann's saved list: savedBy loses her and the
        // adapter empties, but she stays a member.
        row.findViewById<View>(R.id.conversationItemDeleteBtn).performClick()
        SignedIn.waitFor("the group taken off") { Groups.onServer(saved)!!.savedBy.takeIf { ann.id !in it } }
        SignedIn.waitFor("the row gone") { (list.adapter as MultiTypeAdapter).items.takeIf { it.isEmpty() } }
        assertTrue(ann.id in Groups.onServer(saved)!!.members)
    }
}
