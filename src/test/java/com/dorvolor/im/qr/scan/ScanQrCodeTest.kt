/*
 * Exercises the scanner by feeding it pictures through its album pick, using the Scans helper, and
 * checking the Intent that comes next. The first test reuses one scanner Intent for each kind of
 * code in turn: none, a profile, a group, a payment and a coin address. Each call builds a fresh
 * scanner and drains the started-activity queue through next. The second test runs the login-code
 * screen against the test server's login records. It checks that the status moves past SCANNED
 * only on approval, and that a spent code is refused without replacing its session.
 */
package com.dorvolor.im.qr.scan

import android.content.Intent
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.group.Groups
import com.dorvolor.im.chat.chat.ChatActivity
import cn.wildfirechat.model.Conversation
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.mine.coin.withdraw.CoinWithdrawActivity
import com.dorvolor.im.mine.transfer.TransferAccountsActivity
import com.dorvolor.im.main.LoginAuthorizationActivity
import com.dorvolor.server.LoginCodeStatus
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J68: a QR code picked from the albums on the scanner opens what it names: a profile, a group's chat, a payment, a coin withdrawal, another device's login. */
@RunWith(RobolectricTestRunner::class)
class ScanQrCodeTest {
    @Before
    fun setUp() {
        Contacts.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** A picture of [text] (no code when null) scanned on the scanner [opened]. */
    private fun scan(opened: Intent, text: String?) = Scans.scan(opened, Scans.picture(text), text != null)

    /**
     * Takes the next started activity and fails unless its component is the expected class; the !!
     * fails the test if the Intent names no component.
     */
    private fun next(type: Class<*>): Intent = SignedIn.next().also { assertEquals(type.name, it.component!!.className) }

    @Test
    fun aScannedCodeOpensWhatItNames() {
        val bob = SignedIn.user("5556801", "Bob", store = false)
        val cid = SignedIn.user("5556802", "Cid", store = false)
        val ann = SignedIn.user("5556800", "Ann")
        val opened = Scans.scanner(SignedIn.main())

        // a picture with no code in it: the scanner says so and hands nothing over
        scan(opened, null)
        SignedIn.waitFor("the refusal") { Contacts.toast()?.takeIf { it == RuntimeEnvironment.getApplication().getString(R.string.string_scan_fail) } }
        // Nothing was handed over, so no next activity is checked for this case.
        assertNull(Scans.handedOver())

        val scanner = scan(opened, bob.qrCode)
        assertEquals(bob.id, next(ContactsInfoActivity::class.java).getStringExtra("USER_ID"))
        // This scanner's closing is checked only here; later cases build their own scanner from
        // the same opened Intent.
        SignedIn.waitFor("the scanner to close") { scanner.isFinishing.takeIf { it } }

        // a group I am in: its chat (GroupMembersTest joins one I am not in)
        val group = Groups.madeBy(bob, cid, "Team", cid, ann)
        Groups.known(group)
        // The link is wrapped by the test server's qrText before being drawn, so the code carries
        // the server's form of the link rather than the bare text.
        scan(opened, Contacts.server.qrText("app://groupInfo?id=$group"))
        val chat = next(ChatActivity::class.java).getParcelableExtra<Conversation>("conversation")!!
        assertEquals(Conversation.ConversationType.Group to group, chat.type to chat.target)

        scan(opened, Contacts.server.qrText("app://recMoney?id=${bob.id}&money=12.5"))
        val pay = next(TransferAccountsActivity::class.java)
        assertEquals(listOf(bob.id, "12.5"), listOf(pay.getStringExtra("uid"), pay.getStringExtra("money")))
        // getIntExtra defaults to 0, so a missing type extra fails this check against 4.
        assertEquals(4, pay.getIntExtra("type", 0))

        // A code that is no link at all: "D" plus 33 x's makes a 34-character string, read as a
        // coin address.
        val address = "D" + "x".repeat(33)
        scan(opened, address)
        assertEquals(address, next(CoinWithdrawActivity::class.java).getStringExtra("COIN_ADDRESS"))
        // The scan must also have asked the server to verify the address, as seen in the server's
        // recorded calls.
        assertTrue(Contacts.server.calls().contains("POST coin/verifyaddress.json"))
    }

    @Test
    fun aScannedLoginCodeIsApprovedAndASpentOneRefused() {
        val ann = SignedIn.user("5556810", "Ann")
        val server = Contacts.server
        val opened = Scans.scanner(SignedIn.main())
        // a screen closed approves nothing
        val closed = server.newLoginCode()
        scan(opened, server.loginQrText(closed))
        val first = SignedIn.opened(LoginAuthorizationActivity::class.java)
        // The server marks the code SCANNED once the authorization screen reports the scan;
        // waiting for that keeps the close below from racing the report.
        SignedIn.waitFor("the code scanned") { server.loginCode(closed)!!.takeIf { it.status == LoginCodeStatus.SCANNED } }
        SignedIn.pause()
        first.findViewById<View>(R.id.ivClose).performClick()
        SignedIn.waitFor("the screen closed") { first.isFinishing.takeIf { it } }
        // Closing without approving leaves the code at SCANNED; it never reaches APPROVED.
        assertEquals(LoginCodeStatus.SCANNED, server.loginCode(closed)!!.status)

        val code = server.newLoginCode()
        scan(opened, server.loginQrText(code))
        val screen = SignedIn.opened(LoginAuthorizationActivity::class.java)
        SignedIn.waitFor("the code scanned") { server.loginCode(code)!!.takeIf { it.status == LoginCodeStatus.SCANNED } }
        screen.findViewById<View>(R.id.btAuthorization).performClick()
        SignedIn.waitFor("the login approved") { screen.isFinishing.takeIf { it } }
        val login = server.loginCode(code)!!
        assertEquals(LoginCodeStatus.APPROVED to ann.id, login.status to login.userId)
        // The approved code holds a session object, kept in login for the identity check at the
        // end.
        assertTrue(login.session != null)

        // the same code scanned once more: spent, the screen says so and closes, nothing changes
        scan(opened, server.loginQrText(code))
        val again = SignedIn.opened(LoginAuthorizationActivity::class.java)
        SignedIn.waitFor("the refusal") { Contacts.toast()?.takeIf { it == "QR code already used" } }
        SignedIn.waitFor("the screen closed") { again.isFinishing.takeIf { it } }
        // The identity comparison (===) shows the second scan did not replace the session object.
        assertTrue(server.loginCode(code)!!.session === login.session)
    }
}
