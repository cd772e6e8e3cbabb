/*
 * Tests creating chats from the Chats tab's quick panel. Picking two friends makes a three-person
 * group owned by the creator, uploads a generated avatar for it and opens its chat. Picking one
 * friend opens a single chat and creates no group. newChat taps the toolbar's add action, finds
 * the New chat item in whichever window the popup lives in, and returns the picker; pick clicks
 * rows by name and then confirms. windows and find let the test reach popup views that lie outside
 * the activity's own view tree.
 */
package com.dorvolor.im.chat.group

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.main.MainActivity
import com.dorvolor.server.GroupEndpoints
import com.dorvolor.server.UploadEndpoints
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J32: the Chats tab's "+" panel, New chat: pick friends, create; a group of three (with its uploaded avatar) or a single chat. */
@RunWith(RobolectricTestRunner::class)
class CreateGroupTest {

    @Before
    fun setUp() {
        Groups.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** The "+" of the Chats tab, then New chat in its panel; the friends picker opens. */
    private fun newChat(main: MainActivity): CreateNewGroupBySelectContactActivity {
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        // The first child fragment of the nav host is taken as the current tab.
        val tab = host.childFragmentManager.fragments.first()
        SignedIn.pause()
        // The add item uses an action view, so the click goes to that view rather than through the
        // menu.
        tab.requireView().findViewById<MaterialToolbar>(ViewIds.toolbar).menu.findItem(R.id.add).actionView!!.performClick()
        // The panel is a popup in its own window, so every window's tree is searched until a
        // newChat view appears.
        val panel = SignedIn.waitFor("the quick panel") { windows().firstNotNullOfOrNull { find(it, R.id.newChat) } }
        panel.performClick()
        return SignedIn.opened(CreateNewGroupBySelectContactActivity::class.java)
    }

    /** The windows on screen (the activities' and the popups'). */
    private fun windows(): List<View> {
        // WindowManagerGlobal is not public API, so it is reached by reflection; its private
        // mViews list is read as the root views of all attached windows.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>).map { it as View }
    }

    /**
     * A depth-first search that returns the first view with the id, checking the root itself
     * first. A non-group view with a different id gives null.
     */
    private fun find(view: View, id: Int): View? = if (view.id == id) view
    else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), id) } }

    private fun pick(screen: CreateNewGroupBySelectContactActivity, vararg names: String) {
        val list = screen.findViewById<RecyclerView>(ViewIds.contactsListView)
        names.forEach { SignedIn.row(list, it).performClick() }
        screen.findViewById<View>(R.id.toolbarRightBtn).performClick()
    }

    @Test
    fun threePeopleMakeAGroupThatOpensItsChat() {
        val bob = SignedIn.user("5553201", "Bob", store = false)
        val cid = SignedIn.user("5553202", "Cid", store = false)
        val ann = SignedIn.user("5553200", "Ann")
        val main = SignedIn.main()
        Groups.friends(ann, bob, cid)
        val screen = newChat(main)

        pick(screen, "Bob", "Cid")

        // The chat is started from the picker activity, so the picker's shadow holds the Intent.
        val chat = SignedIn.waitFor("the chat") { shadowOf(screen).nextStartedActivity }
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // For a group chat the userId extra carries the group id, which the server lookup below
        // uses.
        val id = chat.getStringExtra("userId")!!
        val group = Groups.onServer(id)!!
        assertEquals(ann.id, group.ownerId)
        assertEquals(setOf(ann.id, bob.id, cid.id), group.members)
        // The expected name has no space after the creator's name but has one between members.
        assertEquals("Ann,Bob, Cid", group.name)
        assertEquals(3, ChatManager.Instance().getGroupMembers(id, false).size)
        // The picker closes itself once the chat is created.
        assertTrue(screen.isFinishing)
        // its avatar, drawn from the members', uploaded (UploadEndpoints) and set on the group: server and IM client
        val avatar = UploadEndpoints.file(Groups.server, group.avatar)!!
        // The uploaded bytes must decode as an image.
        assertTrue(BitmapFactory.decodeByteArray(avatar.bytes, 0, avatar.bytes.size) != null)
        assertEquals(UploadEndpoints.fileUrl(Groups.server, group.avatar), ChatManager.Instance().getGroupInfo(id, false).portrait)
    }

    @Test
    fun oneFriendOpensASingleChatAndMakesNoGroup() {
        val bob = SignedIn.user("5553211", "Bob", store = false)
        val ann = SignedIn.user("5553210", "Ann")
        val main = SignedIn.main()
        Groups.friends(ann, bob)
        val screen = newChat(main)
        // Counts the server's groups while holding its state lock, so the count can be compared
        // after the single chat opens.
        val before = synchronized(Groups.server.state) { GroupEndpoints.groups(Groups.server).byId.size }
        // a friend picked and unpicked leaves no one to chat with
        SignedIn.row(screen.findViewById(ViewIds.contactsListView), "Bob").performClick()
        SignedIn.row(screen.findViewById(ViewIds.contactsListView), "Bob").performClick()
        SignedIn.pause()
        // With nobody picked, the confirm button is disabled.
        assertFalse(screen.findViewById<View>(R.id.toolbarRightBtn).isEnabled)

        pick(screen, "Bob")

        val chat = SignedIn.waitFor("the chat") { shadowOf(screen).nextStartedActivity }
        // A single chat carries the friend's id in userId rather than a group id.
        assertEquals(bob.id, chat.getStringExtra("userId"))
        assertEquals(before, synchronized(Groups.server.state) { GroupEndpoints.groups(Groups.server).byId.size })
    }
}
