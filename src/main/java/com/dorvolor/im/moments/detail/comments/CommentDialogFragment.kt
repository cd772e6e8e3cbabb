/*
 * Runs a dialog for writing a comment or reply, with optional pictures, emoji and @-mentioned
 * contacts, and posts it through a view model shared with the host activity. Factory.newInstance
 * packs the target ids, reply text, hint, list position and comment type into arguments, which
 * onActivityCreated reads before raising the keyboard. initView wires the picture strip and the
 * throttled buttons. Pressing send disables the button and outside-touch cancel, then either posts
 * at once or first uploads every picked image and posts once all uploads have settled. Every
 * failure path turns both back on, while success pushes the new comment to the view model and
 * dismisses.
 */
package com.dorvolor.im.moments.detail.comments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import util.log.Logger
import com.bilibili.boxing.Boxing
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.dorvolor.api.UserDataManager
import app.shared.common.keyboard.KeyboardHeightProvider
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import app.ui.ext.loadAvatar
import app.ui.ext.observeWithOwner
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.ui.ext.toJsonArray
import com.dorvolor.im.contacts.list.ContactsChooseActivity
import com.dorvolor.im.contacts.list.ContactsVo
import app.comment.ChoiceImageAdapter
import com.dorvolor.im.state.PageLoadingDialog
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.utils.ToastHelper
import app.image.picker.PhotoPicker
import com.dorvolor.im.utils.upload.MediaUploadHelper
import com.dorvolor.im.widget.picker.utils.PickerBean
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.RecentEmojiManager
import com.vanniktech.emoji.VariantEmojiManager
import kotlinx.android.synthetic.main.fragment_dialog_moments_comment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommentDialogFragment : BaseDialogFragment() {

    /**
     * Created on the first showLoadingDialog and reused afterwards; show and dismiss both check
     * isShowing, so calling either twice in a row has no further effect.
     */
    private var loadingDialog2: PageLoadingDialog? = null
    private var keyboardHelper: KeyboardHeightProvider? = null

    /**
     * Holds the picked images as PickerBean items; assigned in initView and read by the click
     * handlers, onActivityResult and the upload code.
     */
    private lateinit var adapter: SimpleCellDelegateAdapter

    /**
     * 1 selects the nearby-comment call in postComment and hides the @ button; any other value
     * uses the normal call with parent id and mentions.
     */
    private var commentType = 0

    /**
     * Scoped to the host activity, so the comment set on commentsData here reaches observers
     * outside this dialog.
     */
    private val viewModel: CommentsViewModel by activityViewModels()

    private val uploadHelper = MediaUploadHelper()

    /**
     * Both are filled from arguments in onActivityCreated; an empty relationId makes postComment
     * stop with a failure toast.
     */
    private var relationId = ""
    private var parentId = ""

    /**
     * Replaced wholesale by the contacts result, handed to the contacts chooser as the current
     * selection, and serialized as the mention JSON.
     */
    private val selectedContacts = ArrayList<ContactsVo>()

    /**
     * Asks for the first two storage permissions plus camera; the album opens only from onGranted,
     * and a refusal shows a toast and tells mediaPickerView that permission was refused.
     */
    private fun requestMediaPermission() {
        PermissionUtils.permission(
            PermissionConstants.getPermissions("STORAGE")[0],
            PermissionConstants.getPermissions("STORAGE")[1],
            "CAMERA"
        ).apply {
            callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: List<String>) {
                    PhotoPicker.instance.openAlbum(this@CommentDialogFragment, 1)
                }

                override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                    ToastHelper.instance.showToastText(getString(R.string.prompt_permission_camera_and_photo))
                    mediaPickerView.setPermissionGranted(false)
                }
            })
            request()
        }
    }

    private fun dismissLoadingDialog() {
        if (null != loadingDialog2 && loadingDialog2!!.isShowing()) {
            loadingDialog2?.dismiss()
        }
    }

    /**
     * Does nothing while detached from an activity. Each picked emoji is recorded in the recent
     * and variant stores before it is put into commentEdit.
     */
    private fun initEmojiPanel() {
        activity?.let {
            EmojiManager.install(com.vanniktech.emoji.google.GoogleEmojiProvider())
            val recentsManager = RecentEmojiManager(it)
            val variantEmojiManager = VariantEmojiManager(it)
            val emojiView = EmojiView(
                it,
                { _, emoji ->
                    recentsManager.addEmoji(emoji)
                    variantEmojiManager.addVariant(emoji)
                    commentEdit.inputEmotion(emoji)
                },
                null,
                EmojiPopup.Builder.fromRootView(commentPanel)
                    .setRecentEmoji(recentsManager)
                    .setVariantEmoji(variantEmojiManager)
                    .setBackgroundColor(-1)
                    .setIconColor(Color.parseColor("#bdbdbd"))
                    .setDividerColor(Color.parseColor("#eeeeee"))
            )
            // The panel's visibility is toggled by the emoji button and hidden by the keyboard
            // height listener.
            commentPanel.addView(emojiView)

            emojiView.setOnEmojiBackspaceClickListener {
                Logger.debug("setOnEmojiBackspaceClickListener")
            }
        }
    }

    /**
     * Validates input, builds JSON for attachments and mentions, then observes the returned
     * status. Each early return re-enables send and outside-touch cancel, which the send click had
     * turned off.
     */
    private fun postComment() {
        if (TextUtils.isEmpty(relationId)) {
            ToastHelper.instance.showToastText(getString(R.string.operate_fail))
            commentSend.isEnabled = true
            setCanceledOnTouch(true)
            return
        }

        val contents = commentEdit.editableText.toString()
        // Whitespace-only text is refused here as well as empty text.
        if (TextUtils.isEmpty(contents) || contents.isBlank()) {
            ToastHelper.instance.showToastText(getString(R.string.comments_hint))
            commentSend.isEnabled = true
            setCanceledOnTouch(true)
            return
        }

        // Reads each item's uploadJson, so on the picture path this runs only after the uploads
        // have stored their urls.
        val resource = adapter.items.toJsonArray { picker -> (picker as PickerBean).uploadJson }
        val mention = selectedContacts.toJsonArray { contact -> contact.toJson() }

        val statusLiveData = when (commentType) {
            // Nearby comments send neither parentId nor mentions.
            1 -> viewModel.postNearbyComment(relationId, contents, resource)
            else -> viewModel.postComment(relationId, contents, parentId, mention, resource)
        }

        // On the picture path the loading dialog is already up, and showLoadingDialog skips a
        // second show.
        showLoadingDialog()
        statusLiveData.observeWithOwner(viewLifecycleOwner) {
            setOnSucceed { response ->
                dismissLoadingDialog()
                response?.let { comment ->
                    comment.position = arguments?.getInt("REPLAY_POSITION") ?: -1
                    viewModel.commentsData.setValue(comment)
                }

                commentSend.isEnabled = true
                ToastHelper.instance.showToastText(getString(R.string.operate_success))
                dismiss()
            }

            // No toast here; only the controls are restored so the user can try again.
            setOnError {
                dismissLoadingDialog()
                commentSend.isEnabled = true
                setCanceledOnTouch(true)
            }
        }
    }

    /**
     * Turned off while a send is in flight so a tap outside cannot close the dialog mid-request.
     */
    private fun setCanceledOnTouch(flag: Boolean) {
        dialog?.setCanceledOnTouchOutside(flag)
    }

    private fun showLoadingDialog() {
        if (null == loadingDialog2) {
            loadingDialog2 = PageLoadingDialog(this)
        }
        if (loadingDialog2?.isShowing() == false) {
            loadingDialog2?.showPopupWindow()
        }
    }

    /**
     * Ignores clicks that arrive less than [interval] ms after the last handled one.
     */
    private inline fun onSingleClick(interval: Long, crossinline action: () -> Unit): View.OnClickListener =
        object : View.OnClickListener {
            // Each call builds its own listener, so every button keeps a separate timer; starting
            // at 0 lets the first click through because elapsedRealtime counts from boot.
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // An interval of 0 turns the throttle off.
                if (interval == 0L) {
                    action()
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                action()
                // Stamped after the action returns, so the gap counts from when the last action
                // finished. With 500 ms: handled at 1000, a tap at 1300 is dropped, one at 1600
                // runs.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

    /**
     * keyboardHelper is only created here; it is started in onActivityCreated and released in
     * onDestroyView.
     */
    override fun initView() {
        keyboardHelper = KeyboardHeightProvider(activity)
        keyboardHelper?.setKeyboardHeightListener(object : KeyboardHeightProvider.KeyboardHeightListener {
            override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
                // The keyboard opening hides the emoji panel so the two never stack.
                if (height > 0) {
                    commentPanel.setGone()
                }
            }
        })

        adapter = SimpleCellDelegateAdapter.Builder()
            .register(ChoiceImageAdapter(), object : ItemEventListener<PickerBean> {
                override fun onItemEvent(view: View, position: Int, item: PickerBean?, isLongClick: Boolean) {
                    if (view.id != R.id.choiceDelete) {
                        return
                    }

                    // Guards against a click whose position no longer matches the list.
                    if (position < 0 || position >= adapter.itemCount) {
                        return
                    }

                    adapter.items.removeAt(position)
                    adapter.notifyItemRemoved(position)

                    // Hides the strip once the last picture is deleted; onActivityResult shows it
                    // again on the next pick.
                    if (adapter.itemCount == 0) {
                        commentChoiceListView.setGone()
                    }
                }
            })
            .build()

        commentChoiceListView.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            // Qualified because inside apply a bare adapter would mean the RecyclerView's own
            // property.
            adapter = this@CommentDialogFragment.adapter
            setHasFixedSize(true)
        }

        commentPicture.setOnClickListener(onSingleClick(500L) {
            requestMediaPermission()
        })

        commentAt.setOnClickListener(onSingleClick(500L) {
            ContactsChooseActivity.startFromFragment(this, 10, selectedContacts)
        })

        commentEmoji.setOnClickListener(onSingleClick(500L) {
            // The keyboard is hidden before toggling so the panel does not open under it.
            KeyboardUtils.hideSoftInput(commentEdit)
            if (commentPanel.visibility == View.GONE) {
                commentPanel.setVisible()
            } else {
                commentPanel.setGone()
            }
        })

        commentSend.setOnClickListener(onSingleClick(500L) {
            // Disabled first so a second send cannot start before this one ends; every failure
            // path turns it back on.
            commentSend.isEnabled = false
            setCanceledOnTouch(false)

            // With pictures attached, empty text is refused before any upload starts.
            if (adapter.itemCount > 0) {
                val contents = commentEdit.editableText.toString()
                if (TextUtils.isEmpty(contents)) {
                    ToastHelper.instance.showToastText(getString(R.string.comments_hint))
                    commentSend.isEnabled = true
                    setCanceledOnTouch(true)
                } else {
                    uploadImage()
                }
            } else {
                postComment()
            }
        })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Factory always writes these keys, so the fallbacks apply only when the fragment gets
        // other arguments.
        commentType = arguments?.getInt("COMMENT_TYPE") ?: 0

        relationId = arguments?.getString("RELATION_ID") ?: ""
        parentId = arguments?.getString("PARENT_ID") ?: ""

        initEmojiPanel()

        commentUserAvatar.loadAvatar(UserDataManager.instance.userAvatar)

        // Prefilled reply text also hides the picture button, so such comments go out without
        // images.
        arguments?.getString("REPLAY_CONTENT")?.takeIf {
            !TextUtils.isEmpty(it)
        }?.apply {
            commentEdit.setText(this)
            commentPicture.setGone()
        }

        arguments?.getString("REPLAY_HINT")?.takeIf {
            !TextUtils.isEmpty(it)
        }?.apply {
            commentEdit.setHint(this)
        }

        if (commentType == 1) {
            commentAt.setGone()
        }

        // Posted so the keyboard and height provider start only after commentEdit is attached and
        // laid out.
        commentEdit.post {
            KeyboardUtils.showSoftInput(commentEdit)
            keyboardHelper?.show()
        }
    }

    /**
     * 获取图片，返回并展示到界面
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            99 -> { // 本地相册
                // A null intent or empty selection leaves the list untouched; otherwise submitList
                // replaces the current pictures with the new picks, sized from each media's realWH
                // pair.
                data?.let { Boxing.getResult(it) }
                    ?.takeIf { result -> result.isNotEmpty() }
                    ?.let { result ->
                        commentChoiceListView.setVisible()
                        adapter.submitList(result.map { baseMedia ->
                            val realWH = baseMedia.realWH
                            PickerBean(baseMedia.path).apply {
                                width = realWH.first
                                height = realWH.second
                            }
                        })
                    }
            }

            102 -> {
                // The returned contacts replace the stored selection rather than adding to it.
                data?.getParcelableArrayListExtra<ContactsVo>("CONTACTS_CHOOSE")?.apply {
                    selectedContacts.clear()
                    selectedContacts.addAll(this)

                    // Builds "@id" tokens and strips the brackets that List.toString adds. Ids u1
                    // and u2 give "[@u1, @u2]", so "@u1, @u2" is inserted at the cursor; an empty
                    // list gives "[]" and inserts nothing.
                    map { contact ->
                        "@${contact.tmmId}"
                    }.toList().toString().apply {
                        val editable = commentEdit.editableText
                        val selectionStart = commentEdit.selectionStart
                        editable.insert(selectionStart, substring(1, length - 1))
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Released before the view goes away, pairing with show() in onActivityCreated.
        keyboardHelper?.release()
        super.onDestroyView()
    }

    /**
     * True once every PickerBean reports finished; other item types are skipped, and an empty list
     * counts as ready.
     */
    private fun isAllItemsReady(): Boolean {
        adapter.items.forEach {
            if (it is PickerBean && !it.isFinished()) {
                return false
            }
        }
        return true
    }

    /**
     * Casts every item to PickerBean and starts one coroutine per picture. The upload runs on IO
     * and its result is handled back on the main thread, where anyFailed is shared by all of them.
     * After each completion the readiness check runs, and the call that finds every item finished
     * chooses between the failure toast and postComment.
     */
    private fun uploadImage() {
        showLoadingDialog()
        var anyFailed = false
        adapter.items.forEach {
            val picker = it as PickerBean
            // Reset before launching so a retry after a failed attempt starts clean.
            picker.pending = true
            picker.failed = false
            // The scope belongs to the view lifecycle, so uploads still running are cancelled when
            // the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                val result = withContext(Dispatchers.IO) {
                    uploadHelper.upload("moments/comments", picker.pickerFilePath)
                }
                // A failed upload, or one that gives an empty key, leaves the url unset. The picker
                // still counts toward the "all ready" check, but the comment is then not posted.
                result?.key?.takeIf { key -> key.isNotEmpty() }?.let { key -> picker.setUrl(key) } ?: run {
                    picker.markFailed()
                    anyFailed = true
                }
                if (isAllItemsReady()) {
                    // One failed picture aborts the whole comment, and send is re-enabled for
                    // another try.
                    if (anyFailed) {
                        dismissLoadingDialog()
                        ToastHelper.instance.showToastText(getString(R.string.operate_fail))
                        commentSend.isEnabled = true
                        setCanceledOnTouch(true)
                    } else {
                        postComment()
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_dialog_moments_comment

    companion object Factory {
        /**
         * Every key is always written, with empty strings and -1 as defaults; commentType 1 makes
         * a nearby comment.
         */
        fun newInstance(
            relationId: String,
            parentId: String = "",
            replayContent: String = "",
            replayHint: String = "",
            replayPosition: Int = -1,
            commentType: Int = 0
        ): CommentDialogFragment {
            val dialog = CommentDialogFragment()
            val bundle = Bundle()
            bundle.putString("RELATION_ID", relationId)
            bundle.putString("PARENT_ID", parentId)
            bundle.putString("REPLAY_CONTENT", replayContent)
            bundle.putString("REPLAY_HINT", replayHint)
            bundle.putInt("REPLAY_POSITION", replayPosition)
            bundle.putInt("COMMENT_TYPE", commentType)
            dialog.arguments = bundle
            return dialog
        }

    }
}
