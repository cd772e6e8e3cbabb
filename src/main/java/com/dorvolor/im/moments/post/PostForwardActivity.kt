/*
 * Reposts an existing moment with optional text and @-mentions. launch packs the moment into a
 * PostForwardVo extra, and onCreate binds it to the views and wires three click listeners that
 * each ignore repeat clicks within 500 ms. The mention listener opens the contact chooser. Its
 * result, in onActivityResult, replaces selectedContacts and inserts @tags into the editor.
 * sendForward later reads that list and the editor text and posts them through the view model. The
 * emoji panel and the soft keyboard are kept apart: opening the panel hides the keyboard, and a
 * keyboard height above zero hides the panel.
 */
package com.dorvolor.im.moments.post

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.contacts.list.ContactsChooseActivity
import com.dorvolor.im.contacts.list.ContactsVo
import app.moments.ui.holder.MomentItem
import app.ui.ext.loadAvatar
import app.ui.ext.loadRoundImageWithPlaceholder
import app.ui.ext.observeWithOwner
import app.ui.ext.initToolbar
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.ui.ext.toJsonArray
import app.shared.common.keyboard.KeyboardHeightProvider
import app.utils.ToastHelper
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.RecentEmojiManager
import com.vanniktech.emoji.VariantEmojiManager
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.EmojiView
import util.log.Logger

class PostForwardActivity : BaseActivity() {
    private val viewModel: PostMomentsViewModel by viewModels()
    companion object {
        // Request code the caller gets back in onActivityResult; after a successful post this
        // screen sets RESULT_OK with an empty Intent.
        const val POST_FORWARD_REQUEST_CODE = 2200
        fun launch(activity: Activity, moment: MomentItem) {
            // A moment without media uses its author's avatar as the cover. Both momentId and
            // parentId carry the same moment id.
            val vo = PostForwardVo(
                momentId = moment.id,
                momentCover = moment.mediaList?.firstOrNull()?.url ?: moment.userAvatar,
                momentUserName = moment.userName,
                momentContent = moment.content,
                forwardRecommendContent = moment.reportContent,
                parentId = moment.id
            )
            val intent = Intent(activity, PostForwardActivity::class.java)
            intent.putExtra("POST_VO", vo)
            activity.startActivityForResult(intent, POST_FORWARD_REQUEST_CODE)
        }
    }

