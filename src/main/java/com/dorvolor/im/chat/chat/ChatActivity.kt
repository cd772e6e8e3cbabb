/*
 * Hosts the screen for one single or group conversation. It builds the conversation from the
 * launching Intent, shows its messages in a RecyclerView of sent and received cells, and turns
 * typed input, results from other screens and cell taps into send calls on ChatMessageViewModel
 * and the other view models. Loading goes through SmoothRefreshLayout: a first page (the newest
 * messages, or the messages around a searched one), older pages added at the top on pull-down, and
 * newer ones appended on load-more, all written into adapter.items. Methods share mConversation,
 * chatViewModel.currentUid, isGroup, the adapter's item list and prevPosition for voice playback.
 * onCreate must run initConversation before setupMessageList and setupRefreshLayout, because those
 * later steps read mConversation, currentUid and isGroup, and the loads they start write into the
 * adapter that setupMessageList builds.
 */
package com.dorvolor.im.chat.chat

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelLazy
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import cc.shinichi.library.ImagePreview
import cn.wildfirechat.message.TextMessageContent
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.remote.ChatManager
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.boxing.model.entity.impl.VideoMedia
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import app.ApiResult
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.ReceiptEntity
import com.dorvolor.api.entity.RedPacketEntity
import com.dorvolor.api.repository.RelationshipRepository
import app.common.util.event.EventBus as AppEventBus
import com.dorvolor.common.file.FileTypeUtils
import com.dorvolor.common.storage.FileHelper
import com.dorvolor.im.CameraActivity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StFriendsManager
import com.dorvolor.im.android.sdk.core.StMessageManager
import com.dorvolor.im.android.sdk.extension.userDisplayName
import app.group.GroupManager
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.android.sdk.message.AttachmentType
import com.dorvolor.im.android.sdk.message.CurrencyType
import com.dorvolor.im.android.sdk.message.ReceiptMessage
import com.dorvolor.im.android.sdk.message.RedPacketMessage
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.CellWrapper
import app.ui.ext.buildCells
import app.ui.ext.fromHtml
import app.ui.ext.initToolbar
import app.ui.ext.isShow
import app.ui.ext.setGone
import app.ui.ext.setOnClickListener
import app.ui.ext.setVisible
import app.ui.ext.showToast
import app.ui.ext.summarize
import com.dorvolor.im.chat.event.ReceiptMessageEvent
import com.dorvolor.im.chat.group.GroupChatRecipientPreferenceActivity
import com.dorvolor.im.chat.group.GroupViewModel
import com.dorvolor.im.chat.packet.RedPacketDetailActivity
import com.dorvolor.im.chat.packet.RedPacketExpiredFragment
import com.dorvolor.im.chat.packet.RedPacketViewModel
import com.dorvolor.im.chat.packet.RedPacketWaitOpenFragment
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.chat.vm.ChatMessageViewModel
import com.dorvolor.im.chat.vm.TranslateViewModel
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.mine.mine.UserViewModel
import com.dorvolor.im.mine.receive.SplitBillDetailsActivity
import com.dorvolor.im.mine.transfer.TransferAccountsViewModel
import com.dorvolor.im.mine.vm.SplitViewModel
import com.dorvolor.im.mine.wallet.TransferAndWithdrawProcessResultActivity
import app.chat.model.QuoteMessage
import com.dorvolor.im.sdk.message.TmmConversation
import app.chat.model.TmmMessage
import app.adapter.MultiTypeAdapter
import com.dorvolor.im.style.widget.keyborad.OnKeyboardStateListener
import com.dorvolor.im.style.widget.keyborad.OnPanelChangeListener
import com.dorvolor.im.style.widget.keyborad.OnViewClickListener
import com.dorvolor.im.style.widget.keyborad.PanelSwitchHelper
import com.dorvolor.im.style.widget.keyborad.view.PanelView
import app.utils.ToastHelper
import app.utils.VoicePlayer
import com.dorvolor.im.utils.helper.AppConfigHelper
import com.dorvolor.im.view.DialogCommon
import com.dorvolor.map.impl.MapDisplayActivity
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.RecentEmojiManager
import com.vanniktech.emoji.VariantEmojiManager
import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.coroutines.launch
import me.dkzwm.widget.srl.SmoothRefreshLayout
import me.kareluo.ui.OptionMenu
import me.kareluo.ui.PopupMenuView
import java.io.File
import java.util.ArrayList

/**
 * 聊天（消息列表）
 */
class ChatActivity : BaseActivity() {
    /**
     * Set by initConversation from the conversation type. It decides the toolbar path, the member
     * checks in updateToolbar, how the title is refreshed, and whether onResume and onNewIntent
     * run checkBlockStatus. It must be set before setupToolbar runs, which the onCreate order
     * ensures.
     */
    var isGroup = false
    /**
     * Assigned only in initConversation, and only for Group or Single conversations. Reading it
     * before that throws UninitializedPropertyAccessException. It becomes the toolbar title and is
     * passed to the preference screens.
     */
    private lateinit var userName: String
    /**
     * For groups it falls back to an empty string when the group has no portrait. For single chats
     * it is the peer's portrait as returned, which may be null.
     */
    private var userAvatar: String? = null
    /**
     * Built by initConversation, either taken from StChatManager or created on the spot. Every
     * load and send call in this activity passes it on.
     */
    private lateinit var mConversation: TmmConversation
    /**
     * Stays null until addFriend first needs it. It is then created once and reused for later
     * greeting requests.
     */
    private var mFriendsManager: StFriendsManager? = null


    /**
     * Each ViewModelLazy property creates its view model on first access, using the store and
     * factory producers paired with it. The activity sets chatViewModel.currentUid to the
     * conversation target in initConversation. Most calls that need the peer or group id read it
     * from there, often with !!.
     */
    val chatViewModel by ViewModelLazy(ChatMessageViewModel::class, ChatActivityViewModelStore2(this), ChatActivityViewModelFactory1(this))
    val redPacketViewModel by ViewModelLazy(RedPacketViewModel::class, ChatActivityViewModelStore4(this), ChatActivityViewModelFactory3(this))
    val transferAccountsViewModel by ViewModelLazy(TransferAccountsViewModel::class, ChatActivityViewModelStore6(this), ChatActivityViewModelFactory5(this))
    val splitViewModel by ViewModelLazy(SplitViewModel::class, ChatActivityViewModelStore8(this), ChatActivityViewModelFactory7(this))
    val contactsViewModel by ViewModelLazy(ContactsViewModel::class, ChatActivityViewModelStore10(this), ChatActivityViewModelFactory9(this))
    val groupViewModel by ViewModelLazy(GroupViewModel::class, ChatActivityViewModelStore12(this), ChatActivityViewModelFactory11(this))
    /**
     * Created lazily and bound to this activity's lifecycle. setupMessageList registers the send,
     * conversation, portrait, delete and unread-count listeners on it.
     */
    val messageManager: StMessageManager by lazy {
        StMessageManager(lifecycle)
    }
    val userViewModel by ViewModelLazy(UserViewModel::class, ChatActivityViewModelStore14(this), ChatActivityViewModelFactory13(this))
    /**
     * The adapter position of the voice item that playback last started, or -1 before any
     * playback. The VoicePlayer callbacks in playVoice use it to choose which row gets the
     * "finish" or "play" payload.
     */
    private var prevPosition = -1
    val translateViewModel by ViewModelLazy(TranslateViewModel::class, ChatActivityViewModelStore16(this), ChatActivityViewModelFactory15(this))
    /**
     * Built in setupMessageList. Several methods change adapter.items directly and then call the
     * matching notify method, so the list and the RecyclerView stay in step. The list entries are
     * cast to TmmMessage wherever they are read back.
     */
    lateinit var adapter: MultiTypeAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Stays null until setupPanelSwitch runs. Every use goes through ?., so a touch or back press
     * that comes earlier does nothing to the panels.
     */
    private var panelSwitchHelper: PanelSwitchHelper? = null

