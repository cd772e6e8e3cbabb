/*
 * Hosts a contact picker that returns the chosen contacts to the screen that launched it. Callers
 * open it through start or startFromFragment with a limit and an optional preselected list, and
 * onCreate forwards both to ContactsChooseFragment. The activity's ContactsViewModel supplies
 * selectedContacts, which drives the confirm button's count, and receives search text as keyword.
 * Confirming puts the selection into the result intent under CONTACTS_CHOOSE and closes the
 * screen, so callers should check CONTACTS_CHOOSE_REQUEST_CODE when the result comes back.
 */
package com.dorvolor.im.contacts.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import app.ui.ext.initToolbar
import app.ui.ext.setVisible
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.view.CommonSearchView

class ContactsChooseActivity : BaseActivity() {
    private val viewModel by viewModels<ContactsViewModel>()

    companion object {
        const val CONTACTS_CHOOSE_REQUEST_CODE = 102

        const val CONTACTS_CHOOSE = "CONTACTS_CHOOSE"

        fun start(context: Activity, limit: Int, choiceList: ArrayList<ContactsVo>?) {
            val intent = Intent(context, ContactsChooseActivity::class.java)
            intent.putExtra("CHOOSE_LIMIT", limit)
            intent.putExtra("CHOICE_LIST", choiceList)
            context.startActivityForResult(intent, CONTACTS_CHOOSE_REQUEST_CODE)
        }

        // Starting through the fragment delivers the result to that fragment's onActivityResult.
        fun startFromFragment(fragment: Fragment, limit: Int, choiceList: ArrayList<ContactsVo>?) {
            val intent = Intent(fragment.activity, ContactsChooseActivity::class.java)
            intent.putExtra("CHOOSE_LIMIT", limit)
            intent.putExtra("CHOICE_LIST", choiceList)
            fragment.startActivityForResult(intent, CONTACTS_CHOOSE_REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_choose)
        // Null values are skipped, which leaves the previous count on the button.
        viewModel.selectedContacts.observe(this) { selectedContactsList ->
            if (selectedContactsList != null) {
                findViewById<MaterialButton>(R.id.toolbarRightBtn).text = getString(R.string.string_ok_number, selectedContactsList.size)
            }
        }
        //传递集合进去
        val limit = intent.getIntExtra("CHOOSE_LIMIT", -1)
        // limit falls back to -1 when the extra is absent, and choiceList may be null; both are
        // passed to the fragment unchanged.
        val choiceList = intent.getParcelableArrayListExtra<ContactsVo>("CHOICE_LIST")

        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val contactsChooseFragment = ContactsChooseFragment.newInstance(limit, choiceList)
            supportFragmentManager.beginTransaction().also {
                it.add(R.id.fragmentContainer, contactsChooseFragment, "ContactsChooseFragment")
            }.commit()
        }

        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            initToolbar(getString(R.string.string_select_contacts))
        }
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<MaterialButton>(R.id.toolbarRightBtn).also {
            // The initial count comes from the preselected list, or 0 when that list is null,
            // until selectedContacts emits.
            it.text = getString(R.string.string_ok_number, choiceList?.size ?: 0)
        }.setVisible()

        findViewById<MaterialButton>(R.id.toolbarRightBtn).setOnClickListener(ConfirmClickListener(500, this))

        // 搜索
        findViewById<CommonSearchView>(R.id.commonSearchView).also {
            it.enableSearch(true)
            it.setOnQueryTextListeners(object : CommonSearchView.CommonSearchViewListener {
                override fun onSearchClick() {
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    viewModel.keyword.value = query
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    viewModel.keyword.value = newText
                    return false
                }

                // Closing the search resets the keyword to an empty string, not to null.
                override fun onSearchClose() {
                    viewModel.keyword.value = ""
                }
            })
        }
    }

    fun confirmSelection() {
        // If selectedContacts has no value yet, this returns without setting a result or closing.
        // Otherwise it takes a fresh ArrayList copy of the current list for the result.
        val selectedContacts = ArrayList(viewModel.selectedContacts.value ?: return)
        setResult(RESULT_OK, Intent().apply {
            putExtra(CONTACTS_CHOOSE, selectedContacts)
        })
        // This runs after setResult, so the caller receives RESULT_OK together with the list when
        // the screen closes.
        onBackPressed()
    }

    /**
     * Uses the same throttle as the cell listeners: taps within delay ms of the last accepted one
     * are ignored, so a quick double tap calls confirmSelection only once.
     */
    class ConfirmClickListener(private val delay: Long, private val activity: ContactsChooseActivity) :
        View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                activity.confirmSelection()
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) return
                activity.confirmSelection()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

    }
}
