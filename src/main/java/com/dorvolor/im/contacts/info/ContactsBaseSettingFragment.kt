/*
 * Shows the settings screen for one contact, identified by the "uid" extra of the host activity's
 * intent. On each resume it loads the contact's info and copies the starred, hide-posts and block
 * flags into switches. It also shows or hides the edit and delete buttons depending on friendship.
 * Toggling a switch calls a ContactsViewModel method and resets the switch to the value it
 * reports. Blocking instead reports back through the shared blockResult, with a loading indicator
 * in between. A confirmed delete posts an event, deletes the conversation and friend entry, then
 * finishes the activity.
 */
package com.dorvolor.im.contacts.info

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.entity.ContactsInfoEntity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StFriendsManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.vm.ChatMessageViewModel
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.widget.SwitchButton
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.common.util.event.EventBus
import com.blankj.utilcode.util.IntentUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactsBaseSettingFragment : BaseFragment() {

    /**
     * Both view models are scoped to the host activity, so their state, including blockResult, is
     * shared with other fragments of that activity and survives this fragment's view.
     */
    private val mContactsViewModel : ContactsViewModel by activityViewModels()
    private val chatMessageViewModel : ChatMessageViewModel by activityViewModels()

    /**
     * Set in onCreate before initView's listeners can fire; the non-null assertion there throws if
     * the activity or the "uid" extra is missing.
     */
    private lateinit var uid : String
    /**
     * Stays null until onResume receives a checked result, so an edit tap before then navigates
     * with a null "contactInfo" argument.
     */
    private var contactsInfo: ContactsInfoEntity? = null

    override fun getLayoutId(): Int = R.layout.fragment_contacts_base_setting_layout

    override fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.editContactsBtn).setOnClickListener(ThrottleClickListener(500L) {
            it.findNavController().navigate(R.id.action_contactsBaseSettingFragment_to_contactsEditSettingFragment, bundleOf("contactInfo" to contactsInfo))
        })
        requireView().findViewById<SwitchButton>(R.id.starredContactsSwitchButton)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                mContactsViewModel.enableStarred(uid, isChecked).observe(viewLifecycleOwner, {
                     requireView().findViewById<SwitchButton>(R.id.starredContactsSwitchButton).setChecked(it)
                })
            }

        requireView().findViewById<SwitchButton>(R.id.hideMyPostsSwitchButton)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                mContactsViewModel.enableHideMyPost(uid, isChecked).observe(viewLifecycleOwner, {
                    requireView().findViewById<SwitchButton>( R.id.hideMyPostsSwitchButton).setChecked(it)
                })
            }

        requireView().findViewById<SwitchButton>( R.id.hideHisOrHerPosSwitchButton)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                mContactsViewModel.enableHePost(uid, isChecked).observe(viewLifecycleOwner, {
                    requireView().findViewById<SwitchButton>( R.id.hideHisOrHerPosSwitchButton).setChecked(it)
                })
            }

        requireView().findViewById<SwitchButton>(R.id.blockSwitchButton)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                showLoading()
                // No per-call result here; the loading shown above is ended only by the
                // blockResult observer below.
                mContactsViewModel.block(uid, isChecked)
            }

        // Hides the loading and sets the block switch to the reported state, whichever block call
        // produced it.
        mContactsViewModel.blockResult.observe(this, {
            hideLoading()
            requireView().findViewById<SwitchButton>(R.id.blockSwitchButton).setChecked(it)

        })

        requireView().findViewById<MaterialButton>(R.id.deleteContactBtn).setOnClickListener(ThrottleClickListener(500L) {
            showLoading()
            mContactsViewModel.deleteContact(uid).observe(this@ContactsBaseSettingFragment, {
                hideLoading()
                // On false the loading is hidden and the screen stays as it was; on true the whole
                // host activity is closed, not just this fragment.
                if (it) {
                    EventBus.getInstance().post("com.dorvolor.im.contacts.event.delete", bundleOf("uid" to uid))
                    chatMessageViewModel.deleteConversation(uid)
                    StFriendsManager.deleteFriend(uid)
                    activity?.finish()

                }
            })
        })

        requireView().findViewById<AppCompatTextView>(R.id.shareContactsBtn).setOnClickListener(ThrottleClickListener(500L) {
            startActivity(Intent.createChooser(IntentUtils.getShareTextIntent(getString(R.string.string_share_with_content)),""))
        })

        lifecycleScope.launch {
            val isFriend = withContext(Dispatchers.IO) {
                 StChatManager.isFriend(uid)
            }
            // Runs after the IO call returns and only touches the block switch if contact info has
            // already loaded; otherwise updateViews sets it later.
            contactsInfo?.let { requireView().findViewById<SwitchButton>(R.id.blockSwitchButton).setChecked(it.isBlocked(), false) }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uid = activity?.intent?.getStringExtra("uid")!!
        if (contactsInfo != null) {
            uid = contactsInfo?.objUid!!
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets changes made on the edit screen show up when the user
        // returns. Results whose isChecked is false are ignored, keeping the previous info.
        mContactsViewModel.getContactsInfo(uid).observe(this, {
            if (it.isChecked) {
                contactsInfo = it.value
                updateViews()
            }
        })
    }


    fun updateViews() {
        // Does nothing until info has loaded; the two-argument setChecked calls pass false for
        // every switch restored from loaded data.
        if (contactsInfo != null) {
            requireView().findViewById<SwitchButton>(R.id.hideMyPostsSwitchButton).setChecked(contactsInfo!!.isHideMe(), false)
            requireView().findViewById<SwitchButton>(R.id.hideHisOrHerPosSwitchButton).setChecked(contactsInfo!!.isHideHe(), false)
            requireView().findViewById<SwitchButton>(R.id.starredContactsSwitchButton).setChecked(contactsInfo!!.isStarted(), false)
            requireView().findViewById<SwitchButton>(R.id.blockSwitchButton)
                .setChecked(contactsInfo!!.isBlocked(), false)
            // Edit and delete are offered only for friends; for anyone else both are removed from
            // the layout.
            if (contactsInfo!!.isFriend()) {
                requireView().findViewById<MaterialButton>(R.id.deleteContactBtn).setVisible()
                requireView().findViewById<AppCompatTextView>(R.id.editContactsBtn).setVisible()
            } else {
                requireView().findViewById<MaterialButton>(R.id.deleteContactBtn).setGone()
                requireView().findViewById<AppCompatTextView>(R.id.editContactsBtn).setGone()
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/** Runs [action] on click, ignoring clicks that come within [interval] milliseconds of the last handled one. */
private class ThrottleClickListener(
    private val interval: Long,
    private val action: (View) -> Unit
) : View.OnClickListener {
    /**
     * Starting at 0 lets the first click pass, because elapsed time since boot is normally far
     * beyond the interval.
     */
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        // A zero interval disables throttling and never records a click time.
        if (interval == 0L) {
            action(v)
            return
        }
        // With interval 500, clicks at 10,000 and 10,300 ms: the second is dropped (300 < 500); a
        // click at 10,600 runs.
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }
        action(v)
        // Recorded after the action, so time spent inside the action also counts toward the
        // blocked window.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
