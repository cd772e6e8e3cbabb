/*
 * Shared helpers for the chat media tests. DeviceMedia is a ContentProvider registered under the
 * MediaStore authority, so the app's picker queries list the files the test put in
 * DeviceMedia.files. photoOnDevice writes a real JPEG and lists it through inStore. more, row and
 * attachments drive the chat screen and read what reached the server. DeviceMedia.files is static
 * state that inStore replaces, so a test sees the file it stored last.
 */
package com.dorvolor.im.chat.media

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.os.Looper
import java.time.Duration
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.chat.actions.ChatScreen
import com.dorvolor.im.chat.chat.ChatActivity
import cn.wildfirechat.message.core.MessageStatus
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** What the chat's media jobs share: the device's media store, the "more" panel, the media payloads sent. */
object MediaChat {
    /** The device's media store (images and videos the picker lists): rows of [DeviceMedia.files]. */
    class DeviceMedia : ContentProvider() {
        override fun onCreate() = true
        /**
         * A URI containing "video" selects the video entries, and any other URI selects photos;
         * ids count from 1 within that kind. Each requested column is answered and unknown columns
         * give null. With one photo and projection [_ID, DATA, WIDTH], the row is ["1", its path,
         * 64].
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val video = uri.toString().contains("video")
            val cursor = MatrixCursor(projection)
            files.filter { it.second == video }.forEachIndexed { i, (file, _) ->
                cursor.addRow(projection!!.map { column ->
                    when (column) {
                        MediaStore.MediaColumns._ID -> "${i + 1}"
                        MediaStore.MediaColumns.DATA -> file.absolutePath
                        MediaStore.MediaColumns.SIZE -> file.length()
                        MediaStore.MediaColumns.MIME_TYPE -> if (video) "video/mp4" else "image/jpeg"
                        MediaStore.MediaColumns.WIDTH -> 64
                        MediaStore.MediaColumns.HEIGHT -> 48
                        // Every row reports 3000 ms when the duration is asked for, photos
                        // included.
                        MediaStore.Video.VideoColumns.DURATION -> 3000L
                        else -> null
                    }
                }.toTypedArray())
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /** (file, isVideo) */
            val files = ArrayList<Pair<File, Boolean>>()
        }
    }

    /** A photo of 64x48 pixels on the device, listed in its media store. */
    fun photoOnDevice(name: String): File {
        val file = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name)
        // The JPEG is 64x48 pixels at quality 90 and filled with one colour, matching the WIDTH
        // and HEIGHT the provider reports.
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff3366cc.toInt()) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        inStore(file, false)
        return file
    }

    fun inStore(file: File, video: Boolean) {
        // Clearing first means the store lists one file, the latest one stored.
        DeviceMedia.files.clear()
        DeviceMedia.files.add(file to video)
        Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
    }

    /** Opens the chat's "more" panel and taps its entry [label]. */
    fun more(chat: ChatActivity, label: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // no tap within the panel's 500 ms guard
        chat.findViewById<View>(R.id.chatMore).performClick()
        // Only rows currently laid out as children of the panel list are searched. The wait
        // repeats until a row whose moreName matches the label appears.
        SignedIn.waitFor("\"$label\" in the more panel") {
            val list = chat.findViewById<RecyclerView>(R.id.chatMoreListView)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.moreName)?.text == label }
        }.performClick()
    }

    /** The row of the chat's message of [type] once it is sent (or received). */
    fun row(chat: ChatActivity, type: Int): View = SignedIn.waitFor("the row of a message of type $type") {
        // Messages still in the Sending state are skipped, so the row returned belongs to a
        // message that was sent or received. Until such a message exists and its row is laid out,
        // the lambda yields null and waitFor polls again.
        val i = ChatScreen.items(chat).indexOfFirst { it.messageType == type && it.message?.status != MessageStatus.Sending }
        chat.findViewById<RecyclerView>(R.id.chatMessageListView).findViewHolderForAdapterPosition(i)?.itemView
    }

    /** The attachments (JSON) of the messages of [type] waiting for [user]. */
    fun attachments(user: UserEntity, type: Int) = ChatScreen.mailbox(user).filter { it.getInt("type") == type }
        .map { JSONObject(String(Base64.decode(it.getString("binaryContent"), Base64.NO_WRAP))) }
}
