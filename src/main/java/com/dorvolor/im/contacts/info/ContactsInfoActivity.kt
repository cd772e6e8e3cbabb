/*
 * Shows one user's profile and picks one of five stub layouts based on whether the profile is the
 * signed-in user's own, whether the user is a friend, whether they are blocked, and how the page
 * was opened. onStart reads the user id, source and coordinates from the launch intent. Each
 * onResume then calls loadContactInfo, which hands a checked result from the view model to
 * renderContactInfo. renderContactInfo fills the shared header views, inflates the chosen stub
 * into contentView, hides the other inflated stubs, and calls bindInfoViews to wire that layout's
 * buttons. The first render that finds a moments strip triggers one fetch of moment images.
 */
package com.dorvolor.im.contacts.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.ContactsInfoEntity
import com.dorvolor.api.entity.moments.MediaEntity
import com.dorvolor.api.repository.RelationshipRepository.SourceType
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StFriendsManager
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.dialog.DialogBottomSheetCall
import com.dorvolor.im.chat.group.MyGroupListActivity
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.moments.component.MomentImageListView
import com.dorvolor.im.moments.mine.moment.MyMomentsActivity
import com.dorvolor.im.state.AppStatePageFragment
import app.ViewIds
import app.ui.ext.loadAvatarDefault
import app.ui.ext.loadGender
import app.ui.ext.initToolbar
import app.ui.ext.observeWithOwner
import app.ui.ext.requestPermission
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.ToastHelper
import app.image.picker.ImagePreviewHelper
import view.lazy.LazyViewStub
import app.common.util.event.EventBus
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.ThreadUtils

/**
 * Ignores clicks that arrive within [interval] ms of the last handled one.
 */