    /**
     * Null until onCreate assigns it; onDestroy dismisses it.
     */
    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_post_foward)

        findViewById<MaterialToolbar>(R.id.toolbar).let { toolbar ->
            toolbar.initToolbar(getString(R.string.name_re_post))
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
        }

        bindForwardInfo()

        // 防抖点击
        findViewById<MaterialButton>(R.id.forwardSend).setOnClickListener(
            DebouncedSendClickListener(500, this)
        )

        findViewById<AppCompatImageView>(R.id.forwardAt).setOnClickListener(
            MentionClickListener(500, this)
        )

        findViewById<AppCompatImageView>(R.id.forwardEmoji).setOnClickListener(
            EmojiToggleClickListener(500, this)
        )

        val userAvatar = UserDataManager.getInstance().userAvatar
        findViewById<AppCompatImageView>(R.id.forwardUserAvatar).loadAvatar(userAvatar)
        
        keyboardHeightProvider = KeyboardHeightProvider(this)
        keyboardHeightProvider?.setKeyboardHeightListener(object : KeyboardHeightProvider.KeyboardHeightListener {
            override fun onKeyboardHeightChanged(height: Int, keyboardOrientation: Int) {
                // A positive height is treated as the keyboard being open, so the emoji panel is
                // hidden and only one input surface shows at a time.
                if (height > 0) {
                    findViewById<FrameLayout>(R.id.emojiPanel).setGone()
                }
            }
        })
        
        setupEmojiPanel()

        // Queued with post so it runs only once the editor is attached; it then shows the height
        // provider and focuses the editor.
        findViewById<MomentEditTextView>(R.id.forwardEdit).post {
            keyboardHeightProvider?.show()
            findViewById<MomentEditTextView>(R.id.forwardEdit).requestFocus()
        }
    }

    // Emoji 面板删除键回调：只打日志
    private object EmojiBackspaceListener : OnEmojiBackspaceClickListener {
        /**
         * Only logs; nothing here edits the editor text.
         */
        override fun onEmojiBackspaceClick(view: View?) {
            Logger.debug("setOnEmojiBackspaceClickListener")
        }
    }

    /**
     * Shared state: the mention listener hands it to the chooser, onActivityResult replaces it,
     * and sendForward serializes it as the mention list.
     */
    private val selectedContacts: ArrayList<ContactsVo> = ArrayList()

    private fun setupEmojiPanel() {
        // The emoji library needs a provider installed before an EmojiView is built, so the
        // install comes first.
        EmojiManager.install(com.vanniktech.emoji.google.GoogleEmojiProvider())
        val recentEmoji = RecentEmojiManager(this@PostForwardActivity)
        val variantEmojiManager = VariantEmojiManager(this@PostForwardActivity)

        // Each picked emoji is recorded in the recent and variant managers, which the popup
        // builder below also uses, and is then inserted into the editor.
        val emojiView = EmojiView(
            this@PostForwardActivity,
            { _, emoji ->
                recentEmoji.addEmoji(emoji)
                variantEmojiManager.addVariant(emoji)
                findViewById<MomentEditTextView>(R.id.forwardEdit).inputEmotion(emoji)
            },
            null,
            EmojiPopup.Builder.fromRootView(findViewById(R.id.emojiPanel))
                .setRecentEmoji(recentEmoji)
                .setVariantEmoji(variantEmojiManager)
                .setBackgroundColor(-1)
                .setIconColor(Color.parseColor("#bdbdbd"))
                .setDividerColor(Color.parseColor("#eeeeee"))
        )
        
        val emotionRoot = findViewById<FrameLayout>(R.id.emojiPanel)
        emotionRoot.addView(emojiView)
        emojiView.setOnEmojiBackspaceClickListener(EmojiBackspaceListener)
    }

    private fun bindForwardInfo() {
        // With no POST_VO extra nothing is bound, and the editor starts empty.
        intent.getParcelableExtra<PostForwardVo>("POST_VO")?.let {
            // A null cover skips the image load and leaves the view as laid out.
            it.momentCover?.apply {
                findViewById<AppCompatImageView>(R.id.forwardMomentCover).loadRoundImageWithPlaceholder(this)
            }

            findViewById<AppCompatTextView>(R.id.forwardMomentTitle).apply { "@${it.momentUserName}".let { s -> text = s } }
            findViewById<AppCompatTextView>(R.id.forwardMomentContent).text = it.momentContent
            // Prefills the editor, so the user edits the recommended text instead of typing from
            // scratch.
            findViewById<MomentEditTextView>(R.id.forwardEdit).setText(it.forwardRecommendContent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are dropped for every request code before any check.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Only request code 102 with data is handled; other results are ignored.
        if (requestCode == 102 && data != null) {
            val contactsVoList = data.getParcelableArrayListExtra<ContactsVo>("CONTACTS_CHOOSE")
            if (contactsVoList != null) {
                // The list is replaced, not appended to. The chooser was handed the previous
                // selection, so its result is treated as the full new set.
                selectedContacts.clear()
                selectedContacts.addAll(contactsVoList)
                // For ids a and b the list prints as "[@a, @b]" and the substring inserts "@a, @b"
                // at the cursor; an empty list gives "[]" and inserts "".
                val contacts = contactsVoList.map { "@${it.tmmId}" }.toList().toString()
                findViewById<MomentEditTextView>(R.id.forwardEdit).editableText.insert(
                    findViewById<MomentEditTextView>(R.id.forwardEdit).selectionStart,
                    // 去掉列表 toString() 两端的方括号
                    contacts.substring(1, contacts.length - 1)
                )
            }
        }

    }

    private fun sendForward() {
        // The button is disabled and loading is shown before the request; both result callbacks
        // undo this.
        findViewById<MaterialButton>(R.id.forwardSend).isEnabled = false
        showLoading()

        // Blank input falls back to the repost label string, so the posted content is never empty.
        val content = if (TextUtils.isEmpty(findViewById<MomentEditTextView>(R.id.forwardEdit).editableText.toString())) {
            getString(R.string.name_re_post)
        } else {
            findViewById<MomentEditTextView>(R.id.forwardEdit).editableText.toString()
        }
        val remidUserIds = selectedContacts.toJsonArray { it.toJson() }
        val originalMomentId = intent.getParcelableExtra<PostForwardVo>("POST_VO")?.momentId

        // The request goes out only when the intent carries a momentId.
        if (originalMomentId != null) {
            viewModel.postMoment(content = content, mention = remidUserIds, type = 3, momentId = originalMomentId).observeWithOwner(this) {
                setOnSucceed {
                    ToastHelper.showToastText("forward success")
                    // The result is set before onBackPressed closes the screen, so the caller's
                    // onActivityResult sees RESULT_OK.
                    setResult(Activity.RESULT_OK, Intent())
                    hideLoading()
                    findViewById<MaterialButton>(R.id.forwardSend).isEnabled = true
                    // 发送成功后自动退出页面
                    onBackPressed()
                }
                setOnError {
                    ToastHelper.showToastText("forward error")
                    hideLoading()
                    findViewById<MaterialButton>(R.id.forwardSend).isEnabled = true
                }
            }
        }
    }

    // 点击防抖的 Listener：delay 毫秒内的重复点击被忽略
    private class DebouncedSendClickListener(private val delay: Long, private val activity: PostForwardActivity) : View.OnClickListener {
        /**
         * Time of the last accepted click; 0 until the first one.
         */
        private var lastTime = 0L
        override fun onClick(v: View) {
            if (delay == 0L) {
                activity.sendForward()
                return
            }
            // With delay 500, a click at 1000 ms is accepted and one at 1300 ms is ignored (300 <
            // 500); the next click is accepted from 1500 ms.
            if (SystemClock.elapsedRealtime() - lastTime < delay) return
            activity.sendForward()
            // The timestamp is taken after sendForward returns, so the window runs from the end of
            // the accepted click's work.
            lastTime = SystemClock.elapsedRealtime()
        }
    }

    private class MentionClickListener(private val delay: Long, private val activity: PostForwardActivity) : View.OnClickListener {
        private var lastTime = 0L
        override fun onClick(v: View) {
            if (delay == 0L) {
                // Passes the current selectedContacts to the chooser; delay 0 skips the debounce.
                ContactsChooseActivity.start(activity, 10, activity.selectedContacts)
                return
            }
            if (SystemClock.elapsedRealtime() - lastTime < delay) return
            ContactsChooseActivity.start(activity, 10, activity.selectedContacts)
            lastTime = SystemClock.elapsedRealtime()
        }
    }

    private class EmojiToggleClickListener(private val delay: Long, private val activity: PostForwardActivity) : View.OnClickListener {
        private var lastTime = 0L
        override fun onClick(v: View) {
            if (delay == 0L) {
                // The keyboard is hidden before the panel is toggled, so the panel never opens
                // under the keyboard.
                KeyboardUtils.hideSoftInput(activity.findViewById<MomentEditTextView>(R.id.forwardEdit))
                val emotionRoot = activity.findViewById<FrameLayout>(R.id.emojiPanel)
                if (emotionRoot.visibility == View.GONE) {
                    emotionRoot.setVisible()
                } else {
                    emotionRoot.setGone()
                }
                return
            }
            // Same debounce as the send listener, with the same 500 ms window.
            if (SystemClock.elapsedRealtime() - lastTime < delay) return
            KeyboardUtils.hideSoftInput(activity.findViewById<MomentEditTextView>(R.id.forwardEdit))
            val emotionRoot = activity.findViewById<FrameLayout>(R.id.emojiPanel)
            if (emotionRoot.visibility == View.GONE) {
                emotionRoot.setVisible()
            } else {
                emotionRoot.setGone()
            }
            lastTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onDestroy() {
        // The height provider is released before the base class tears down the activity.
        keyboardHeightProvider?.dismiss()
        super.onDestroy()
    }

}
