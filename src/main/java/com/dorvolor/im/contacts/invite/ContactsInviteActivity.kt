/*
 * Hosts the invite screen: the layout embeds a ContactsInviteFragment in contacts_list_fl, and the
 * activity wires the toolbar, search view and invite button to it. The fragment publishes its
 * selection into the activity-scoped ContactsViewModel, and the observer here sets the invite
 * button's enabled state and count label from it. The toolbar menu toggles select-all on the
 * fragment. Search input goes through ContactsSearchListener. Tapping the invite button hands the
 * current selection to ShareContactsClickListener.
 */
package com.dorvolor.im.contacts.invite

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.view.CommonSearchView
import app.ui.ext.initToolbar
import app.utils.ImmersiveHelper

class ContactsInviteActivity : BaseActivity() {

    val viewModel: ContactsViewModel by viewModels()

    /**
     * The button is enabled only when at least one contact is selected, and the count is formatted
     * into its label, e.g. 3 selected puts 3 into the string.
     */
    fun updateInviteCount(count:Int) {
        val inviteContact = findViewById<AppCompatTextView>(R.id.invite_contact)
        inviteContact.isEnabled = count > 0
        val inviteContactButton = findViewById<AppCompatTextView>(R.id.invite_contact)
        inviteContactButton.text = getString(R.string.contact_invite_to_TMM,count)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_invite)
        ImmersiveHelper.instance.hideSystemBars(this)
        // The cast assumes the layout places a ContactsInviteFragment in this container; this one
        // reference is shared by the menu and search handlers.
        val deepFragment: ContactsInviteFragment = supportFragmentManager.findFragmentById(R.id.contacts_list_fl) as ContactsInviteFragment

        findViewById<MaterialToolbar>(R.id.main_tool_bar).initToolbar(
            getString(R.string.string_invite_friends),
            R.menu.menu_tool_bar_invite
        )
        findViewById<MaterialToolbar>(R.id.main_tool_bar).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<MaterialToolbar>(R.id.main_tool_bar).setOnMenuItemClickListener { item ->
            val frag = supportFragmentManager.findFragmentById(R.id.contacts_list_fl)
            if (frag is ContactsInviteFragment) {
                // The item's checked state flips on each tap and serves as the select-all toggle.
                item.isChecked = !item.isChecked
                deepFragment.selectAllContacts(item.isChecked)
            }
            true
        }
        val searchView = findViewById<CommonSearchView>(R.id.deep_common_search)
        searchView.enableSearch(true)
        findViewById<CommonSearchView>(R.id.deep_common_search).setOnQueryTextListeners(ContactsSearchListener(deepFragment))

        viewModel.selectedContacts.observe(this){
            // A null selection counts as zero, which disables the button.
            updateInviteCount(it?.size?:0)
        }

        // Sets the disabled starting state before any selection is published.
        updateInviteCount(0)

        val inviteContact = findViewById<AppCompatTextView>(R.id.invite_contact)
        // 500 is the minimum gap in milliseconds between two accepted share taps.
        inviteContact.setOnClickListener(ShareContactsClickListener(500,this))

    }
}
