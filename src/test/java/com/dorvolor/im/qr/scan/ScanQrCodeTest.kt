package com.dorvolor.im.qr.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.view.Window
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.group.Groups
import com.dorvolor.im.chat.chat.ChatActivity
import cn.wildfirechat.model.Conversation
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.add.ContactsAddActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.mine.coin.withdraw.CoinWithdrawActivity
import com.dorvolor.im.mine.transfer.TransferAccountsActivity
import com.dorvolor.im.qr.ScanQrCodeActivity
import com.dorvolor.im.qr.ScanResultIntentService
import com.google.android.material.appbar.MaterialToolbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** J68: a QR code picked from the albums on the scanner opens what it names: a profile, a group's chat, a payment, a coin withdrawal. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanQrCodeTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        Contacts.server
        app.grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** A picture of [text] as a QR code (no code at all when null), saved where the albums keep it. */
    private fun picture(text: String?): File {
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).apply { graphics.run { color = java.awt.Color.WHITE; fillRect(0, 0, 300, 300) } }
        text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 300, 300) }?.let { m ->
            for (x in 0 until 300) for (y in 0 until 300) if (m[x, y]) image.setRGB(x, y, 0)
        }
        return File(RuntimeEnvironment.getApplication().cacheDir, "qr${System.nanoTime()}.png").also { ImageIO.write(image, "png", it) }
    }

    /** The scanner the add screen opened: its album button, a picture of [text] picked; the service it starts run. */
    private fun scan(opened: Intent, text: String?): ScanQrCodeActivity {
        val scanner = Robolectric.buildActivity(ScanQrCodeActivity::class.java, opened).setup().get()
        val overlay = scanner.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT).getChildAt(0) as ViewGroup
        Contacts.pause()
        overlay.getChildAt(overlay.childCount - 2).performClick()
        val albums = Contacts.next()
        shadowOf(scanner).receiveResult(albums, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, arrayListOf(ImageMedia("1", picture(text).path))))
        if (text == null) return scanner
        val service = SignedIn.waitFor("the scan handed over") { app.nextStartedService }
        Robolectric.buildIntentService(ScanResultIntentService::class.java, service).create().get().onHandleIntent(service)
        return scanner
    }

    private fun next(type: Class<*>): Intent = Contacts.next().also { assertEquals(type.name, it.component!!.className) }

    @Test
    fun aScannedCodeOpensWhatItNames() {
        val bob = SignedIn.user("5556801", "Bob", store = false)
        val cid = SignedIn.user("5556802", "Cid", store = false)
        val ann = SignedIn.user("5556800", "Ann")
        val tab = Contacts.tab(SignedIn.main())
        tab.requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.contacts_add, 0)
        Contacts.opened(ContactsAddActivity::class.java).findViewById<android.view.View>(R.id.addScanning).performClick()
        val opened = Contacts.next()
        assertEquals(ScanQrCodeActivity::class.java.name, opened.component!!.className)

        // a picture with no code in it: the scanner says so and hands nothing over
        scan(opened, null)
        SignedIn.waitFor("the refusal") { Contacts.toast()?.takeIf { it == RuntimeEnvironment.getApplication().getString(R.string.string_scan_fail) } }
        assertNull(app.nextStartedService)

        val scanner = scan(opened, bob.qrCode)
        assertEquals(bob.id, next(ContactsInfoActivity::class.java).getStringExtra("USER_ID"))
        SignedIn.waitFor("the scanner to close") { scanner.isFinishing.takeIf { it } }

        // a group I am in: its chat (GroupMembersTest joins one I am not in)
        val group = Groups.madeBy(bob, cid, "Team", cid, ann)
        Groups.known(group)
        scan(opened, Contacts.server.qrText("app://groupInfo?id=$group"))
        val chat = next(ChatActivity::class.java).getParcelableExtra<Conversation>("conversation")!!
        assertEquals(Conversation.ConversationType.Group to group, chat.type to chat.target)

        scan(opened, Contacts.server.qrText("app://recMoney?id=${bob.id}&money=12.5"))
        val pay = next(TransferAccountsActivity::class.java)
        assertEquals(listOf(bob.id, "12.5"), listOf(pay.getStringExtra("uid"), pay.getStringExtra("money")))
        assertEquals(4, pay.getIntExtra("type", 0))

        val address = "D" + "x".repeat(33)
        scan(opened, address)
        assertEquals(address, next(CoinWithdrawActivity::class.java).getStringExtra("COIN_ADDRESS"))
        assertTrue(Contacts.server.calls().contains("POST coin/verifyaddress.json"))
    }
}