    /**
     * Appends one live message at the end of the list, after trimming older rows so the list
     * cannot grow without limit.
     */
    fun addMessageToList(message: TmmMessage?) {
        timber.log.Timber.d("----------------------ui add Message---------------------------" + adapter.itemCount + " " + message?.messageId + "  " + message?.message?.messageUid)
        // Once the list holds more than 80 rows, the 40 oldest are dropped before the new one is
        // added. For example, 81 rows become 41, then 42 after the append. The removal is reported
        // before the insert, so the inserted position is worked out against the list as it is
        // after trimming.
        if (adapter.items.size > 80) {
            adapter.items.subList(0, 40).clear()
            adapter.notifyItemRangeRemoved(0, 40)
        }
        adapter.items.add(message)
        // The position is read after add, so it is the index of the row just appended.
        adapter.notifyItemInserted(adapter.items.size - 1)
    }

    /**
     * Wires the toolbar. updateToolbar(true) runs at once. For groups it also runs again with
     * false whenever groupViewModel.membersChanged emits.
     */
    fun setupToolbar() {
        if (isGroup) {
            groupViewModel.membersChanged
                .observe(this) {
                    updateToolbar(false)
                }
        }
        updateToolbar(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The clicked item's id is never checked, so any menu item opens the group or single-chat
        // preference screen. Returning false leaves the click unconsumed.
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                if (isGroup) {
                    GroupChatRecipientPreferenceActivity.start(this@ChatActivity, chatViewModel.currentUid, userName)
                } else {
                    ChatRecipientPreferenceActivity.launch(this@ChatActivity, chatViewModel.currentUid, userName, userAvatar)
                }
                return false
            }
        })
    }

    /**
     * Installs the emoji provider and adds an EmojiView to panel_emotion. Picking an emoji types
     * it into chatInputBoxView and records it in the recent and variant stores passed to the popup
     * builder. The view's backspace deletes from the input box, not from the panel.
     */
    fun setupEmojiPanel() {
        EmojiManager.install(com.vanniktech.emoji.google.GoogleEmojiProvider())
        val recentEmoji = RecentEmojiManager(this)
        val variantEmoji = VariantEmojiManager(this)
        val emojiView =
                EmojiView(
                    this,
                    { _, emoji ->
                        chatInputBoxView.input(emoji)
                        recentEmoji.addEmoji(emoji)
                        variantEmoji.addVariant(emoji)
                    },
                    null,
                    EmojiPopup.Builder.fromRootView(panel_emotion)
                    .setRecentEmoji(recentEmoji)
                    .setVariantEmoji(variantEmoji)
                    .setBackgroundColor(ContextCompat.getColor(
                        this,
                        R.color.chat_input_pan_back_color
                    ))
                    .setIconColor(Color.parseColor("#bdbdbd"))
                    .setDividerColor(ContextCompat.getColor(
                        this,
                        R.color.divider_ECEDF2
                    ))
                )

        panel_emotion.addView(emojiView)
        emojiView.setOnEmojiBackspaceClickListener {
            chatInputBoxView.backspace()
        }
    }

    /**
     * Builds PanelSwitchHelper over the switch layout, the panel container and the content view.
     * Every keyboard or panel show/hide event scrolls to the last message, so the newest row stays
     * in view when the input area changes height.
     */
    fun setupPanelSwitch() {
        val builder =
            PanelSwitchHelper.Builder(
                this
            )
        builder.bindPanelSwitchLayout(R.id.panel_switch_layout)
        builder.bindPanelContainer(R.id.panel_container)
        builder.bindContentView(R.id.content_view)
        builder.addKeyboardStateListener(object : OnKeyboardStateListener {

            override fun onKeyboardStateChanged(visible: Boolean) {
                scrollToLastMessage()
            }

        })
        // A click on a panel trigger view passes through updateEmojiMoreSelection, which keeps the
        // highlight of the emoji and more buttons in step with the panel that was toggled.
        builder.addViewClickListener(object : OnViewClickListener {
            override fun onViewClick(view: View) {
                updateEmojiMoreSelection(
                    view
                )
            }
        })
        builder.addPanelChangeListener(object : OnPanelChangeListener {
            // When the keyboard replaces a panel, neither panel is open, so both trigger buttons
            // lose their selected state.
            override fun onKeyboardShown() {
                scrollToLastMessage()
                chatInputBoxView.findViewById<AppCompatImageView>(R.id.chatMore).isSelected = false
                chatInputBoxView.findViewById<AppCompatImageView>(R.id.chatEmoji).isSelected = false
            }

            override fun onPanelHidden() {
                scrollToLastMessage()
            }

            override fun onPanelShown(view: PanelView) {
                scrollToLastMessage()
            }

            override fun onPanelSizeChanged(
                panelView: PanelView,
                portrait: Boolean,
                oldWidth: Int,
                oldHeight: Int,
                width: Int,
                height: Int
            ) {

            }
        })

        // From here on panelSwitchHelper is non-null, and hidePanel calls in the touch handler,
        // onBackPressed and onActivityResult take effect.
        panelSwitchHelper = builder.build()

        warningTipsView.setOnClickListener(DebouncedClickListener(500L, this))
    }

    /**
     * Pull-down paging toward older messages. The current first row is the anchor. When the list
     * is empty the anchor is 0L, but onRefreshing only calls this when rows exist.
     */
    fun loadMoreMessages() {
        val firstMessage = if (adapter.items.size > 0) {
            adapter.items.first() as TmmMessage
        } else {
            null
        }
        chatViewModel.getMessageList(
            firstMessage?.messageId ?: 0L, mConversation, true
        ).observe(this) {
            // A non-empty page is added above the existing rows as one range insert. An empty page
            // turns off auto refresh, so pull-down paging stops once no older messages come back.
            // refreshComplete runs in both cases, ending the spinner.
            if (it.size > 0) {
                adapter.items.addAll(0, it)
                adapter.notifyItemRangeInserted(0, it.size)
            } else {
                refreshLayout.setEnableAutoRefresh(false)
            }
            refreshLayout.refreshComplete()
        }
    }

    /**
     * Chooses between two first loads. Search mode needs both a keyword and a focusMessageId other
     * than -1. Any other combination loads the newest page.
     */
    fun loadMessages(searchKeyword: String?, focusMessageId: Long) {
        if (searchKeyword != null && focusMessageId != -1L) {
            // Loads the messages around the focused one and replaces the list. It then scrolls to
            // the focused message's index, found with an early exit from forEachIndexed. For
            // example, with ids [10, 11, 12] and focus 11 the scroll goes to position 1. If the id
            // is not in the page, scrollIndex stays -1.
            chatViewModel.loadAroundMessages(mConversation, focusMessageId).observe(this) {
                adapter.submitList(it.toMutableList())
                var scrollIndex = -1
                run breaking@{
                    it.forEachIndexed { index, tmmMessage ->
                        if (focusMessageId == tmmMessage.messageId) {
                            scrollIndex = index
                            return@breaking
                        }
                    }
                }
                chatMessageListView.layoutManager?.scrollToPosition(scrollIndex)
                refreshLayout.refreshComplete()
            }
        } else {
            // Long.MAX_VALUE as the anchor asks for the newest page. After replacing the list,
            // this callback scrolls to the end, sends any pending receipt from the launch intent,
            // and calls StChatManager.deleteConversation for every conversation type. It does this
            // each time the observer fires.
            chatViewModel
                .getMessageList(
                    Long.MAX_VALUE, mConversation, true
                )
                .observe(this) {
                    adapter.submitList(it.toMutableList())
                    scrollToLastMessage()
                    handleReceiptEvent()
                    StChatManager.deleteConversation(mConversation)
                    refreshLayout.refreshComplete()
                }
        }
    }

    /**
     * Reads the ReceiptMessageEvent that launch put under RECEIPT_EVENT. When it is present, the
     * event is sent as a receipt message to the current target in this conversation. When it is
     * absent, nothing happens.
     */
    fun handleReceiptEvent() {
        val stickyEvent = intent.getParcelableExtra<ReceiptMessageEvent>(RECEIPT_EVENT)
        if (stickyEvent != null) {
            chatViewModel.sendReceiptMessage(
                chatViewModel.currentUid, mConversation, stickyEvent
            )
        }
    }

    /**
     * Load-more paging toward newer messages, anchored on the last row's messageId (0L if the list
     * is empty). Results are appended. An empty page disables load-more. Load-more starts enabled
     * only in search mode, so this path runs after jumping into older history.
     */
    fun loadLatestMessages() {
        val lastMessage = if (adapter.items.size > 0) {
            adapter.items.last() as TmmMessage
        } else {
            null
        }
        chatViewModel
            .getLatestMessages(lastMessage?.messageId ?: 0L, mConversation)
            .observe(this) {
                adapter.addItems(it)
                refreshLayout.refreshComplete()
                if (it.size == 0) {
                    refreshLayout.setDisableLoadMore(true)
                }
            }
    }

    /**
     * Toggles voice playback for the tapped row on the shared VoicePlayer singleton. The listener
     * is installed only while none is set, and onDestroy clears it, so each activity instance
     * installs its own.
     */
    fun playVoice(
        mVoiceManage: VoicePlayer,
        position: Int,
        data: TmmMessage
    ) {
        if (mVoiceManage.playListener == null) {
            mVoiceManage.playListener = object :
                VoicePlayer.OnPlayListener {
                // onError, onStop and onComplete copy prevPosition before posting. The "finish"
                // payload then goes to the row that was playing, even if prevPosition changes
                // before the runnable runs. runOnUiThread keeps adapter updates on the main
                // thread, whatever thread the player calls back on.
                override fun onError() {
                    val playedPosition = prevPosition
                    runOnUiThread {
                        adapter.notifyItemChanged(
                            playedPosition, "finish"
                        )
                    }
                }

                // Unlike the other callbacks, onStart reads prevPosition only when the posted
                // runnable runs, so it marks whichever row was set last.
                override fun onStart() {
                    runOnUiThread {
                        adapter.notifyItemChanged(
                            prevPosition, "play"
                        )
                    }
                }

                override fun onStop() {
                    val playedPosition = prevPosition
                    runOnUiThread {
                        adapter.notifyItemChanged(
                            playedPosition, "finish"
                        )
                    }
                }

                override fun onProgress(
                    time: Long,
                    strTime: String
                ) {

                }

                override fun onComplete() {
                    val playedPosition = prevPosition
                    runOnUiThread {
                        adapter.notifyItemChanged(
                            playedPosition, "finish"
                        )
                    }
                }

                override fun onDuration(
                    time: Long,
                    strTime: String
                ) {
                }
            }
        }

        // Tapping the row that is playing pauses it and marks it finished. Tapping another row
        // while something plays marks the old row finished, stops it, then starts the new one. For
        // example, tapping row 3 while row 5 plays sends "finish" to 5, stops, sets prevPosition
        // to 3 and sends "play" to 3. With nothing playing, the tapped row just starts.
        if (prevPosition == position && mVoiceManage.isPlaying()) {
            mVoiceManage.pausePlay()
            adapter.notifyItemChanged(
                prevPosition, "finish"
            )
        } else {
            if (mVoiceManage.isPlaying()) {
                adapter.notifyItemChanged(
                    prevPosition, "finish"
                )
                mVoiceManage.stopPlay()
                startVoicePlayback(data, position, mVoiceManage)
            } else {
                startVoicePlayback(data, position, mVoiceManage)
            }
        }
    }

    /**
     * prevPosition is set before the "play" payload and before playback starts, so every later
     * callback refers to this row. realPlayVoice runs in lifecycleScope, so it is cancelled when
     * the activity is destroyed.
     */
    fun startVoicePlayback(
        data: TmmMessage,
        position: Int,
        mVoiceManage: VoicePlayer
    ) {
        prevPosition = position
        adapter.notifyItemChanged(position, "play")
        lifecycleScope.launch {
            realPlayVoice(data, mVoiceManage)
        }
    }

    /**
     * Runs setupToolbar, configures paging from the search extras, and then starts the first load.
     * onNewIntent calls it again for a new conversation.
     */
    fun setupRefreshLayout() {
        setupToolbar()
        val searchKeyword = intent.getStringExtra("searchKeyword")
        val focusMessageId = intent.getLongExtra("focusMessageId", -1)
        SmoothRefreshLayout.sDebug = false
        refreshLayout.apply {
            setEnableOverScroll(false)
            setEnableAutoRefresh(false)
            // Load-more, which fetches newer messages, is enabled only when a keyword or a focus
            // id was given. For example, launch with a keyword but no focusMessageId loads the
            // newest page, yet leaves load-more enabled.
            setDisableLoadMore(searchKeyword == null && focusMessageId == -1L)
            setOnRefreshListener(object : SmoothRefreshLayout.OnRefreshListener {

                // With rows present, pull-down turns on auto refresh and fetches older messages.
                // With an empty list it repeats the first load, so a failed or empty start can be
                // retried by pulling.
                override fun onRefreshing() {
                    if (adapter.items.size > 0) {
                        refreshLayout.setEnableAutoRefresh(true)
                        loadMoreMessages()
                    } else {
                        loadMessages(searchKeyword, focusMessageId)
                    }
                }

                override fun onLoadingMore() {
                    loadLatestMessages()
                }
            })
        }
        loadMessages(searchKeyword, focusMessageId)
    }

    /**
     * Outgoing messages prefer the local file while it still exists and otherwise use the url,
     * which may be null. Incoming messages use the url, or an empty string when it is null.
     */
    fun getAttachmentPath(attachment: Attachment, isOutMessage: Boolean): String? {
        return if (isOutMessage) {
            if (FileHelper.isFileExists(attachment.filePath)) {
                attachment.filePath
            } else {
                attachment.url
            }
        } else {
            attachment.url ?: ""
        }
    }

    fun showQuoteMessage(quoteMessage: TmmMessage) {
        findViewById<FrameLayout>(R.id.quoteLayout).setVisible()
        // The tag carries the quoted message to sendTextMessage. The clear button empties the text
        // and hides the layout, which sendTextMessage then ignores.
        findViewById<FrameLayout>(R.id.quoteLayout).tag = quoteMessage
        val fromName = ChatManager.Instance().getUserDisplayName(quoteMessage.uid)
        // The preview reads as the quoted sender's display name, a colon, and a summary built by
        // summarize from the quoted message's type and body.
        findViewById<AppCompatTextView>(R.id.tvQuoteMessageBox).text =
            "$fromName:${quoteMessage.messageType.summarize(resources, quoteMessage.messageBody)}"
        findViewById<AppCompatImageView>(R.id.btnClearQuoteMessage).setOnClickListener(QuoteCloseClickListener(500L, this))
    }

    /**
     * Latitude and longitude default to 0.0 when missing. The address and snapshot extras are
     * required, and !! throws if either is absent. Note that the view model takes longitude before
     * latitude.
     */
    fun sendLocationFromIntent(data: Intent) {
        val snapshotPath = data.getStringExtra("SNAPSHOT_FILE_PATH")
        val locationTitle = data.getStringExtra("LOCATION_ADDRESS")
        val lat = data.getDoubleExtra("latitude", 0.0)
        val lon = data.getDoubleExtra("longitude", 0.0)
        chatViewModel.sendLocationMessage(lon, lat, locationTitle!!, snapshotPath!!, mConversation)
    }

    /**
     * A null Intent, or one from which CameraActivity.getImageResult yields nothing, sends
     * nothing. Otherwise one image message goes out with the result's path, size and dimensions.
     */
    fun sendCameraImage(data: Intent?) {
        data?.let {
            CameraActivity.getImageResult(it)?.let {
                chatViewModel.sendAttachmentMessage(
                    AttachmentType.IMAGE,
                    path = it.path,
                    width = it.width,
                    height = it.height,
                    size = it.size.toLong(),
                    conversation = mConversation,
                )
            }
        }
    }

    /**
     * Sends one attachment message per picked item and skips null entries. Any item that is not an
     * ImageMedia is treated as a VideoMedia, so another media type would fail at the cast. Width
     * and height come from the first and second parts of realWH.
     */
    fun sendMediaFromIntent(data: Intent) {
        Boxing.getResult(data)?.forEach { baseMedia ->
            baseMedia?.let {
                val isImage = it is ImageMedia
                val attachmentType = if (isImage) {
                    AttachmentType.IMAGE
                } else {
                    AttachmentType.VIDEO
                }
                val size = if (isImage) (it as ImageMedia).size else (it as VideoMedia).size
                val wh = it.realWH
                chatViewModel.sendAttachmentMessage(
                    attachmentType,
                    path = it.path,
                    width = wh.first,
                    height = wh.second,
                    size = size,
                    conversation = mConversation,
                )
            }
        }
    }

    /**
     * Takes the selection from FilePickerManager.obtainData() and sends only its first path as a
     * FILE attachment. The file's name, its type from FileTypeUtils, its absolute path and its
     * length go with it. An empty selection sends nothing.
     */
    fun sendFileFromIntent(data: Intent?) {
        lib.filepicker.core.internal.manager.FilePickerManager.obtainData().takeIf { it.isNotEmpty() }?.let {
            val file = File(it[0])
            chatViewModel.sendAttachmentMessage(
                AttachmentType.FILE,
                file.name,
                FileTypeUtils.getFileType(file.name),
                path = file.absolutePath,
                size = file.length(),
                conversation = mConversation,
            )
        }
    }

    /**
     * Sends the typed text. A quote is attached only when the quote layout is visible and its tag
     * holds a TmmMessage. Otherwise the text goes out plain.
     */
    fun sendTextMessage(messageText: CharSequence) {
        if (findViewById<FrameLayout>(R.id.quoteLayout).isShow()
            && findViewById<FrameLayout>(R.id.quoteLayout).tag != null
            && findViewById<FrameLayout>(R.id.quoteLayout).tag is TmmMessage) {
            val tmmMessage = findViewById<FrameLayout>(R.id.quoteLayout).tag as TmmMessage
            val fromName = ChatManager.Instance().getUserDisplayName(tmmMessage.uid)
            // The extra payload is the JSON of the first non-null of attachment, location, vCard,
            // mini-app and moment, checked in that order, or "" when none is set. For example, a
            // quoted message with both an attachment and a location carries only the attachment.
            // Each branch requires the underlying message content, because of the type!! call.
            val quoteMessageContent = when {
                tmmMessage.attachment != null -> QuoteMessage(
                    fromName, tmmMessage.messageBody, tmmMessage.message?.content?.type!!,
                    GsonUtils.toJson(tmmMessage.attachment)
                )
                tmmMessage.location != null -> QuoteMessage(
                    fromName, tmmMessage.messageBody, tmmMessage.message?.content?.type!!,
                    GsonUtils.toJson(tmmMessage.location)
                )
                tmmMessage.vCardMessage != null -> QuoteMessage(
                    fromName, tmmMessage.messageBody, tmmMessage.message?.content?.type!!,
                    GsonUtils.toJson(tmmMessage.vCardMessage)
                )
                tmmMessage.miniAppMessage != null -> QuoteMessage(
                    fromName, tmmMessage.messageBody, tmmMessage.message?.content?.type!!,
                    GsonUtils.toJson(tmmMessage.miniAppMessage)
                )
                tmmMessage.momentMessage != null -> QuoteMessage(
                    fromName, tmmMessage.messageBody, tmmMessage.message?.content?.type!!,
                    GsonUtils.toJson(tmmMessage.momentMessage)
                )
                else -> QuoteMessage(
                    fromName, tmmMessage.messageBody, tmmMessage.message?.content?.type!!, ""
                )
            }
            chatViewModel.sendTextMessage(
                messageText.toString(),
                mConversation,
                GsonUtils.toJson(quoteMessageContent)
            )
            // Clearing the tag and hiding the layout after sending keeps the next message from
            // carrying the same quote.
            findViewById<FrameLayout>(R.id.quoteLayout).tag = null
            findViewById<FrameLayout>(R.id.quoteLayout).setGone()
        } else {
            chatViewModel.sendTextMessage(
                messageText.toString(),
                mConversation
            )
        }
    }

    /**
     * All five extras are required. A missing uid, name, avatar, tmmId or aliasName throws at its
     * !!.
     */
    fun sendContactCard(data: Intent) {
        chatViewModel.sendVCardMessage(
            data.getStringExtra("uid")!!,
            data.getStringExtra("name")!!,
            data.getStringExtra("avatar")!!,
            data.getStringExtra("tmmId")!!,
            data.getStringExtra("aliasName")!!,
            mConversation,
        )
    }

    /**
     * url is optional. The result of the send is reported to SendVoiceMessageCallback, which is
     * built with this activity.
     */
    fun sendVoiceMessage(elapsedTime: Long, file: File, url: String? = null) {
        chatViewModel.sendVoiceMessage(elapsedTime, file, url, mConversation, SendVoiceMessageCallback(this))
    }

    /**
     * Announces that the current user took a red packet. It sends the packet id, the sender's uid
     * and name, the current user's uid and name from UserDataManager, and the packet type. Every
     * entity field used here must be non-null.
     */
    fun sendRedPacketOpenedMessage(redPacketEntity: RedPacketEntity) {
        chatViewModel.sendTakeRedPacketMessage(
            redPacketEntity.id!!,
            redPacketEntity.uid!!,
            redPacketEntity.senderName!!,
            UserDataManager.getInstance().uid,
            UserDataManager.getInstance().userName,
            redPacketEntity.type!!,
            mConversation
        )
    }

    /**
     * Requires the "conversation" Parcelable extra. Name and avatar come from GroupManager for
     * groups and from StChatManager for single chats. Other conversation types leave userName
     * unset, and the TmmConversation fallback below reads it.
     */
    fun initConversation() {
        ChatMessageMultipleSelectObserver.register(lifecycle)

        val conversation = intent.getParcelableExtra<Conversation>("conversation")!!
        if (conversation.type == Conversation.ConversationType.Group) {
            GroupManager.getGroupInfo(conversation.target).let {
                userName = it?.name ?: ""
                userAvatar = it?.portrait ?: ""
            }

        }
        if (conversation.type == Conversation.ConversationType.Single) {
            StChatManager.getUserInfo(conversation.target, true).let {
                userName = it.userDisplayName()
                userAvatar = it.portrait
            }
        }

        // An existing TmmConversation from StChatManager is used when there is one. Otherwise a
        // new one is built from the Conversation, with avatarUrl falling back to userName when
        // userAvatar is null.
        mConversation = StChatManager.getTmmConversation(conversation) ?: TmmConversation(
            conversationId = conversation.target,
            conversationType = conversation.type.ordinal,
            name = userName,
            avatarUrl = userAvatar ?: userName,
            conversation = conversation
        )
        // Registers this as the current conversation on StMessageManager. onBackPressed and
        // onDestroy set it back to null.
        StMessageManager.setCurrentConversation(mConversation)
        // The resolved type ordinal, id, name and avatar are copied into this activity's own
        // Intent.
        intent.putExtra("chatType", conversation.type.ordinal)
        intent.putExtra("userId", mConversation.conversationId)
        intent.putExtra("userName", userName)
        intent.putExtra("userAvatar", userAvatar)


        // currentUid must be set here before setupMessageList, setupRefreshLayout and
        // updateToolbar run, because they dereference it with !!.
        chatViewModel.currentUid = mConversation.conversationId
        isGroup = conversation.type == Conversation.ConversationType.Group
        // Group chats are marked read at once; single chats fetch the peer's language instead.
        if (isGroup) {
            StChatManager.deleteConversation(mConversation)
        } else {
            userViewModel.getLanguageByUser(chatViewModel.currentUid!!)
        }
    }

    /**
     * Sets up the list, its cell types and click routing, and then the message-manager listeners
     * and the unread badge. Every click lambda takes (view, position, data, isLongClick) and
     * returns Unit. A long click opens showQuickPanel for every cell type wrapped here.
     */
    fun setupMessageList() {

        val redPacketItemClickListener = { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
            if (isLongClick) {
                showQuickPanel(view, position, data)
            } else {
                handleRedPacketClick(position, data)
            }
            Unit
        }
        val transferItemClickListener = { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
            if (isLongClick) {
               showQuickPanel(view, position, data)
            } else {
               takeTransferAccounts(position, data)
            }
            Unit
        }

        // A short click acts only when the message carries a receipt id. It fetches the current
        // user's receipt details, updates the row when the result is non-null, and opens
        // SplitBillDetailsActivity even when the result is null. This listener is also wired to
        // the vCard, mini-app, moment, nearby and channel-news cells. On those, a short click does
        // nothing unless a receipt id is present.
        val paySplitBillItemClickListener = { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
            when {
                isLongClick -> {
                   showQuickPanel(view, position, data)
                }
                data.receiptMessage?._id != null -> {
                    showLoading()
                    val id = data.receiptMessage?._id!!
                    splitViewModel.getReceiptDetailsInfoOfMy(id).observe(this) {
                        hideLoading()
                        if (it != null) {
                            refreshSplitBillEntity(position, data, it, data.receiptMessage!!)
                        }
                        SplitBillDetailsActivity.start(
                            this,
                            id,
                            position,
                            data.name
                        )
                    }
                }
            }
            Unit
        }
        // The player is the app-wide singleton, shared with playVoice and onDestroy.
        val mVoiceManage = VoicePlayer.getInstance(applicationContext)
        val playAudioItemClickListener = { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
            when {
                isLongClick -> {
                    showQuickPanel(view, position, data)
                }
                else -> playVoice(mVoiceManage, position, data)
            }
            Unit
        }
        val locationItemClickListener = { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
            when {
                isLongClick -> {
                    showQuickPanel(view, position, data)
                }

                else -> {
                    val location = data.location
                    if (location != null) {
                        MapDisplayActivity.start(this, location.latitude, location.longitude, location.address)
                    }
                }
            }
            Unit
        }

        // Any click on a text cell, short or long, opens the quick panel.
        val translateItemClickListener = { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
            showQuickPanel(view, position, data)
            Unit
        }


        linearLayoutManager = LinearLayoutManager(this)
        chatMessageListView.layoutManager = linearLayoutManager
        // The divider decoration draws the given drawable between rows.
        val divider = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        val drawableResource = getDrawable(
            R.drawable.drawable_transparent_space_line_10dp
        )!!
        divider.setDrawable(
            drawableResource
        )
        chatMessageListView.addItemDecoration(
            divider
        )


        // Zero change duration makes partial updates, such as the voice "play"/"finish" payloads
        // and translation refreshes, apply without a change animation.
        chatMessageListView.itemAnimator?.changeDuration = 0

        // Registers one cell type per message kind and direction, each wrapped with its click
        // listener. Attachment cells open a preview on a short click. Video cells react only to
        // long clicks. NotifyCell gets no click wrapper.
        adapter = chatMessageListView
            .buildCells()
            .register(
                ReceivedTextCell(R.layout.chat_received_message_text_item_view), CellWrapper(translateItemClickListener)
            )
            .register(
                SentTextCell(R.layout.chat_sent_message_text_item_view), CellWrapper(translateItemClickListener)
            )
            .register(
                ReceivedAttachmentCell(R.layout.chat_received_message_attachment_item_view),
                CellWrapper { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
                    if (isLongClick) {
                        showQuickPanel(view, position, data)
                    } else {
                        openImagePreview(data)
                    }
                }
            )
            .register(
                SentAttachmentCell(R.layout.chat_sent_message_attachment_item_view),
                CellWrapper { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
                    if (isLongClick) {
                        showQuickPanel(view, position, data)
                    } else {
                        openImagePreview(data)
                    }
                }
            )
            .register(
                ReceivedVoiceCell(R.layout.chat_received_message_voice_item_view),
                CellWrapper(playAudioItemClickListener)
            )
            .register(
                SentVoiceCell(R.layout.chat_sent_message_voice_item_view),
                CellWrapper(playAudioItemClickListener)
            )
            .register(
                ReceivedLocationCell(R.layout.chat_received_message_location_item_view),
                CellWrapper(locationItemClickListener)
            )
            .register(
                SentLocationCell(R.layout.chat_sent_message_location_item_view),
                CellWrapper(locationItemClickListener)
            )
            .register(
                ReceivedVideoCell(R.layout.chat_received_message_video_item_view),
                CellWrapper { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
                    if (isLongClick) {
                        showQuickPanel(view, position, data)
                    }
                }
            )
            .register(
                SentVideoCell(R.layout.chat_sent_message_video_item_view),
                CellWrapper { view: View, position: Int, data: TmmMessage, isLongClick: Boolean ->
                    if (isLongClick) {
                        showQuickPanel(view, position, data)
                    }
                }
            )
            .register(
                NotifyCell(R.layout.chat_notify_message_item_view)
            )
            .register(
                SentRedPacketCell(R.layout.chat_sent_message_red_packet_item_view),
                CellWrapper(redPacketItemClickListener)
            )
            .register(
                ReceivedRedPacketCell(R.layout.chat_received_message_red_packet_item_view),
                CellWrapper(redPacketItemClickListener)
            )
            .register(
                ReceivedTransferCell(R.layout.chat_received_message_transfer_item_view),
                CellWrapper(transferItemClickListener)
            )
            .register(
                SentTransferCell(R.layout.chat_sent_message_transfer_item_view),
                CellWrapper(transferItemClickListener)
            )
            .register(
                SentReceiptCell(R.layout.chat_sent_message_receipt_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                ReceivedReceiptCell(R.layout.chat_received_message_receipt_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                SentVCardCell(R.layout.chat_sent_message_vcard_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                ReceivedVCardCell(R.layout.chat_received_message_vcard_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                SentMiniAppCell(R.layout.chat_sent_message_mini_app_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                ReceivedMiniAppCell(R.layout.chat_received_message_mini_app_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                SentMomentCell(R.layout.chat_sent_message_moment_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                ReceivedMomentCell(R.layout.chat_received_message_moment_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                SentNearbyCell(R.layout.chat_sent_message_nearby_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                ReceivedNearbyCell(R.layout.chat_received_message_nearby_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                SentChannelNewsCell(R.layout.chat_sent_message_channel_news_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                ReceivedChannelNewsCell(R.layout.chat_received_message_channel_news_item_view),
                CellWrapper(paySplitBillItemClickListener)
            )

            .register(
                SentChannelNewsCell2(R.layout.chat_sent_message_channel_news_item_view2),
                CellWrapper(paySplitBillItemClickListener)
            )
            .register(
                ReceivedChannelNewsCell2(R.layout.chat_received_message_channel_news_item_view2),
                CellWrapper(paySplitBillItemClickListener)
            )
            .build()
        chatMessageListView.adapter = adapter

        //触摸消息列表时收起键盘和面板
        chatMessageListView.onTouchEventConversationRecyclerView {
            KeyboardUtils.hideSoftInput(this)
            panelSwitchHelper?.hidePanel()
        }


        // A conversation change refreshes the title and rebinds every row. The send, portrait and
        // delete events go to listener classes built with this activity.
        messageManager.setOnMessageSendListener(ChatMessageListenerSendCallback(this))
        messageManager.setOnConversationChangeListener {
            refreshTitleAndMemberCount()
            adapter.notifyDataSetChanged()
        }
        messageManager.setOnPortraitChangeListener(ChatMessageListenerPortraitCallback(this))
        messageManager.setOnMessageDeleteListener(ChatMessageListenerDeleteCallback(this))


        // Badge rule: a count of 99 or more shows "99+", and anything less shows the number. For
        // example, 120 gives "99+" and 98 gives "98". At start a zero count still sets the text
        // "0" but leaves visibility untouched. The listener hides the badge at zero and runs its
        // updates on the UI thread.
        val unreadCount = StChatManager.getUnreadCount()
        if (unreadCount.unread > 0) {
            messageCountView.setVisible()
        }
        messageCountView.text = if (unreadCount.unread >= 99) "99+" else unreadCount.unread.toString()
        messageManager.setOnUnreadCountChangeListener { count ->
            runOnUiThread {
                if (count > 0) {
                    messageCountView.setVisible()
                    messageCountView.text = if (count >= 99) "99+" else count.toString()
                } else {
                    messageCountView.setGone()

                }
            }
        }
    }

    /**
     * Opens a full-screen preview only for IMAGE attachments; other taps do nothing. The image
     * source comes from getAttachmentPath, and a long click on the large image hands that same
     * path to ImageDownloadListener. Both the path and thumbUrl must be non-null here.
     */
    fun openImagePreview(message: TmmMessage) {
        val attachment = message.attachment
        if (attachment != null && attachment.type == AttachmentType.IMAGE.ordinal) {
            val imagePath = getAttachmentPath(attachment, message.isOutMessage)
            val preview = ImagePreview.getInstance()
            preview.setContext(this)
            preview.setEnableClickClose(true)
            preview.setShowDownButton(false)
            preview.setLoadStrategy(ImagePreview.LoadStrategy.NetworkAuto)
            preview.setImage(imagePath!!, message.thumbUrl!!)
            preview.setBigImageLongClickListener(ImageDownloadListener(imagePath))
            preview.start()
        }
    }

    /**
     * 更新头部
     */
    fun updateToolbar(forceUpdate: Boolean) {
        // A group the current user is not a member of gets a plain title, no menu and no input
        // box, and the method returns early. forceUpdate is passed through to isMember. Everyone
        // else gets the title with the more menu, but input and menu are removed when
        // StChatManager reports input disabled for the target.
        if (isGroup) {
            if (!groupViewModel.isMember(chatViewModel.currentUid!!, UserDataManager.getInstance().uid, forceUpdate)) {
                toolbar.initToolbar(userName)
                toolbar.menu.clear()
                chatInputBoxView.setGone()
                return
            }
        }
        toolbar.initToolbar(
            userName, R.menu.menu_tool_bar_more
        )
        if (StChatManager.isInputDisabled(chatViewModel.currentUid!!)) {
            chatInputBoxView.setGone()
            toolbar.menu.clear()
        } else {
            chatInputBoxView.setVisible()
        }

    }

    /**
     * 更新数目 群聊成员
     */
    fun refreshTitleAndMemberCount() {
        // Groups refresh the title and member count in a coroutine through
        // RefreshGroupTitleAndMemberCount. In every other case, the toolbar title is set from the
        // target user's display name.
        if (isGroup && chatViewModel.currentUid != null) {
            lifecycleScope
                .launch {
                    RefreshGroupTitleAndMemberCount(this@ChatActivity).execute()
                }
        } else {
            val userInfo = StChatManager.getUserInfo(chatViewModel.currentUid!!)
            toolbar.findViewById<AppCompatTextView>(R.id.titleView).text = userInfo.userDisplayName()
        }
    }

    /**
     * 长按消息显示可选项
     */
    fun showQuickPanel(originalView: View, position: Int, message: TmmMessage) {
        // Builds the long-press menu from the message's own checks. Ids 0 to 5 stand for copy,
        // translate, recall, forward, quote and select, and ChatActivityQuickPanelCallback
        // receives those ids. Select is added for every message. For example, a message that
        // allows only copying and replying shows ids 0, 4 and 5.
        val data = ArrayList<OptionMenu>()
        if (message.canCopy()) {
            val item = OptionMenu(
                getString(R.string.moments_content_copy)
            )
            item.setId(0)
            data.add(item)
        }
        // isTranslate is read, with !!, only when canTranslate is true. A message already being
        // translated or already translated does not offer the option again.
        if (message.canTranslate() && !message.isTranslate!!) {
            val item = OptionMenu(
                getString(R.string.string_translate)
            )
            item.setId(1)
            data.add(item)
        }
        if (message.canRecall()) {
            val item = OptionMenu(
                getString(R.string.string_message_recall)
            )
            item.setId(2)
            data.add(item)
        }
        if (message.canForward()) {
            val item = OptionMenu(
                getString(R.string.string_forward)
            )
            item.setId(3)
            data.add(item)
        }
        if (message.canReply()){
            val item = OptionMenu(
                getString(R.string.string_quote)
            )
            item.setId(4)
            data.add(item)
        }
        val item = OptionMenu(
            getString(R.string.string_select)
        )
        item.setId(5)
        data.add(item)
        val menuView = PopupMenuView(
            this,
            R.layout.layout_custom_menu
        )
        menuView.setOrientation(1)
        menuView.setMenuItems(data)
        menuView.popLayout.setBubbleColor(ColorUtils.getColor(R.color.text_1E2E50))
        menuView.popLayout.setBubbleRadius(resources.getDimensionPixelSize(R.dimen.dp_5))
        menuView.popLayout.setLookLength(resources.getDimensionPixelSize(R.dimen.dp_9))
        menuView.popLayout.setLookWidth(resources.getDimensionPixelSize(R.dimen.dp_12))
        menuView.show(originalView)
        menuView.setOnMenuClickListener(
            ChatActivityQuickPanelCallback(
                this,
                message,
                originalView,
                position
            )
        )
    }

    /**
     * 处理红包点击
     */
    fun handleRedPacketClick(
        position: Int,
        data: TmmMessage
    ) {
        // A packet whose status is true opens its detail screen directly, with no network call.
        // Otherwise the packet info is fetched with a loading indicator and passed to
        // handleRedPacketResult. In both paths the packet _id must be non-null.
        val packetEntity = data.redPacketMessage
        if (packetEntity?.status != true) {
            showLoading()
            redPacketViewModel
                .getRedPacketInfo(
                    data.redPacketMessage?._id!!,
                    data.redPacketMessage?.isCoin() ?: false
                )
                .observe(this) {
                    hideLoading()
                    handleRedPacketResult(position, data, it)
                }
        } else {
            openRedPacketDetailById(
                data.redPacketMessage?._id!!, isGroup, data, true
            )
        }
    }

    /**
     * 收红包
     */
    fun handleRedPacketResult(position: Int, data: TmmMessage, it: ApiResult<RedPacketEntity>) {
        // A success hands the entity on, and a failure shows its message as a toast. Other
        // ApiResult cases are ignored.
        when (it) {
            is ApiResult.Success -> {
                Log.d("fetch", "--------onSuccess---------->")
                handleRedPacketEntity(position, data, it.value)
            }
            is ApiResult.Failure -> {
                Log.d("fetch", "--------onError---------->")
                it.msg.showToast()
            }
            else -> {}
        }
    }

    fun handleRedPacketEntity(
        position: Int,
        data: TmmMessage,
        entity: RedPacketEntity
    ) {
        // The row is first refreshed with the fetched entity. The branches are then checked in
        // order, and the first that matches wins. For example, an expired packet the user already
        // took still shows the expired dialog, because the isExpired check comes before the isTake
        // check.
        refreshRedPacket(
            position, data, entity, data.redPacketMessage!!
        )
        if (entity.isExpired()) {
            refreshRedPacket(
                position, data, entity, data.redPacketMessage!!
            )
            RedPacketExpiredFragment
                .newInstance(
                    supportFragmentManager,
                    entity,
                    getString(R.string.red_packet_expired)
                )
                .setOnTakeListener {
                    openRedPacketDetail(entity, data, true)
                }
        } else if (entity.isTakeFinish()
            && !entity.isTake()
            && entity.isGroup()
        ) {
            RedPacketExpiredFragment
                .newInstance(
                    supportFragmentManager,
                    entity,
                    getString(R.string.string_better_luck_next_time)
                )
                .setOnTakeListener {
                    openRedPacketDetail(entity, data, true)
                }
        } else if (!entity.isGroup()
            && data.isOutMessage
        ) {
            refreshRedPacket(
                position, data, entity, data.redPacketMessage!!
            )
            openRedPacketDetail(
                entity, data, false
            )
        } else if (entity.isTake()
            || entity.isTakeFinish()
        ) {
            refreshRedPacket(
                position, data, entity, data.redPacketMessage!!
            )
            openRedPacketDetail(
                entity, data, false
            )
        } else {
            // Only a packet that is still open reaches this branch. A successful open marks isRec
            // = 1 on the entity, opens the details, updates the row and announces the opening.
            // This fragment requires the entity's uid, sender name, avatar and remark.
            val fragment = RedPacketWaitOpenFragment
                .newInstance(
                    supportFragmentManager,
                    entity.id,
                    entity.uid!!,
                    entity.senderName!!,
                    entity.senderAvatar!!,
                    entity.remark!!,
                    data.redPacketMessage?.isCoin()
                )
            fragment.setSuccessCallback {
                entity.isRec = 1
                openRedPacketDetail(entity, data, false)
                refreshRedPacket(position, data, entity, data.redPacketMessage!!)
                sendRedPacketOpenedMessage(entity)
            }
            fragment.setDetailCallback {
                openRedPacketDetail(entity, data, true)
            }
        }
    }

    /**
     * Opens the detail screen. The group flag comes from the entity, and the sent-or-received flag
     * from the message.
     */
    fun openRedPacketDetail(
        redPacketEntity: RedPacketEntity,
        tmmMessage: TmmMessage,
        refresh: Boolean
    ) {
        RedPacketDetailActivity
            .start(
                this,
                redPacketEntity.id,
                tmmMessage.isOutMessage,
                redPacketEntity.isGroup(),
                tmmMessage.redPacketMessage?.isCoin() ?: false
            )
    }

    /**
     * The same as openRedPacketDetail, but for callers that have only the id. The group flag is
     * the one passed in.
     */
    fun openRedPacketDetailById(
        id: String,
        isGroup: Boolean,
        tmmMessage: TmmMessage,
        refresh: Boolean
    ) {
        RedPacketDetailActivity
            .start(
                this,
                id,
                tmmMessage.isOutMessage,
                isGroup,
                tmmMessage.redPacketMessage?.isCoin() ?: false
            )
    }

    /**
     * 领取转账
     */
    fun takeTransferAccounts(position: Int, data: TmmMessage) {
        // A message without transfer data is ignored. Coin transfers open the result screen
        // directly with the transfer id. Other currencies fetch the transfer details under a
        // loading indicator, and TakeTransferAccountsCallback handles the result.
        val transferAccountsEntity = data.transferAccountsMessage
        if (transferAccountsEntity  != null) {
            if (transferAccountsEntity.currencyType == CurrencyType.COIN.value) {
                TransferAndWithdrawProcessResultActivity
                    .start(this, transferAccountsEntity._id,  103, "")
            } else {
                showLoading()
                transferAccountsViewModel.getTransferDetails(transferAccountsEntity._id)
                    .observe(this, TakeTransferAccountsCallback(transferAccountsEntity,this,data,position))
            }
        }
    }

    /**
     * Checks in order of priority: disabled input hides the input box and menu, a disabled menu
     * only clears the menu, and only after that is the block status queried from the server. The
     * query runs when the warning is already visible or when isPressReset is true. Both callers in
     * this class pass true.
     */
    fun checkBlockStatus(isPressReset: Boolean) {
        if (StChatManager.isInputDisabled(
                chatViewModel.currentUid!!
            )) {
            chatInputBoxView.setGone()
            toolbar.menu.clear()
        } else if (StChatManager.isMenuDisabled(
                chatViewModel.currentUid!!
            )) {
            toolbar.menu.clear()
        } else {
            if (warningTipsView.visibility == View.VISIBLE
                || isPressReset ) {
                contactsViewModel.isBlockBy(chatViewModel.currentUid!!).observe(this) {
                    // Not being friends, or being blocked, shows the warning. Any other answer
                    // hides it. A failed call, or a successful one with no data, leaves the
                    // warning as it was.
                    if (it.isSuccessful) {
                        it.data?.let { blockInfo ->
                            if (blockInfo.isNotFriend()) {
                                findViewById<AppCompatTextView>(R.id.warningTipsView).setVisible()
                            } else if (blockInfo.isBlock()) {
                                findViewById<AppCompatTextView>(R.id.warningTipsView).setVisible()
                            } else {
                                findViewById<AppCompatTextView>(R.id.warningTipsView).setGone()
                            }
                        }
                    }
                }
            }

        }


    }

    /**
     * Sends a friend request for the current target. On success it toasts, optionally sends a
     * greeting of "Hi,Im " plus the user's name when the result asks for one, posts a contacts
     * refresh event and closes this screen. A failure toasts the returned message.
     */
    fun addFriend() {
        showLoading()
        if (mFriendsManager == null) {
            mFriendsManager = StFriendsManager(lifecycle)
        }
        contactsViewModel.requestAddFriend(
            chatViewModel.currentUid!!,
            RelationshipRepository.SourceType.UNKNOWN.value
        ) { result ->
            hideLoading()
            if (result.success) {
                ToastHelper.showToastText(getString(R.string.string_send_greeting_sussce))
                if (result.needsMessage) {
                    mFriendsManager?.requestFriend(
                        chatViewModel.currentUid!!,
                        "Hi,Im " + UserDataManager.getInstance().userName
                    )
                }
                AppEventBus.getInstance().post("com.dorvolor.im.contacts.event.refresh")
                finish()
            } else {
                ToastHelper.showToastText(result.message)
            }
        }
    }

    /**
     * On success, the translated string is converted from HTML to plain text and written into the
     * message's TextMessageContent in place. It is then saved with updateMessageContent and the
     * row is rebound. isTranslate stays true, so the translate option stays hidden.
     */
    fun refreshTranslate(
        result: ApiResult<String>,
        message: TmmMessage,
        position: Int
    ) {
        when (result) {
            is ApiResult.Success -> {
                Log.d("fetch", "--------onSuccess---------->")
                val translated = result.value as String
                (message.message?.content as TextMessageContent)
                    .setContent(translated.fromHtml().toString())
                StChatManager
                    .updateMessageContent(message.messageId, message.message?.content!!)
                adapter.notifyItemChanged(position)
            }
            is ApiResult.Failure -> {
                // On failure, isTranslate is reset to false so the menu offers translation again,
                // the row is rebound and a toast is shown.
                Log.d("fetch", "--------onError---------->")
                message.isTranslate = false
                adapter.notifyItemChanged(position)
                getString(R.string.string_translate_failure).showToast()
            }
            else -> {}
        }


    }

    /**
     * 修改翻译
     */
    fun translateMessage(data: TmmMessage, position: Int) {
        // Only text messages are translated. isTranslate is set before the request so the row and
        // the quick panel reflect the pending state. The body is translated into the app's
        // configured language, and the result goes to refreshTranslate.
        if (data.message?.content is TextMessageContent) {
            data.isTranslate = true
            adapter.notifyItemChanged(position)
            translateViewModel
                .translate(
                    data.messageBody!!,
                    AppConfigHelper
                        .getInstance()
                        .getAppLanguage()
                )
                .observe(this) {
                    refreshTranslate(it, data, position)
                }
        }
    }

    /**
     * isVisBottom is read before the coroutine starts, so the suspend overload receives the list's
     * bottom state as it was when the update was requested, not after the update has changed the
     * layout.
     */
    fun updateMessage(message: TmmMessage, scroll: Boolean = false) {
        val visBottom = chatMessageListView.isVisBottom
        lifecycleScope
            .launch {
                updateMessage(message, scroll, visBottom)
            }
    }

    /**
     * Runs RefreshSplitBill in lifecycleScope for the given row, old receipt message and fetched
     * entity.
     */
    fun refreshSplitBillEntity(
        position: Int,
        data: TmmMessage,
        it: ReceiptEntity,
        oldReceiptMessage: ReceiptMessage
    ) {
        lifecycleScope
            .launch {
                RefreshSplitBill(
                    this@ChatActivity, oldReceiptMessage, it, data, position
                ).execute()
            }
    }

    /**
     * Runs RefreshRedPacket in lifecycleScope for the given row, old packet message and fetched
     * entity.
     */
    fun refreshRedPacket(
        position: Int,
        data: TmmMessage,
        it: RedPacketEntity,
        oldRedPacketMessage: RedPacketMessage
    ) {
        lifecycleScope
            .launch {
                RefreshRedPacket(
                    this@ChatActivity, oldRedPacketMessage, it, data, position,
                ).execute()
            }
    }

    fun refreshSplitBill(
        position: Int,
        data: TmmMessage,
        it: Int,
        oldReceiptMessage: ReceiptMessage
    ) {
        lifecycleScope
            .launch {
                // Its arguments come in a different order, so this call resolves to the
                // four-argument refreshSplitBill overload, not to this method.
                refreshSplitBill(
                    oldReceiptMessage, it, data, position
                )
            }
    }

    /**
     * Scrolls only when the list is non-empty and was at the bottom. Posting defers the scroll
     * until after the current UI-thread work, such as a just-made adapter change.
     */
    fun scrollToBottom(isVisBottom: Boolean) {
        if (adapter.itemCount > 0 && isVisBottom) {
            chatMessageListView.apply {
                post {
                    chatMessageListView.layoutManager?.scrollToPosition(this@ChatActivity.adapter.itemCount - 1)
                }
            }
        }
    }

    /**
     * Each button's selected state follows the clicked view only when that view triggers its
     * panel. The other button is cleared. For example, clicking the emoji trigger copies its state
     * to chatEmoji and sets chatMore to false.
     */
    fun updateEmojiMoreSelection(view: View) {
        chatInputBoxView.findViewById<AppCompatImageView>(R.id.chatMore).isSelected =
            if (view.id == panel_addition.triggerViewId) view.isSelected else false
        chatInputBoxView.findViewById<AppCompatImageView>(R.id.chatEmoji).isSelected =
            if (view.id == panel_emotion.triggerViewId) view.isSelected else false
    }

    /**
     * Jumps to position itemCount - 1. With no rows it does nothing.
     */
    fun scrollToLastMessage() {
        if (adapter.itemCount > 0) {
            chatMessageListView.layoutManager?.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Asks for confirmation with a red confirm button. Only the confirm callback receives the
     * messages, and cancel uses the shared DeleteMessageNegativeCallback.
     */
    fun onDeleteMessage(messages: List<TmmMessage>) {
        val dialog = DialogCommon(this)
        dialog.setConfirmTextColor(R.color.theme_color_red)
        dialog.setOnCancelListener(DeleteMessageNegativeCallback)
        dialog.setOnConfirmListener(DeleteMessagePositiveCallback(messages))
        dialog.showDialog(getString(R.string.string_delete_now))
    }

    /**
     * Every selected message must have its underlying message, because of the !! on each. The
     * onBackPressed that follows first closes an open panel, or otherwise ends multi-select, or
     * otherwise leaves the chat.
     */
    fun onForwardMessage(messages: List<TmmMessage>) {
        ForwardMessageToSomeBodyActivity.start(
            this,
            messages.map { it.message!! }.toMutableList()
        )
        onBackPressed()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, and any open panel is closed first. Each request
        // code has its own independent branch below.
        if (resultCode == RESULT_OK) {
            panelSwitchHelper?.hidePanel()
            // Request code 10001 clears the view model and the list. When the result's quitGroup
            // flag is set, it detaches the send listener, deletes the conversation and finishes.
            // The return stops any other branch from running for this result.
            if (10001 == requestCode) {
                chatViewModel.reset()
                adapter.items.clear()
                adapter.notifyDataSetChanged()
                val quitGroup = (data?.getBooleanExtra(
                    "quitGroup", false
                )
                    ?: false)
                timber.log.Timber.d("------------onActivityResult----------$quitGroup")
                if (quitGroup) {
                    messageManager.setOnMessageSendListener(null)
                    chatViewModel
                        .deleteConversation(
                            chatViewModel.currentUid!!
                        )
                    finish()
                }
                return
            }

            // The position extra must index an existing row, because a missing one falls back to
            // -1. paid becomes 1 or 0 for the row update, and a take-receipt message naming the
            // sender from the extras follows.
            if (3001 == requestCode && data != null) {
                val position = data.getIntExtra("position", -1)
                val paid = data.getBooleanExtra("paid", false)
                val senderId = data.getStringExtra("senderId")
                val senderName = data.getStringExtra("senderName")
                val tmmMessage = adapter.items[position] as TmmMessage
                refreshSplitBill(
                    position,
                    tmmMessage,
                    if (paid) 1 else 0,
                    tmmMessage.receiptMessage!!
                )
                chatViewModel
                    .sendTakeReceiptMessage(
                        chatViewModel.currentUid,
                        senderId!!,
                        senderName!!,
                        mConversation,
                    )
            }
            // Request codes 1029 and 1031 both send a transfer message through
            // transferAccountsViewModel. The receiver's display name goes with it, and the request
            // code is passed through.
            if (1029 == requestCode
                || 1031 == requestCode
            ) {
                if (data != null) {
                    val receiverName = StChatManager.getUserInfo(chatViewModel.currentUid!!, false).displayName
                    transferAccountsViewModel
                        .sendMessage(
                            chatViewModel.currentUid!!,
                            receiverName,
                            "[${getString(R.string.string_transfer)}]",
                            data,
                            mConversation,
                            requestCode,
                    )
                }
            }
            if (1028 == requestCode) {
                if (data != null) {
                    redPacketViewModel
                        .sendRedPacketMessage(
                            chatViewModel.currentUid!!,
                            "[${getString(R.string.string_red_packet_title)}]",
                            data,
                            mConversation,
                        )
                }
            }
            if (requestCode == 10401) {
                sendFileFromIntent(data)
            }
            if (requestCode == 1027) {
                sendCameraImage(data)
            }
            if (data != null) {
                if (requestCode == 1024) {
                    sendMediaFromIntent(data)
                } else if (requestCode == 23) {
                    sendLocationFromIntent(data)
                }
            }
            if (1030 == requestCode && data != null) {
                sendContactCard(data)
            }
        }
    }

    /**
     * Back closes an open panel first. If none was open, it ends multi-select and rebinds every
     * row. Only after both does it leave: it clears the current conversation and opens
     * MainActivity, adding CLEAR_TOP and CLEAR_TASK when MainActivity is not already in the stack.
     */
    override fun onBackPressed() {
        if (panelSwitchHelper?.hidePanel() == true) {
            return
        } else if (ChatMessageMultipleSelectObserver.ChatMessageMultipleSelect
                .isSelecting
        ) {
            ChatMessageMultipleSelectObserver.ChatMessageMultipleSelect
                .reset()
            adapter.notifyDataSetChanged()
        } else {
            StMessageManager
                .setCurrentConversation(null)

            val intent = Intent(this, MainActivity::class.java)
            if (!ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
                intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(intent)
            super.onBackPressed()
        }
    }

    /**
     * The order matters: the conversation first, then the adapter, then paging and the first load,
     * then the emoji view and the panel helper. Typed text goes to sendTextMessage, and other
     * input events go to ChatActivityInputListener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        initConversation()
        setupMessageList()
        setupRefreshLayout()
        setupEmojiPanel()
        setupPanelSwitch()
        chatInputBoxView.setOnChatSendListener {
            sendTextMessage(it)
        }
        chatInputBoxView.setListener(ChatActivityInputListener(this))
    }

    /**
     * Clears the current conversation, then detaches and stops the shared VoicePlayer so its
     * callbacks no longer reach this activity's adapter, and releases the panel helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        StMessageManager.setCurrentConversation(null)
        VoicePlayer.getInstance(applicationContext)
            .playListener = null
        VoicePlayer.getInstance(applicationContext)
            .stopPlay()

        panelSwitchHelper?.release()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent comes first so initConversation, setupRefreshLayout and handleReceiptEvent
        // read the new extras. The old rows and view-model state are then cleared before the new
        // conversation loads.
        setIntent(intent)
        chatViewModel.reset()
        adapter.clearItems()
        initConversation()
        setupRefreshLayout()
        panelSwitchHelper?.hidePanel()
        if (!isGroup) {
            checkBlockStatus(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Cancels every notification this app has posted, then refreshes the title. For single
        // chats it also checks the block status again.
        com.blankj.utilcode.util.NotificationUtils.cancelAll()
        refreshTitleAndMemberCount()
        if (!isGroup) {
            checkBlockStatus(true)
        }
    }

    companion object {

        /**
         * The extra key shared by launch, which writes it, and handleReceiptEvent, which reads it.
         */
        const val RECEIPT_EVENT = "receiptEvent"

        /**
         * Builds the chat Intent. FLAG_ACTIVITY_NEW_TASK lets callers without an activity context
         * start it. The receipt, keyword and focus extras are added only when non-null, so a
         * missing focusMessageId reads back as -1 and the normal first load runs.
         */
        fun launch(
            context: Context, conversation: Conversation,receiptEvent: ReceiptMessageEvent? = null,
            searchKeyword: String? = null,
            focusMessageId: Long? = null,
        ) {
            Intent(context, ChatActivity::class.java)
                .apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("userId", conversation.target)
                    putExtra("conversation", conversation)
                    receiptEvent?.also {
                        putExtra(RECEIPT_EVENT, it)
                    }
                    searchKeyword?.also {
                        putExtra("searchKeyword", it)
                    }
                    focusMessageId?.also {
                        putExtra("focusMessageId", it)
                    }
                }
                .also {
                    ContextCompat.startActivity(context, it, null)
                }
        }
    }
}
