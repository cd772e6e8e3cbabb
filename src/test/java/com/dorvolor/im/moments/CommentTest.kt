/*
 * Drives a moment's comments end to end. Bob posts a moment, and the server is seeded with Bob's
 * top comment c31 and Cid's reply c32 under it. Ann, a friend of Cid, opens the moment, likes c31
 * and answers it from the reply dialog. The dialog first sends nothing for an image without text,
 * then sends text, an emoji, an image and a mention of Cid, each read back from the server. Last,
 * a touch on the comment's replies text opens the thread, which must list both replies.
 */
package com.dorvolor.im.moments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.list.ContactsChooseActivity
import com.dorvolor.im.moments.detail.MomentsDetailActivity
import com.dorvolor.im.moments.detail.comments.CommentDetailActivity
import com.dorvolor.server.MomentComment
import com.dorvolor.server.UploadEndpoints
import com.google.android.material.button.MaterialButton
import com.vanniktech.emoji.EmojiImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J73: a reply with an emoji, an image and a mention, and the thread it opens. */
@RunWith(RobolectricTestRunner::class)
class CommentTest {
    @Before fun setUp() { TestServer.server }
    @After fun tearDown() = WorkManagerReset.reset()

    @Test
    fun aReplyCarriesAnEmojiAnImageAndAMentionAndOpensTheThread() {
        val me = SignedIn.user("13800000731", "Ann")
        val bob = SignedIn.user("13800000732", "Bob", store = false)
        val cid = SignedIn.user("13800000733", "Cid", store = false)
        // Ann and Cid are made friends so that Cid can be picked in the contacts chooser for the
        // mention.
        Contacts.befriend(me, cid)
        val moment = Moments.post(bob, "Lake trip")
        Moments.onServer {
            comments.add(MomentComment("c31", moment.id, bob.id!!, "Lovely water", System.currentTimeMillis()))
            // c32 carries topId c31, which puts it inside c31's thread; it is the first of the two
            // replies counted later.
            comments.add(MomentComment("c32", moment.id, cid.id!!, "Cold though", System.currentTimeMillis()).apply { topId = "c31"; replyTo = bob.id })
        }
        SignedIn.pause()
        Moments.row(Moments.page(Moments.tab(SignedIn.main()), 0).requireView().findViewById(R.id.momentRecyclerView), "Lake trip").performClick()
        val detail = SignedIn.opened(MomentsDetailActivity::class.java)
        // Page 1 holds the comments; ViewPager2's fragment adapter tags that fragment "f1", and
        // laying out the decor view lets the pager create it.
        detail.findViewById<ViewPager2>(R.id.momentViewPager).currentItem = 1
        val page = SignedIn.waitFor("the comments") { SignedIn.layout(detail.window.decorView); detail.supportFragmentManager.findFragmentByTag("f1")?.takeIf { it.view != null } }
        // a tap on a comment's like count likes it on the server
        Moments.row(page.requireView().findViewById(R.id.recyclerView), "Lovely water").findViewById<View>(R.id.likeCount).performClick()
        // The wait ends once Ann's id is among c31's likes on the server.
        SignedIn.waitFor("the like on the server") { Moments.onServer { comments.first { it.id == "c31" }.likes.takeIf { me.id in it } } }
        Moments.row(page.requireView().findViewById(R.id.recyclerView), "Lovely water").performClick()
        // Clicking the comment's body rather than its like count opens the reply dialog in the
        // comments page's child fragment manager.
        val dialog = SignedIn.waitFor("the reply dialog") { page.childFragmentManager.findFragmentByTag("CommentDialogFragment") as DialogFragment? }
        // The dialog's views exist only once it is shown, so the send button is awaited and its
        // root view is used for all later lookups.
        val root = SignedIn.waitFor("its views") { dialog.dialog?.findViewById<View>(R.id.commentSend) }.rootView

        // An image attached but no text: the dialog asks for text and sends nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The picture button starts the picker; SignedIn.next() supplies that Intent so a result
        // can be returned against it.
        root.findViewById<View>(R.id.commentPicture).performClick()
        val picker = SignedIn.next()
        // A 4 by 3 pixel JPEG written with the JVM's ImageIO into the cache dir serves as the
        // picked photo.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "lake.jpg").also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // The result goes to the detail activity, which hosts the dialog, in the Boxing picker's
        // format: a list of ImageMedia under EXTRA_RESULT.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, arrayListOf(ImageMedia("1", photo.path))))
        SignedIn.pause()
        root.findViewById<View>(R.id.commentSend).performClick()
        SignedIn.settle()
        // Still only c31 and c32: the image without text sent nothing.
        assertEquals(2, Moments.onServer { comments.count { it.momentId == moment.id } })
        // the picked image comes off with its delete mark, and is picked again
        val images = root.findViewById<RecyclerView>(R.id.commentChoiceListView)
        SignedIn.layout(images)
        // Position 0 is the picked image; its delete mark empties the choice list.
        images.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.choiceDelete).performClick()
        assertEquals(0, images.adapter!!.itemCount)
        root.findViewById<View>(R.id.commentPicture).performClick()
        shadowOf(detail).receiveResult(SignedIn.next(), Activity.RESULT_OK, Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, arrayListOf(ImageMedia("1", photo.path))))
        SignedIn.pause()

        val edit = root.findViewById<EditText>(R.id.commentEdit)
        edit.setText("Agreed ")
        // The cursor goes to the end so the emoji lands after "Agreed " and the body keeps that
        // prefix.
        edit.setSelection(edit.length())
        root.findViewById<View>(R.id.commentEmoji).performClick()
        // The panel is laid out on each try and searched depth first for its first emoji view.
        val emoji = SignedIn.waitFor("an emoji in the panel") { SignedIn.layout(root); find(root.findViewById(R.id.commentPanel)) }
        emoji.performClick()
        SignedIn.pause()
        root.findViewById<View>(R.id.commentAt).performClick()
        val choose = SignedIn.opened(ContactsChooseActivity::class.java)
        // The chooser's list is found by searching its fragment container for a RecyclerView that
        // already has rows.
        SignedIn.row(SignedIn.waitFor("the contacts") { choose.findViewById<ViewGroup>(R.id.fragmentContainer)?.let { list(it) } }, "Cid").performClick()
        choose.findViewById<MaterialButton>(R.id.toolbarRightBtn).performClick()
        // Confirming only sets the chooser's result; the test hands it to the detail activity.
        shadowOf(detail).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(choose).resultIntent)
        SignedIn.pause()
        root.findViewById<View>(R.id.commentSend).performClick()

        val reply = SignedIn.waitFor("the reply on the server") { Moments.onServer { comments.firstOrNull { it.userId == me.id } } }
        assertEquals("c31", reply.topId)
        // The body must start with the typed text, be longer than it and contain an @; passing the
        // body as the message shows it if the check fails.
        assertTrue(reply.body, reply.body.startsWith("Agreed ") && reply.body.length > "Agreed ".length && reply.body.contains("@"))
        assertEquals(listOf(cid.id), reply.mentions.map { it.uid })
        // The single attached image must have been uploaded: its URL must resolve to a file stored
        // on the test server.
        assertNotNull(UploadEndpoints.file(TestServer.server, reply.media.single().url))

        // The comment now shows two replies; "2 replies in total >" opens the thread.
        val row = Moments.row(page.requireView().findViewById(R.id.recyclerView), "replies in total")
        val preview = row.findViewById<TextView>(R.id.replayContent)
        // The touch lands on the line that holds "replies in total", and whatever the text handles
        // there must open the thread screen.
        tap(preview, preview.text.indexOf("replies in total"))
        val thread = SignedIn.opened(CommentDetailActivity::class.java)
        val replies = thread.findViewById<RecyclerView>(R.id.commentListView)
        Moments.row(replies, "Cold though")
        Moments.row(replies, "Agreed")
    }

    /**
     * Returns the first EmojiImageView found depth first, or null while none exists, so the
     * caller's wait retries.
     */
    private fun find(view: View): View? = when (view) {
        is EmojiImageView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /**
     * A RecyclerView with no children yields null and is not searched further; each ViewGroup is
     * laid out before its children are walked, so views added on layout can be found.
     */
    private fun list(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view.takeIf { it.childCount > 0 }
        is ViewGroup -> { SignedIn.layout(view); (0 until view.childCount).firstNotNullOfOrNull { list(view.getChildAt(it)) } }
        else -> null
    }

    /** A finger down and up on the middle of the line of a text that holds [offset]. */
    private fun tap(text: TextView, offset: Int) {
        val layout = text.layout
        val line = layout.getLineForOffset(offset)
        // x is the middle of the whole line, not of the offset itself: with 10 px left padding,
        // line left 0 and width 200, x = 10 + 0 + 100 = 110.
        val x = text.totalPaddingLeft + layout.getLineLeft(line) + layout.getLineWidth(line) / 2
        // y is midway between the line's top and bottom, shifted by the top padding; dividing by
        // 2f keeps it a float.
        val y = text.totalPaddingTop + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
        val now = SystemClock.uptimeMillis()
        // Both events share one time and one point, so together they read as a single tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) text.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }
}
