/*
 * Helpers that script a scan from picture to result. scanner opens the scanner through the
 * Contacts add screen and returns its Intent. picture writes a PNG into the app cache. scan
 * rebuilds the scanner from that Intent, clicks its album button, delivers the picked file as the
 * album result and runs the service the scanner started. Everything reads the Robolectric
 * application shadow's queues of started activities and services in order, so the helpers must be
 * called in the order a user would act.
 */
package com.dorvolor.im.qr.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.ViewGroup
import android.view.Window
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.add.ContactsAddActivity
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.qr.ScanQrCodeActivity
import com.dorvolor.im.qr.ScanResultIntentService
import com.google.android.material.appbar.MaterialToolbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Scanning a picture of a QR code from the albums, as the scanner the Contacts tab's add screen opens does. */
object Scans {
    /**
     * A getter, so each use reads the shadow of the current application instead of one held from
     * an earlier test.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The scanner's Intent, as Contacts, add, Scan opens it (the camera allowed). */
    fun scanner(main: MainActivity): Intent {
        app.grantPermissions(Manifest.permission.CAMERA)
        Contacts.tab(main).requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.contacts_add, 0)
        SignedIn.opened(ContactsAddActivity::class.java).findViewById<android.view.View>(R.id.addScanning).performClick()
        return SignedIn.next().also { assertEquals(ScanQrCodeActivity::class.java.name, it.component!!.className) }
    }

    /** A picture of [text] as a QR code (no code at all when null), saved where the albums keep it. */
    fun picture(text: String?): File {
        // Starts from an all-white 300 by 300 image, so a null text gives a picture with nothing
        // to decode.
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).apply { graphics.run { color = java.awt.Color.WHITE; fillRect(0, 0, 300, 300) } }
        text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 300, 300) }?.let { m ->
            for (x in 0 until 300) for (y in 0 until 300) if (m[x, y]) image.setRGB(x, y, 0)
        }
        // System.nanoTime in the name keeps two pictures written in one test from overwriting each
        // other.
        return File(RuntimeEnvironment.getApplication().cacheDir, "qr${System.nanoTime()}.png").also { ImageIO.write(image, "png", it) }
    }

    /** A code the app drew (a screenshot of it), saved where the albums keep it. */
    fun picture(code: Bitmap): File = File(RuntimeEnvironment.getApplication().cacheDir, "qr${System.nanoTime()}.png")
        .also { file -> file.outputStream().use { code.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /** The scan the scanner handed over to its service, if any (other services the app started meanwhile, e.g. an account sync, are passed over). */
    fun handedOver(): Intent? = generateSequence { app.nextStartedService }.firstOrNull { it.component?.className == ScanResultIntentService::class.java.name }

    /** The scanner opened with [opened]: its album button, [picture] picked; the service it starts, when [handedOver], run. */
    fun scan(opened: Intent, picture: File, handedOver: Boolean = true): ScanQrCodeActivity {
        val scanner = Robolectric.buildActivity(ScanQrCodeActivity::class.java, opened).setup().get()
        // The first child of the content frame is the scanner's overlay, and the album button is
        // taken as that overlay's second-to-last child, so this depends on that child order.
        val overlay = scanner.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT).getChildAt(0) as ViewGroup
        SignedIn.pause()
        overlay.getChildAt(overlay.childCount - 2).performClick()
        // receiveResult matches this Intent to the scanner's request, so it must be the album
        // picker's Intent just started.
        val albums = SignedIn.next()
        shadowOf(scanner).receiveResult(albums, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, arrayListOf(ImageMedia("1", picture.path))))
        if (!handedOver) return scanner
        val service = SignedIn.waitFor("the scan handed over") { handedOver() }
        // Robolectric does not run started services itself, so the service is built and its
        // handler is called directly with the same Intent.
        Robolectric.buildIntentService(ScanResultIntentService::class.java, service).create().get().onHandleIntent(service)
        return scanner
    }
}
