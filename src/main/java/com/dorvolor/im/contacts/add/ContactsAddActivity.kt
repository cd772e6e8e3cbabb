/*
 * Runs the add-contacts screen. It offers four entries: showing the user's own QR code, scanning a
 * code, inviting contacts and opening a find screen, plus a search box that looks up a user.
 * onCreate wires every view. Text typed into the search box is copied into a tappable result
 * label. Submitting the query or tapping that label calls searchUser, which observes the view
 * model's result and passes a found user to openUserInfo with a source type taken from the result.
 * Back presses go to the search view first and reach the activity only if the search view does not
 * consume them.
 */
package com.dorvolor.im.contacts.add

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.view.View

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.SpanUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.repository.RelationshipRepository.SourceType
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.contacts.invite.ContactsInviteActivity
import com.dorvolor.im.model.QrCodeModel
import com.dorvolor.im.qr.QrCodeOfShowActivity
import com.dorvolor.im.qr.ScanQrCodeActivity
import com.dorvolor.im.view.CommonSearchView

import app.ui.ext.initToolbar
import app.ui.ext.requestPermission
import app.ui.ext.setContent
import app.ui.ext.setGone
import app.ui.ext.setVisible

import app.utils.ToastHelper

class ContactsAddActivity : BaseActivity() {
    val viewModel: ContactsViewModel by viewModels()

    /**
     * Builds a two-line label: the title in the title colour at the sp_16 size, a line break, then
     * the description in the lighter colour at the sp_14 size. In SpanUtils, colour and size calls
     * style the text appended just before them, so each pair of calls styles only its own segment.
     * Both sizes are read as pixels with getDimensionPixelSize.
     */
    fun buildTitleSpan(title: String, description: String): SpannableStringBuilder {
        val subTitleColor = ContextCompat.getColor(this, R.color.text_A2A8C3)
        val titleColor = ContextCompat.getColor(this, R.color.text_title_color)
        val subSize = resources.getDimensionPixelSize(R.dimen.sp_14)
        val titleSize = resources.getDimensionPixelSize(R.dimen.sp_16)

        return SpanUtils().apply {
            append(title)
            setForegroundColor(titleColor)
            setFontSize(titleSize)
            appendLine()
            append(description)
            setForegroundColor(subTitleColor)
            setFontSize(subSize)
        }.create()
    }

    override fun onBackPressed() {
        // The toolbar's navigation click also lands here. The search view gets the first chance,
        // and the activity handles back only when that call returns false.
        if (!findViewById<CommonSearchView>(R.id.search).onBackPressed()) {
            super.onBackPressed()
        }
    }

    fun searchUser(key: String?) {
        // Null, empty and whitespace-only keys such as "   " all show a toast and return before
        // any request is made.
        if (key.isNullOrEmpty() || key.isBlank()) {
            ToastHelper.instance.showToastText(getString(R.string.string_search_key_words_empty))
            return
        }
        showLoading()
        // Each call adds a new observer tied to this activity's lifecycle. Every emitted result
        // hides the loading indicator shown just above.
        viewModel.search(key).observe(this, Observer {
            hideLoading()
            if (it.success) {
                // A successful result must carry data, or the !! throws. The source is chosen from
                // the result: isSearchByPhone = true gives SEARCH_PHONE, and false gives
                // SEARCH_TMM_ID.
                openUserInfo(it.data!!, if (it.data.isSearchByPhone) {
                    SourceType.SEARCH_PHONE
                } else {
                    SourceType.SEARCH_TMM_ID
                })
            } else {
                ToastHelper.instance.showToastText(getString(R.string.string_search_user_not_found))
            }
        })
    }

    fun openUserInfo(userEntity: UserEntity, source: SourceType) {
        // The entity's id must be non-null here, or the !! throws before the profile screen is
        // launched.
        ContactsInfoActivity.launch(this, userEntity.id!!, source)
    }

    fun openScanner() {
        // Camera permission is requested first. The scanner is started only from the callback
        // given to requestPermission, and it returns its result under request code 9999.
        requestPermission(PermissionConstants.getPermissions(PermissionConstants.CAMERA)) {
            startActivityForResult(
                Intent(this, ScanQrCodeActivity::class.java),
                9999
            )
        }
    }

