/*
 * Checks the screen that shows the signed-in user's own QR code. The screen is opened from the
 * add-contact screen, and its drawn bitmap is read back with ZXing and compared to the user's code
 * text. The closed-state group must be hidden at first. The setting is then turned off and the
 * activity paused and resumed so the screen shows the change. The closed group and the note must
 * then appear, with the note's laid-out bounds equal to the code's.
 */
package com.dorvolor.im.qr

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.add.ContactsAddActivity
import com.dorvolor.im.setting.AppSettingPreference
import com.google.android.material.appbar.MaterialToolbar
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J69: "my QR code" on the add screen shows a code that reads as my card; turned off in settings, it shows as closed. */
@RunWith(RobolectricTestRunner::class)
class MyQrCodeTest {

    @Before
    fun setUp() {
        Contacts.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun myCodeReadsAsMyCardAndIsClosedWhenTurnedOff() {
        val ann = SignedIn.user("5556900", "Ann")
        val tab = Contacts.tab(SignedIn.main())
        tab.requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.contacts_add, 0)
        SignedIn.opened(ContactsAddActivity::class.java).findViewById<View>(R.id.addMyId).performClick()
        // The add screen only started this activity; Robolectric does not launch started
        // activities itself, so it is built here from the Intent that was sent.
        val shown = Robolectric.buildActivity(QrCodeOfShowActivity::class.java, SignedIn.next()).setup()
        val screen = shown.get()

        val code = SignedIn.waitFor("the code") { (screen.findViewById<ImageView>(R.id.myQrCode).drawable as? BitmapDrawable)?.bitmap }
        // getPixels fills the array row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource expects.
        val pixels = IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        // decode throws when no code is found, so a blank or unreadable bitmap fails the test
        // here.
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(code.width, code.height, pixels)))).text
        assertEquals(ann.qrCode, text)
        assertTrue(screen.findViewById<TextView>(R.id.myName).text.startsWith("Ann"))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.closeQrCodeGroup).visibility)

        AppSettingPreference.getInstance().setEnableMyQrCode(false)
        shown.pause().resume()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.closeQrCodeGroup).visibility)
        // the note to turn it on covers the code
        SignedIn.layout(screen.window.decorView)
        val (qr, note) = listOf(R.id.myQrCode, R.id.setOpenQrCode).map { screen.findViewById<View>(it) }
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals(listOf(qr.left, qr.top, qr.right, qr.bottom), listOf(note.left, note.top, note.right, note.bottom))
    }
}