private inline fun View.click(interval: Long = 500L, crossinline action: (View) -> Unit) {
    // The listener object keeps its own lastClickTime, so each view is throttled on its own. With
    // interval 500: a click at t=1000 runs, one at 1300 is dropped because 300 < 500, and one at
    // 1600 runs. An interval of 0 turns throttling off.
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (interval == 0L) {
                action(v)
                return
            }
            // lastClickTime starts at 0, so the first click runs whenever elapsedRealtime is at
            // least interval.
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            action(v)
            // The time is stamped after action returns, so the quiet window is measured from the
            // end of the action, not from the tap.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}

class ContactsInfoActivity : BaseActivity() {

    private val viewModel: ContactsViewModel by viewModels()
    private lateinit var friendsManager: StFriendsManager

    /**
     * Empty until onStart reads USER_ID. A missing extra also leaves it empty.
     */
    private var userId = ""
    private var source = SourceType.UNKNOWN.value
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Set in onStart to true for every source except CONTACT, including UNKNOWN. It splits the
     * non-friend case between the people layout and the stranger layout.
     */
    private var fromOutContacts = false
    /**
     * Holds the last checked result. Because it stays set across reloads, a later failed load does
     * not replace a page already shown with the empty state.
     */
    private var contactInfo: ContactsInfoEntity? = null

    /**
     * Looked up from the current contentView in bindInfoViews. It stays null when the bound layout
     * has no infoMoments view, and then renderContactInfo skips the moments fetch.
     */
    private var momentsView: MomentImageListView? = null
    /**
     * The inflated stub now shown. bindInfoViews finds its buttons through this view, so it must
     * be assigned before bindInfoViews runs.
     */
    private var contentView: View? = null

    /**
     * Lazy, so each stub is looked up only at its first use in renderContactInfo, after onCreate
     * has set the layout.
     */
    private val selfStub by lazy {
        LazyViewStub<View>(findViewById<ViewStub>(ViewIds.contactsInfoWithSelfStub))
    }
    private val blockedStub by lazy {
        LazyViewStub<View>(findViewById<ViewStub>(ViewIds.contactsInfoWithBlockedStub))
    }
    private val strangerStub by lazy {
        LazyViewStub<View>(findViewById<ViewStub>(ViewIds.contactsInfoWithStrangerStub))
    }
    private val friendsStub by lazy {
        LazyViewStub<View>(findViewById<ViewStub>(ViewIds.contactsInfoWithFriendsStub))
    }
    private val peopleStub by lazy {
        LazyViewStub<View>(findViewById<ViewStub>(ViewIds.contactsInfoWithPeopleStub))
    }

    /**
     * Shows loading and asks the view model to add userId with the current source. On success it
     * may also send a friend request with a greeting that uses the signed-in user's name. It then
     * posts the contacts refresh event and closes the page. On failure only the loading indicator
     * is hidden.
     */
    fun addFriend(name: String) {
        showLoading()
        viewModel.requestAddFriend(userId, source) {
            hideLoading()
            if (it.success) {
                if (it.needsMessage) {
                    friendsManager.requestFriend(
                        userId,
                        "Hi,Im " + UserDataManager.instance.userName
                    )
                }
                EventBus.instance.post("com.dorvolor.im.contacts.event.refresh")
                finish()
            }
        }
    }

    fun loadContactInfo() {
        // The load runs 100 ms later on the UI thread. Because onResume calls this method, every
        // return to the page schedules another load and another observer.
        ThreadUtils.runOnUiThreadDelayed(Runnable {
            showLoadView()
            viewModel.getContactPageInfo(
                fromOutContacts,
                userId,
                source,
                latitude,
                longitude
            )
                .observe(this@ContactsInfoActivity) {
                    hideLoadingView()
                    // A checked result is stored and rendered. Otherwise the empty state is shown
                    // only if nothing has been rendered yet, so a failed refresh keeps the earlier
                    // page.
                    if (it.isChecked) {
                        contactInfo = it.value
                        contactInfo?.let { entity -> renderContactInfo(entity) }
                    } else if (contactInfo == null) {
                        // renderContactInfo never ran on this path, so the toolbar gets its blank
                        // title and back action here.
                        val toolbar = findViewById<MaterialToolbar>(ViewIds.toolbar)
                        toolbar.initToolbar("")
                        toolbar.setNavigationOnClickListener { finish() }
                        AppStatePageFragment.showEmpty(supportFragmentManager)
                    }
                }
        }, 100L)
    }

    /**
     * Only acts on stubs that are already inflated, so hiding never inflates a layout that was not
     * needed.
     */
    fun hideStubView(stub: LazyViewStub<View>) {
        if (stub.isInflated) {
            stub.getOrInflate()?.setGone()
        }
    }
    /**
     * Cleared on the first call, so the renders that follow each onResume do not fetch moments
     * again.
     */
    private var momentsLoadPending = true
    fun loadPeopleMoments() {
        if (!momentsLoadPending) return
        momentsLoadPending = false
        viewModel.getPeopleMomentInfo(userId)
            .observeWithOwner(this) {
                setOnSucceed {
                    // Images are set only when a response exists, viewing is allowed and the list
                    // is non-empty. Each uri is wrapped in a MediaEntity. Otherwise the strip is
                    // left unchanged.
                    if (it != null && it.isAllowView()) {
                        val list = it.moments
                        if (!list.isNullOrEmpty()) {
                            momentsView?.setMomentImage(list.map { uri -> MediaEntity(uri) }.toList())
                        }
                    }
                }
                setOnError { ToastHelper.instance.showToastText(getString(R.string.network_error)) }
            }
    }

    /**
     * The platform, group and avatar views are found on the activity. The buttons are found
     * through contentView, and a safe call skips any id a layout lacks, so this one method serves
     * all five layouts. A null group count shows as "0".
     */
    fun bindInfoViews(contactInfo: ContactsInfoEntity) {
        findViewById<AppCompatTextView>(ViewIds.infoFromPlatform).text = contactInfo.from
        if (contactInfo.isFriend()) {
            findViewById<AppCompatTextView>(ViewIds.infoGroups).text =
                String.format(getString(R.string.string_group_numbers), (contactInfo.count ?: 0).toString())
        }
        val avatar = findViewById<AppCompatImageView>(ViewIds.infoAvatar)
        avatar.click {
            // Reads the contactInfo field when the click happens, so the preview uses the latest
            // loaded avatar. Nothing opens when uAvatar is null.
            this.contactInfo?.uAvatar?.let { uri ->
                ImagePreviewHelper.instance.showImagePreview(
                    this,
                    mutableListOf(MediaEntity(uri, 200, 200)),
                    0
                )
            }
        }
        contentView?.findViewById<View>(R.id.infoContactMessage)?.click {
            // The condition reduces to "friend, or the uid matches the signed-in user". Those
            // cases open the single chat and close this page. Any other case sends a friend
            // request.
            if (contactInfo.isFriend() || (!contactInfo.isFriend() && UserDataManager.instance.isUidMatch(contactInfo.objUid))) {
                ChatActivity.launch(
                    this@ContactsInfoActivity,
                    StChatManager.instance.singleConversation(userId),
                )
                finish()
            } else {
                addFriend(contactInfo.uName ?: "")
            }
        }

        contentView?.findViewById<View>(R.id.infoContactMedia)?.click {
            // The call sheet opens from requestPermission's callback for the microphone permission
            // group.
            requestPermission(arrayOf(*PermissionConstants.getPermissions("MICROPHONE"))) {
                DialogBottomSheetCall.show(
                    userId,
                    contactInfo.getName(),
                    contactInfo.uAvatar,
                    fragmentManager = supportFragmentManager
                )

            }
        }
        contentView?.findViewById<View>(R.id.infoEditContact)?.click {
            // Passes the stored entity and the edit-settings destination id, unlike the toolbar
            // menu, which passes only userId.
            ContactSettingActivity.start(this, userId, this.contactInfo, R.id.contactsEditSettingFragment)
        }

        contentView?.findViewById<View>(R.id.infoMomentsTitle)?.click {
            MyMomentsActivity.start(this, contactInfo.objUid!!)
        }

        contentView?.findViewById<View>(R.id.infoGroupsTitle)?.click {
            MyGroupListActivity.start(this, contactInfo.objUid!!)
        }

        contentView?.findViewById<View>(R.id.infoSendGreeting)?.click {
            addFriend(contactInfo.uName ?: "")
        }
        contentView?.findViewById<View>(R.id.coinAddress)?.click {
            ContactsCoinAddressActivity.start(this, userId)
        }
        // Reassigned on every bind, so it always points into the layout now shown.
        momentsView = contentView?.findViewById(R.id.infoMoments)
        momentsView?.setClickListener {
            contactInfo.objUid?.let { uid -> MyMomentsActivity.start(this, uid) }
        }
    }

    /**
     * The branch order decides the layout: own profile, then blocked friend, then blocked
     * non-friend, then friend, then any other non-friend. For example, an unblocked non-friend
     * opened with source CONTACT gets strangerStub, and any other source gets peopleStub.
     */
    fun renderContactInfo(contactInfo: ContactsInfoEntity) {

        val toolbar = findViewById<MaterialToolbar>(ViewIds.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setOnMenuItemClickListener {
            ContactSettingActivity.start(this, userId)
            true
        }
        val avatar = findViewById<AppCompatImageView>(ViewIds.infoAvatar)
        avatar.loadAvatarDefault(contactInfo.uAvatar)

        findViewById<AppCompatTextView>(ViewIds.infoName).text = contactInfo.getName()
        // The nickname row appears, showing uName under the nickname label, only when alias is
        // non-empty. Otherwise it is hidden.
        if (contactInfo.alias != null && contactInfo.alias?.isNotEmpty() == true) {
            findViewById<AppCompatTextView>(ViewIds.infoNickName).setVisible()
            findViewById<AppCompatTextView>(ViewIds.infoNickName).text =
                getString(R.string.string_nick_title) + ": " + contactInfo.uName
        } else {
            findViewById<AppCompatTextView>(ViewIds.infoNickName).setGone()
        }
        val tmmid = getString(R.string.string_tmmid_and_region, contactInfo.uTmmId)
        val uRegion = getString(R.string.string_region, contactInfo.uRegion)
        // A null region counts as length 0. The region is added on a second line only when it is
        // non-empty.
        findViewById<AppCompatTextView>(ViewIds.infoId).text = if (contactInfo.uRegion?.length ?: 0 > 0) {
            "$tmmid\n$uRegion"
        } else {
            tmmid
        }
        // A missing gender is passed as 0.
        findViewById<AppCompatImageView>(ViewIds.infoGender).loadGender(contactInfo.uGender ?: 0)

        // Own profile: the toolbar menu is cleared and the message button is hidden.
        if (!contactInfo.isFriend() && UserDataManager.instance.isUidMatch(contactInfo.objUid)) {
            //自己的个人主页
            findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
                initToolbar("")
                menu.clear()
            }
            contentView = selfStub.getOrInflate()
            hideStubView(blockedStub)
            hideStubView(strangerStub)
            hideStubView(friendsStub)
            hideStubView(peopleStub)
            contentView?.setVisible()
            contentView?.findViewById<View>(R.id.infoContactMessage)?.setGone()
            bindInfoViews(contactInfo)
        } else if (contactInfo.isFriend() && contactInfo.isBlocked()) {

            //加入黑名单
            findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
                initToolbar("", R.menu.menu_tool_bar_more)
            }
            contentView = blockedStub.getOrInflate()
            hideStubView(selfStub)
            hideStubView(strangerStub)
            hideStubView(friendsStub)
            hideStubView(peopleStub)
            contentView?.setVisible()
            bindInfoViews(contactInfo)
        } else if (!contactInfo.isFriend() && contactInfo.isBlocked()) {
            //陌生人
            findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
                initToolbar("", R.menu.menu_tool_bar_more)
            }
            contentView = strangerStub.getOrInflate()
            hideStubView(selfStub)
            hideStubView(blockedStub)
            hideStubView(friendsStub)
            hideStubView(peopleStub)
            contentView?.setVisible()
            bindInfoViews(contactInfo)
            findViewById<AppCompatTextView>(ViewIds.blockedHint)?.setVisible()
        } else if (contactInfo.isFriend()) {
            //已经是好友
            findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
                initToolbar("", R.menu.menu_tool_bar_more)
            }
            contentView = friendsStub.getOrInflate()
            hideStubView(selfStub)
            hideStubView(blockedStub)
            hideStubView(strangerStub)
            hideStubView(peopleStub)
            contentView?.setVisible()
            bindInfoViews(contactInfo)
        } else if (!contactInfo.isFriend()) {
            //手机联系人或者是打开的别人的主页
            findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
                initToolbar("")
                menu.clear()
            }
            if (fromOutContacts) {
                //网上打开的
                contentView = peopleStub.getOrInflate()
                hideStubView(selfStub)
                hideStubView(blockedStub)
                hideStubView(friendsStub)
                hideStubView(strangerStub)
                contentView?.setVisible()
                bindInfoViews(contactInfo)
            } else {
                //手机联系人
                contentView = strangerStub.getOrInflate()
                hideStubView(selfStub)
                hideStubView(blockedStub)
                hideStubView(friendsStub)
                contentView?.setVisible()
                bindInfoViews(contactInfo)
            }
        }
        // Moments load only when the bound layout supplied a moments strip.
        momentsView?.let {
            loadPeopleMoments()
        }
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers use a non-activity context. The extra keys must
         * match the ones read in onStart.
         */
        fun launch(
            context: Context, userId: String,
            source: SourceType = SourceType.UNKNOWN,
            latitude: Double = 0.0,
            longitude: Double = 0.0,
        ) {
            val intent = Intent(context, ContactsInfoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("USER_ID", userId)
            intent.putExtra("SOURCE", source.value)
            intent.putExtra("LATITUDE", latitude)
            intent.putExtra("LONGITUDE", longitude)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_info)
        // Created in onCreate because addFriend needs this lateinit manager, and it is tied to the
        // activity lifecycle.
        friendsManager = StFriendsManager(lifecycle)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the page after returning from screens such as
        // contact settings.
        loadContactInfo()
    }

    override fun onStart() {
        super.onStart()
        // Intent extras are read in onStart, which runs before onResume, so loadContactInfo sees
        // current values.
        userId = intent.getStringExtra("USER_ID") ?: ""
        source = intent.getIntExtra("SOURCE", SourceType.UNKNOWN.value)
        fromOutContacts = source != SourceType.CONTACT.value
        latitude = intent.getDoubleExtra("LATITUDE", 0.0)
        longitude = intent.getDoubleExtra("LONGITUDE", 0.0)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
    }
}
