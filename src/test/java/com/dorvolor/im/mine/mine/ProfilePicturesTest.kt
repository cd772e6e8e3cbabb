/*
 * A wallpaper from the Me tab's toolbar menu and an avatar from the profile's photo row both go
 * through Boxing's album picker, then uCrop, then an upload. Each step is an activity started for
 * a result. picker, choose and crop build that activity from the caller's started intent and hand
 * its result back with receiveResult, always under the same request intent. Each test first backs
 * out of one step, expecting no change, then finishes the flow. It then checks the uploaded file's
 * key and type on the server and the picture the app shows.
 */
package com.dorvolor.im.mine.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.bilibili.boxing.boxing_impl.ui.BoxingActivity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen
import com.dorvolor.im.chat.media.MediaChat
import com.dorvolor.im.main.MainActivity
import com.dorvolor.server.UploadEndpoints
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.yalantis.ucrop.UCropActivity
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

/** J09 and J10: a new wallpaper for the Me tab and a new avatar, picked (Boxing), cropped (uCrop) and uploaded. */
@RunWith(RobolectricTestRunner::class)
class ProfilePicturesTest {
    @Before
    fun setUp() {
        // Only reads the shared server, so anything its first access sets up happens before the
        // test body.
        TestServer.server
        // native graphics load here, on the test's thread (loaded first on an IO thread, its JNI finds no classes)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** The album picker [from] opened for its result. */
    private fun picker(from: Activity): Pair<Intent, BoxingActivity> {
        // The request is returned with the picker, so its result can later be delivered under the
        // same intent.
        val pick = shadowOf(from).nextStartedActivityForResult
        return pick.intent to Robolectric.buildActivity(BoxingActivity::class.java, pick.intent).setup().get()
    }

    /** Picks the device's photo in [picker], handed back to [from]; the cropper that opens. */
    private fun choose(from: Activity, picker: Pair<Intent, BoxingActivity>): Pair<Intent, UCropActivity> {
        // Waits until the picker's grid of device photos is in its view tree.
        val grid = SignedIn.waitFor("the device's photos") { ChatScreen.find(picker.second.window.decorView) { v -> v is GridView } as GridView? }
        // Position 0 is the one photo photoOnDevice put on the device.
        grid.performItemClick(grid, 0, 0)
        // Whatever code and intent the picker set go back to the caller, which then starts the
        // cropper.
        shadowOf(from).receiveResult(picker.first, shadowOf(picker.second).resultCode, shadowOf(picker.second).resultIntent)
        // The caller started uCrop for a result; its intent builds the cropper and matches its
        // result later.
        val cropIntent = shadowOf(from).nextStartedActivityForResult.intent
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get()
        // The cropper is ready once its crop view has a drawable.
        SignedIn.waitFor("the picture in the cropper") { cropper.findViewById<ImageView>(com.yalantis.ucrop.R.id.image_view_crop)?.drawable }
        return cropIntent to cropper
    }

    /** Crops in [cropper], handed back to [from]. */
    private fun crop(from: Activity, cropper: Pair<Intent, UCropActivity>) {
        // The toolbar's crop action starts the crop and finishes the activity when done.
        shadowOf(cropper.second).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop)
        SignedIn.waitFor("the crop") { cropper.second.isFinishing.takeIf { it } }
        // An OK code here means the caller receives a real crop, not a cancel.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper.second).resultCode)
        shadowOf(from).receiveResult(cropper.first, shadowOf(cropper.second).resultCode, shadowOf(cropper.second).resultIntent)
    }

    private fun meTab(main: MainActivity) {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
    }

