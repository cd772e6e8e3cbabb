/*
 * Tests the group settings screen's member grid and joining a group by QR code. memberGrid opens
 * the settings screen for a group and returns its grid. actions waits for the expected cell count,
 * makes sure a member row is bound, and collects the action buttons among the laid-out children.
 * choose drives the member picker that an action button opens. The tests check that the owner can
 * remove and add members, that a plain member gets only the add button and is refused by the
 * server, and that an outsider who scans the group's code sees its details and joins with exactly
 * one request.
 */
package com.dorvolor.im.chat.group

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.qrcode.QrCodeGenerator
import app.ViewIds
import app.group.GroupManager
import app.repository.RepositoryProvider
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.qr.scan.Scans
import com.dorvolor.server.ImEndpoints
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J35 group members (the settings screen's member grid and its add / remove buttons) and J36 joining by scanning its QR. */
@RunWith(RobolectricTestRunner::class)
class GroupMembersTest {

    @Before
    fun setUp() {
        Groups.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** The member grid of the group's settings screen, as a group chat's menu opens it. */
    private fun memberGrid(id: String): RecyclerView {
        val main = SignedIn.main()
        Groups.known(id)
        GroupChatRecipientPreferenceActivity.start(main, id, "Team")
        return SignedIn.opened(GroupChatRecipientPreferenceActivity::class.java).findViewById(R.id.groupMemberListView)
    }

    /** The grid's action buttons (add, then remove for the owner), once it shows [count] cells. */
    private fun actions(grid: RecyclerView, count: Int): List<View> {
        // The count includes the action cells. For the owner, three members plus add and remove
        // make 5; for a plain member, three members plus add make 4.
        SignedIn.waitFor("$count cells") { grid.adapter!!.itemCount.takeIf { it == count } }
        // Looking up a member row, with the result discarded, ensures the grid has bound its
        // children before they are scanned.
        SignedIn.row(grid, "Bob")
        // Only cells that hold the action button count, and member cells map to null and are
        // dropped. Layout order puts add before remove.
        return (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<View>(ViewIds.groupChatActionBtn) }
    }

    @Test
    fun theOwnerRemovesAMemberAndAddsAFriend() {
        val bob = SignedIn.user("5553501", "Bob", store = false)
        val cid = SignedIn.user("5553502", "Cid", store = false)
        val dan = SignedIn.user("5553503", "Dan", store = false)
        val ann = SignedIn.user("5553500", "Ann")
        Groups.friends(ann, dan)
        val id = Groups.madeBy(ann, bob, "Team", bob, cid)
        val grid = memberGrid(id)
        val actions = actions(grid, 5)
        assertEquals(2, actions.size)
        // a member whose client sent nothing here shows by the name the server holds
        SignedIn.row(grid, "Cid")

        // The second button is remove; it opens a picker in which the member to drop is chosen.
        actions[1].performClick()
        choose(GroupSelectMembersActivity::class.java, "Bob")

        // Waits on the server's member set, not the screen, since the removal goes through the
        // server.
        SignedIn.waitFor("Bob removed") { Groups.onServer(id)!!.members.takeIf { bob.id !in it } }
        assertEquals(setOf(ann.id, cid.id), Groups.onServer(id)!!.members)
        // The local client's membership record has dropped the removed member too.
        assertFalse(GroupManager.isMember(id, bob.id!!, false))

        SignedIn.pause()
        // The first button is add, which opens the same kind of picker, where the friend is
        // chosen.
        actions[0].performClick()
        choose(GroupSelectMembersActivity::class.java, "Dan")
        SignedIn.waitFor("Dan added") { Groups.onServer(id)!!.members.takeIf { dan.id in it } }
    }

    /** Picks one person in the picker that opened, confirms, and waits for it to close. */
    private fun choose(type: Class<GroupSelectMembersActivity>, name: String) {
        val picker = SignedIn.opened(type)
        SignedIn.row(picker.findViewById(ViewIds.contactsListView), name).performClick()
        picker.findViewById<View>(R.id.toolbarRightBtn).performClick()
        // takeIf turns false into null, so polling goes on until the picker is finishing.
        SignedIn.waitFor("the picker closed") { picker.isFinishing.takeIf { it } }
    }

    @Test
    fun aMemberWhoIsNotTheOwnerCannotRemoveOthers() {
        val bob = SignedIn.user("5553511", "Bob", store = false)
        val cid = SignedIn.user("5553512", "Cid", store = false)
        val ann = SignedIn.user("5553510", "Ann")
        val id = Groups.madeBy(bob, bob, "Team", ann, cid)
        // only the add button
        assertEquals(1, actions(memberGrid(id), 4).size)

        // The call goes straight to the repository, bypassing the screen that shows no remove
        // button, so the server's own refusal is what gets tested.
        val refused = runBlocking { RepositoryProvider.groupRepository.deleteMembers(id, mutableListOf(cid.id!!)) }
        assertFalse(refused.isSuccessful)
        // Membership is unchanged after the refusal.
        assertEquals(setOf(bob.id, ann.id, cid.id), Groups.onServer(id)!!.members)
    }

    @Test
    fun someoneOutsideScansTheGroupsCodeAndJoinsItWithOneTap() {
        val bob = SignedIn.user("5553521", "Bob", store = false)
        val cid = SignedIn.user("5553522", "Cid", store = false)
        val ann = SignedIn.user("5553520", "Ann")
        val opened = Scans.scanner(SignedIn.main())
        val id = Groups.madeBy(bob, cid, "Team", cid, SignedIn.user("5553523", "Dan", store = false))
        // the group's code as its settings screen shows it to a member (QrCodeOfShowActivity draws it so)
        val text = runBlocking { RepositoryProvider.groupRepository.getGroupInfo(id) }.data!!.qrCodeUrl!!
        // Renders the text as a QR picture and feeds it to the open scanner.
        Scans.scan(opened, Scans.picture(QrCodeGenerator.createQrCode(text, 480)))

        val join = SignedIn.opened(JoinGroupActivity::class.java)
        assertEquals("Team", join.findViewById<TextView>(R.id.groupNameTv).text.toString())
        // The count shows three members before the join; the last assertion expects four after it.
        assertEquals(join.getString(R.string.string_join_group_member_count, "3"), join.findViewById<TextView>(R.id.groupMemberCountTv).text.toString())
        assertFalse(GroupManager.isMember(id, ann.id!!, false))

        // a double tap sends one join
        val enters = { Groups.server.calls().count { it == "POST contacts/group/enter.json" } }
        val before = enters()
        join.findViewById<View>(R.id.joinBtn).run { performClick(); performClick() }
        SignedIn.waitFor("the joined screen closed") { join.isFinishing.takeIf { it } }
        assertTrue(ann.id in Groups.onServer(id)!!.members)
        assertTrue(GroupManager.isMember(id, ann.id!!, false))
        // the other members' clients are told of the joiner
        SignedIn.waitFor("Cid's client told") {
            // Reads the other member's mailbox under the state lock and looks for a group notice
            // that lists the joiner among its members.
            synchronized(Groups.server.state) { ImEndpoints.mail(Groups.server).boxes[cid.id]?.toList() }
                ?.firstOrNull { p -> p["group"]?.asJsonObject?.get("members")?.asJsonArray?.any { it.asJsonObject["memberId"].asString == ann.id } == true }
        }
        SignedIn.settle()
        // Two taps produced exactly one more join request.
        assertEquals(before + 1, enters())
        assertEquals(4, Groups.onServer(id)!!.members.size)
    }
}
