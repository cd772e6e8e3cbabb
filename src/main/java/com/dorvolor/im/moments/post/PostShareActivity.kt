/*
 * Lets the user pick one of five visibility modes for a post and sends the choice back to the
 * activity that opened it. A caller launches it through start with the current mode and contact
 * list. onCreate reads them, wires the five checked rows and the toolbar button, and
 * setupShareOptions marks the current row. onClick updates shareType and shareName, and the two
 * list-based modes open the contact chooser, whose result onActivityResult copies into shareList.
 * updateAvatarVisibility shows at most one avatar strip, and the throttled toolbar button calls
 * finishWithResult to return type, name and, for list modes, the contacts.
 */
package com.dorvolor.im.moments.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.contacts.list.ContactsChooseActivity
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.widget.AvatarDisplayView
import app.contacts.picker.ContactAvatarBinder
import app.ui.ext.initToolbar
import app.ui.ext.setGone
import app.ui.ext.setTitleWithSubtitle
import app.ui.ext.setVisible

class PostShareActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Passed to startActivityForResult in start, so the result set by finishWithResult reaches
         * the caller under this request code.
         */
        const val SHARE_REQUEST_CODE = 101
        const val SHARE_TYPE = "SHARE_TYPE"
        const val SHARE_NAME = "SHARE_NAME"
        const val SHARE_LIST = "SHARE_LIST"

        /**
         * Mode values stored under SHARE_TYPE; each one matches one checked row, and only
         * SHARE_WITH and SHARE_DO_NOT carry a contact list.
         */
        const val SHARE_ALL = 1
        const val SHARE_CONTACTS = 2
        const val SHARE_PRIVATE = 3
        const val SHARE_WITH = 4
        const val SHARE_DO_NOT = 5

        fun start(
            context: Activity,
            shareType: Int,
            shareList: ArrayList<ContactsVo>
        ) {
            // onCreate reads the list back with getParcelableArrayListExtra, so the entries must
            // arrive as Parcelable ContactsVo objects.
            val intent = Intent(context, PostShareActivity::class.java).apply {
                putExtra(SHARE_TYPE, shareType)
                putExtra(SHARE_LIST, shareList)
            }
            context.startActivityForResult(intent, SHARE_REQUEST_CODE)
        }

    }

    // 防止短时间内重复点击的监听器
    class ThrottledClickListener(
        private val delayMillis: Long,
        private val activity: PostShareActivity
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        /**
         * With a 500 ms delay, a click at t=10000 finishes and stores about 10000, a click at
         * t=10300 is dropped because 300 < 500, and one at t=10600 passes. A delay of 0 skips the
         * check entirely, so every click finishes.
         */
        override fun onClick(v: View) {
            if (delayMillis == 0L) {
                // 如果延迟时间为0，直接执行点击操作，不进行时间检查
                activity.finishWithResult()
                return
            }

            // 只有在延迟时间不为0时才进行时间检查
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime < delayMillis) {
                return
            }

            activity.finishWithResult()
            // The time is taken after finishWithResult returns, so the blocking window starts once
            // that call has finished.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private lateinit var shareWithAvatar: AvatarDisplayView<ContactsVo>
    private lateinit var shareDoNotAvatar: AvatarDisplayView<ContactsVo>
    /**
     * The start value equals SHARE_ALL; onCreate overwrites it from the launch intent.
     */
    private var shareType = 1
    /**
     * Assigned only in onClick, so a result sent without any row being tapped carries this initial
     * value.
     */
    private var shareName: String = ""
    /**
     * Holds the contacts for the current list mode. It is filled from the launch intent, replaced
     * by the chooser result, cleared when switching into a different list mode, and returned by
     * finishWithResult.
     */
    private val shareList = ArrayList<ContactsVo>()
    /**
     * One binder instance is shared by both avatar strips.
     */
    private val avatarLoadEngine = ContactAvatarBinder()

    /**
     * Must run after both avatar views are assigned, because updateAvatarVisibility uses them.
     */
    private fun setupShareOptions() {
        // 找到所有的CheckedTextView并设置标题和描述
        val shareAll = findViewById<AppCompatCheckedTextView>(R.id.shareAll)
        val shareContacts = findViewById<AppCompatCheckedTextView>(R.id.shareContacts)
        val sharePrivate = findViewById<AppCompatCheckedTextView>(R.id.sharePrivate)
        val shareShareWith = findViewById<AppCompatCheckedTextView>(R.id.shareShareWith)
        val shareNotShare = findViewById<AppCompatCheckedTextView>(R.id.shareNotShare)
        shareAll.setTitleWithSubtitle(getString(R.string.post_share_with_all), getString(R.string.post_share_with_all_hint))
        shareContacts.setTitleWithSubtitle(getString(R.string.name_contacts), getString(R.string.post_share_with_contacts_hint))
        sharePrivate.setTitleWithSubtitle(getString(R.string.post_share_with_private), getString(R.string.post_share_with_private_hint))
        shareShareWith.setTitleWithSubtitle(getString(R.string.name_share_with), getString(R.string.post_share_with_select_hint))
        shareNotShare.setTitleWithSubtitle(getString(R.string.post_share_with_not_share), getString(R.string.post_share_with_not_share_hint))
        // For a shareType from 1 to 5 exactly one row is checked; any other value leaves every row
        // unchecked and matches no branch in updateAvatarVisibility.
        shareAll.isChecked = shareType == SHARE_ALL
        shareContacts.isChecked = shareType == SHARE_CONTACTS
        sharePrivate.isChecked = shareType == SHARE_PRIVATE
        shareShareWith.isChecked = shareType == SHARE_WITH
        shareNotShare.isChecked = shareType == SHARE_DO_NOT
        updateAvatarVisibility()
    }

    /**
     * setResult is called before onBackPressed so the result is already in place when the activity
     * closes.
     */
    private fun finishWithResult() {
        val intent = Intent().apply {
            putExtra(SHARE_TYPE, shareType)
            putExtra(SHARE_NAME, shareName)
            if (shareType == SHARE_WITH || shareType == SHARE_DO_NOT) {
                // An empty selection sends no SHARE_LIST extra at all, so the caller sees a
                // missing extra rather than an empty list.
                if (shareList.isNotEmpty()) {
                    putExtra(SHARE_LIST, shareList)
                }
            }
        }
        setResult(RESULT_OK, intent)
        onBackPressed()
    }

    /**
     * Example: SHARE_WITH with three contacts shows those three in shareWithAvatar and hides
     * shareDoNotAvatar. The same mode with an empty list hides both strips.
     */
    private fun updateAvatarVisibility() {
        when (shareType) {
            SHARE_ALL, SHARE_CONTACTS -> {
                shareWithAvatar.setGone()
                shareDoNotAvatar.setGone()
            }

            SHARE_PRIVATE -> {
                shareWithAvatar.setGone()
                shareDoNotAvatar.setGone()
            }

            SHARE_WITH -> {
                if (shareList.isEmpty()) {
                    shareWithAvatar.setGone()
                } else {
                    shareWithAvatar.setAvatarList(shareList)
                    shareWithAvatar.setVisible()
                }
                shareDoNotAvatar.setGone()
            }

            SHARE_DO_NOT -> {
                if (shareList.isEmpty()) {
                    shareDoNotAvatar.setGone()
                } else {
                    shareDoNotAvatar.setAvatarList(shareList)
                    shareDoNotAvatar.setVisible()
                }
                shareWithAvatar.setGone()
            }
        }
    }

    /**
     * Only request code 102 is handled. A cancelled result, null data or a missing list leaves
     * shareList and shareType as they were.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            // 联系人选择页返回的结果
            102 -> {
                if (data == null) {
                    return
                }
                val list = data.getParcelableArrayListExtra<ContactsVo>("CONTACTS_CHOOSE")
                if (list == null) {
                    return
                }
                // The chooser result replaces the list rather than adding to it, so reopening the
                // chooser never duplicates contacts.
                shareList.clear()
                shareList.addAll(list)
                updateAvatarVisibility()
            }
        }
    }

    /**
     * Every row's check state is set from the tapped id, so only the tapped row stays checked.
     */
    override fun onClick(view: View) {
        val shareAll = findViewById<AppCompatCheckedTextView>(R.id.shareAll)
        val shareContacts = findViewById<AppCompatCheckedTextView>(R.id.shareContacts)
        val sharePrivate = findViewById<AppCompatCheckedTextView>(R.id.sharePrivate)
        val shareShareWith = findViewById<AppCompatCheckedTextView>(R.id.shareShareWith)
        val shareNotShare = findViewById<AppCompatCheckedTextView>(R.id.shareNotShare)
        shareAll.isChecked = view.id == R.id.shareAll
        shareContacts.isChecked = view.id == R.id.shareContacts
        sharePrivate.isChecked = view.id == R.id.sharePrivate
        shareShareWith.isChecked = view.id == R.id.shareShareWith
        shareNotShare.isChecked = view.id == R.id.shareNotShare
        when (view.id) {
            R.id.shareAll -> {
                shareType = SHARE_ALL
                shareName = getString(R.string.post_share_with_all)
            }

            R.id.shareContacts -> {
                shareType = SHARE_CONTACTS
                shareName = getString(R.string.name_contacts)
            }

            R.id.sharePrivate -> {
                shareType = SHARE_PRIVATE
                shareName = getString(R.string.post_share_with_private)
            }

            R.id.shareShareWith -> {
                // Moving from another mode clears the list, so contacts picked for one list mode
                // never carry over into the other. Tapping the already active mode keeps the list
                // and passes it to the chooser again.
                if (shareType != SHARE_WITH) {
                    if (shareList.isNotEmpty()) {
                        shareList.clear()
                    }
                }
                shareType = SHARE_WITH
                shareName = getString(R.string.name_share_with)
                ContactsChooseActivity.start(this@PostShareActivity, 10, shareList)
            }

            R.id.shareNotShare -> {
                if (shareType != SHARE_DO_NOT) {
                    if (shareList.isNotEmpty()) {
                        shareList.clear()
                    }
                }
                shareType = SHARE_DO_NOT
                shareName = getString(R.string.post_share_with_not_share)
                ContactsChooseActivity.start(this@PostShareActivity, 10, shareList)
            }
        }
        // This runs right after the chooser is launched, so the strips show the list as it stands
        // before the chooser returns. For example, after switching modes the cleared list hides
        // both strips.
        updateAvatarVisibility()
    }

    /**
     * Extras are read and both avatar views are assigned before setupShareOptions runs, so the
     * checked row and the avatar strips match the incoming mode. A missing SHARE_TYPE falls back
     * to SHARE_ALL.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_share_with)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(getString(R.string.name_share_with))
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val toolbarRightBtn = findViewById<MaterialButton>(R.id.toolbarRightBtn)
        toolbarRightBtn.text = getString(R.string.name_down)
        toolbarRightBtn.setVisible()
        shareWithAvatar = findViewById(R.id.shareWithAvatar)
        shareWithAvatar.setAvatarLoadEngine(avatarLoadEngine)
        shareDoNotAvatar = findViewById(R.id.shareNotAvatar)
        shareDoNotAvatar.setAvatarLoadEngine(avatarLoadEngine)
        findViewById<AppCompatCheckedTextView>(R.id.shareAll).setOnClickListener(this)
        findViewById<AppCompatCheckedTextView>(R.id.shareContacts).setOnClickListener(this)
        findViewById<AppCompatCheckedTextView>(R.id.sharePrivate).setOnClickListener(this)
        findViewById<AppCompatCheckedTextView>(R.id.shareShareWith).setOnClickListener(this)
        findViewById<AppCompatCheckedTextView>(R.id.shareNotShare).setOnClickListener(this)
        // The Done button uses a 500 ms throttle, so repeated quick taps call finishWithResult
        // only once within that window.
        toolbarRightBtn.setOnClickListener(ThrottledClickListener(500, this))
        shareType = intent.getIntExtra(SHARE_TYPE, SHARE_ALL)
        intent.getParcelableArrayListExtra<ContactsVo>(SHARE_LIST)?.let { shareList.addAll(it) }
        setupShareOptions()
    }

}