    @Test
    fun aPickedCroppedPictureBecomesMyWallpaperButALeftPickerChangesNothing() {
        val me = SignedIn.user("5550931", "Ann")
        MediaChat.photoOnDevice("hills.jpg")
        val main = SignedIn.main()
        meTab(main)
        SignedIn.waitFor("the Me tab") { main.findViewById<android.widget.TextView>(R.id.mineName)?.text?.takeIf { it == "Ann" } }
        // Kept as a lambda because the picture menu action is run twice.
        val pictureMenu = { main.findViewById<Toolbar>(R.id.mineToolbar).menu.performIdentifierAction(R.id.picture, 0) }

        // Each call pops one started intent; the loop empties the queue so later reads see only
        // what the picture menu starts.
        while (shadowOf(main).nextStartedActivityForResult != null) Unit // what the launcher started
        // leaving the picker without a choice changes nothing
        pictureMenu()
        val left = picker(main)
        // Backing out of the picker leaves whatever result code its shadow reports, which is
        // passed back unchanged.
        left.second.onBackPressed()
        shadowOf(main).receiveResult(left.first, shadowOf(left.second).resultCode, shadowOf(left.second).resultIntent)
        // With no photo chosen, no cropper was started.
        assertNull(shadowOf(main).nextStartedActivityForResult)

        pictureMenu()
        crop(main, choose(main, picker(main)))

        // The server's background field holds the uploaded file's reference once saved.
        val wallpaper = SignedIn.waitFor("the wallpaper saved") { TestServer.server.userById(me.id!!)!!.background }
        val stored = UploadEndpoints.file(TestServer.server, wallpaper)!!
        // Wallpapers are stored under their own key prefix, as JPEG.
        assertTrue(stored.key.startsWith("member/wallpaper/"))
        assertEquals("image/jpeg", stored.type)
        // what the Me tab shows from now on
        val again = SignedIn.main()
        meTab(again)
        val shown = SignedIn.waitFor("the wallpaper on the Me tab") { again.findViewById<ImageView>(R.id.mineWallpaper)?.drawable as? BitmapDrawable }
        // A width above zero means a bitmap was actually decoded.
        assertTrue(shown.bitmap.width > 0)
    }

    @Test
    fun aPickedCroppedPictureBecomesMyAvatarButALeftCropperChangesNothing() {
        val me = SignedIn.user("5550941", "Ann")
        MediaChat.photoOnDevice("face.jpg")
        val main = SignedIn.main()
        meTab(main)
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.mineInfoOver) }.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Built from the intent the Me tab's profile area started.
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java, app.nextStartedActivity).setup().get()
        SignedIn.waitFor("my profile") { profile.findViewById<android.widget.TextView>(R.id.profileName)?.text?.takeIf { it == "Ann" } }
        // Storage and camera permissions are granted before the photo row is used.
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Each run taps the photo row and returns the cropper that opens after the photo is
        // picked.
        val photoRow = {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)) // the row's guard against double taps
            profile.findViewById<View>(R.id.profilePhotoTitle).performClick()
            choose(profile, picker(profile))
        }

        // leaving the cropper without cropping changes nothing
        val left = photoRow()
        // Backing out of the cropper without cropping.
        left.second.onBackPressed()
        shadowOf(profile).receiveResult(left.first, shadowOf(left.second).resultCode, shadowOf(left.second).resultIntent)
        SignedIn.waitFor("the profile again") { profile.findViewById<View>(R.id.profilePhotoTitle) }
        // The avatar on the server is still unset.
        assertNull(TestServer.server.userById(me.id!!)!!.avatar)

        // The second run crops, and the crop result goes back to the profile.
        crop(profile, photoRow())

        val avatar = SignedIn.waitFor("the avatar saved") { TestServer.server.userById(me.id!!)!!.avatar }
        val stored = UploadEndpoints.file(TestServer.server, avatar)!!
        // Avatars use their own key prefix, as JPEG.
        assertTrue(stored.key.startsWith("member/avatar/"))
        assertEquals("image/jpeg", stored.type)
        // The profile shows the new avatar once its ImageView has a drawable.
        SignedIn.waitFor("the avatar on my profile") { profile.findViewById<ImageView>(R.id.profileAvatar).drawable }

        // back on the Me tab, which reloads my profile
        val loads = TestServer.server.calls().count { it == "GET user.json" }
        profile.onBackPressed()
        // Leaving the profile after a change reports OK.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)
        // MainActivity receives that result under the intent that opened the profile.
        shadowOf(main).receiveResult(profile.intent, shadowOf(profile).resultCode, shadowOf(profile).resultIntent)
        // The tab reloads after the result, which shows up as a new GET on the server.
        SignedIn.waitFor("the Me tab reloaded") { TestServer.server.calls().count { it == "GET user.json" }.takeIf { it > loads } }
    }
}
