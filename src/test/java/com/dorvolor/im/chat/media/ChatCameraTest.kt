/*
 * Runs the chat's camera flow end to end, with the picture injected where the camera library's
 * engine would deliver it. shoot taps the shutter, builds a JPEG in one colour, fills a
 * PictureResult.Stub by reflection and passes it to the CameraView's private callback object. It
 * then waits until the preview shows and a new file appears in the app's pictures folder. The test
 * discards a first photo with back, confirms a second, hands the camera's result to the chat by
 * hand, and checks the uploaded image at Bob's end by size, colour and owner.
 */
package com.dorvolor.im.chat.media

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import com.dorvolor.im.CameraActivity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen
import com.dorvolor.server.UploadEndpoints
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.engine.CameraEngine
import com.otaliastudios.cameraview.size.Size
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayOutputStream

/**
 * J40: "Camera" in a chat's more panel takes a photo that is sent as an image. The camera is a device
 * and takes no picture here: the test hands the camera view the picture as its engine does when the
 * device took one (CameraEngine.Callback.dispatchOnPictureTaken); all around it is the app's own.
 */
@RunWith(RobolectricTestRunner::class)
class ChatCameraTest {
    @Before
    fun setUp() {
        TestServer.server
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // native graphics load on the test's thread
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Taps the shutter; the camera device hands over a JPEG of 64x48 pixels in [color]. */
    private fun shoot(camera: CameraActivity, color: Int): ByteArray {
        // Counts the pictures folder's files before the shot; a null list, when the folder is not
        // there, counts as zero, so the first file written still shows as new.
        val pictures = java.io.File(com.blankj.utilcode.util.PathUtils.getExternalAppPicturesPath())
        val before = pictures.list()?.size ?: 0
        camera.findViewById<View>(R.id.camera_button).performClick()
        // A 64x48 bitmap filled with one colour and compressed to JPEG at quality 90; these bytes
        // are what the result is later compared against.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // PictureResult.Stub's constructor is not public, so it is made by reflection and given
        // the data, size, format and facing the engine would set.
        val picture = PictureResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance().apply {
            data = jpeg; size = Size(64, 48); format = PictureFormat.JPEG; facing = Facing.BACK
        }
        // mCameraCallbacks is a private field of CameraView, read by reflection from the view with
        // id camera.
        val engine = CameraView::class.java.getDeclaredField("mCameraCallbacks").apply { isAccessible = true }.get(camera.findViewById(R.id.camera)) as CameraEngine.Callback
        engine.dispatchOnPictureTaken(picture)
        // Both waits are needed: the preview turns visible, and separately the folder's file count
        // rises above the earlier count once the photo is written.
        SignedIn.waitFor("the photo shown") { camera.findViewById<View>(R.id.imageView).takeIf { it.visibility == View.VISIBLE } }
        SignedIn.waitFor("the photo's file") { pictures.list()?.size?.takeIf { it > before } }
        return jpeg
    }

    @Test
    fun aPhotoTakenIsSentAsAnImageButOneTakenBackIsNot() {
        val me = SignedIn.user("5553501", "Ann")
        val bob = SignedIn.user("5553502", "Bob", store = false)
        says(bob, me, "Show me the view")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // where the camera screen keeps its photos
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        MediaChat.more(chat, "Camera")
        val take = SignedIn.waitFor("the camera") { shadowOf(chat).nextStartedActivityForResult }
        val camera = Robolectric.buildActivity(CameraActivity::class.java, take.intent).setup().get()

        // a photo not liked: back closes it and stays at the camera
        shoot(camera, 0xff884422.toInt())
        camera.findViewById<View>(R.id.back).performClick()
        assertEquals(View.GONE, camera.findViewById<View>(R.id.imageView).visibility)
        // The camera activity is still running, so the next shot can be taken on the same screen.
        assertFalse(camera.isFinishing)

        SignedIn.pause()
        // The second photo is blue: 0xff2288cc is ARGB with red 0x22, green 0x88 and blue 0xcc.
        val photo = shoot(camera, 0xff2288cc.toInt())
        SignedIn.pause()
        camera.findViewById<View>(R.id.toolbarRightBtn).performClick()
        val result = shadowOf(camera).resultIntent
        // Confirming with the toolbar button sets RESULT_OK and an intent whose image bytes are as
        // many as the second JPEG's.
        assertEquals(photo.size, CameraActivity.getImageResult(result)!!.size)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // The chat gets the camera's result against the same request it started, as a return would
        // give it.
        shadowOf(chat).receiveResult(take.intent, Activity.RESULT_OK, result)

        val image = SignedIn.waitFor("the image at Bob's") { MediaChat.attachments(bob, 1008).firstOrNull() }
        // Exactly one image reached Bob, so the discarded first photo was never sent.
        assertEquals(1, MediaChat.attachments(bob, 1008).size)
        val stored = UploadEndpoints.file(TestServer.server, image.getString("url"))!!
        // the second photo (blue), as the upload re-encodes it
        val sent = android.graphics.BitmapFactory.decodeByteArray(stored.bytes, 0, stored.bytes.size)
        // The upload re-encodes the image, but the width and height stay 64 by 48.
        assertEquals(listOf(64, 48), listOf(sent.width, sent.height))
        // The centre pixel of the blue photo must keep blue above 0xa0 and red below 0x60; the
        // source has 0xcc and 0x22, leaving room for JPEG drift.
        assertTrue(android.graphics.Color.blue(sent.getPixel(32, 24)) > 0xa0 && android.graphics.Color.red(sent.getPixel(32, 24)) < 0x60)
        // The stored file belongs to the sender.
        assertEquals(listOf(me.id), listOf(stored.ownerId))
    }
}