    fun openInvite() {
        // Contacts permission is requested before the invite screen is opened, in the same way as
        // for the scanner.
        requestPermission(PermissionConstants.getPermissions(PermissionConstants.CONTACTS)) {
            startActivity(Intent(this, ContactsInviteActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_add)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.initToolbar(getString(R.string.string_add_contacts))
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Read once, when the screen is created. The QR-code click handler below uses this
        // snapshot and sees no later change to it.
        val userEntity = UserDataManager.instance.getUserEntity()

        val addTmmId: AppCompatTextView = findViewById(R.id.addMyId)
        // Each click listener ignores repeated clicks within 500 ms
        addTmmId.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                // With no user entity, nothing is launched, but the click still updates
                // lastClickTime below.
                if (userEntity != null) {
                    val model = QrCodeModel(
                        avatarUrl = userEntity.avatar,
                        qrCodeContent = userEntity.qrCode,
                        name = userEntity.name,
                        address = userEntity.region,
                        sex = userEntity.gender,
                        remark = getString(R.string.string_scan_qr_code_tips_of_add_me),
                        title = getString(R.string.my_profile_qr_code)
                    )
                    QrCodeOfShowActivity.launch(this@ContactsAddActivity, model)
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        val addScanning: AppCompatTextView = findViewById(R.id.addScanning)
        addScanning.setText(
            buildTitleSpan(
                getString(R.string.contact_scan_title),
                getString(R.string.contact_scan_description)
            )
        )
        val addInvite: AppCompatTextView = findViewById(R.id.addInvite)
        addInvite.setText(
            buildTitleSpan(
                getString(R.string.contact_invite_title),
                getString(R.string.contact_invite_description)
            )
        )
        val addFind: AppCompatTextView = findViewById(R.id.addFind)
        addFind.setText(
            buildTitleSpan(
                getString(R.string.constact_find_title),
                getString(R.string.constact_find_description)
            )
        )
        val search: CommonSearchView = findViewById(R.id.search)
        // The search view is given the container that holds the tips and the result label, which
        // it manages together with the search itself.
        search.setSearchResultView(findViewById<LinearLayoutCompat>(R.id.searchContentView))
        search.enableSearch(true)
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // An empty query hides the tips and clears the label. Any other text is copied
                // into the label, so tapping the label later searches exactly what was typed.
                // Returning false leaves the SearchView's default handling in place.
                if (newText.isNullOrEmpty()) {
                    findViewById<AppCompatTextView>(R.id.searchTips).setGone()
                    findViewById<AppCompatTextView>(R.id.searchResultTextView).text = ""
                } else {
                    findViewById<AppCompatTextView>(R.id.searchTips).setVisible()
                    findViewById<AppCompatTextView>(R.id.searchResultTextView).text = newText
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting the query runs the same path as tapping the result label. Returning
                // false lets the SearchView also carry out its default submit action.
                searchUser(query)
                return false
            }
        })

        search.setOnCloseListener {
            // Closing the search hides the whole result container and clears the label, so a later
            // tap on it cannot search old text.
            findViewById<LinearLayoutCompat>(R.id.searchContentView).setGone()
            findViewById<AppCompatTextView>(R.id.searchResultTextView).text = ""
        }

        val autoCompleteLabel: AppCompatTextView = findViewById(R.id.searchResultTextView)
        autoCompleteLabel.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                // Reads the label rather than the search view, so the key is the last text copied
                // in by onQueryTextChange. An empty label ends in the empty-key toast inside
                // searchUser.
                searchUser(findViewById<AppCompatTextView>(R.id.searchResultTextView).text.toString())
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        addInvite.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                openInvite()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        addScanning.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                openScanner()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        addFind.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                    return
                }
                startActivity(Intent(this@ContactsAddActivity, ContactsFindActivity::class.java))
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        addTmmId.setContent(R.string.string_tmm_id, UserDataManager.instance.tmmId)
    }
}
