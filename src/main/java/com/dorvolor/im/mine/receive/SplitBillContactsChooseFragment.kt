/*
 * Lets the user pick the contacts to split a bill with, on top of a selectable contacts list. Both
 * the candidate list and the earlier selection come from the activity-scoped SplitViewModel, keyed
 * by selectType and groupId, which onCreate reads from the arguments. The current user's entry is
 * tagged with the "me" string. The right button of the host toolbar acts as confirm and shows the
 * selection count. Confirming stores the selection in viewModel.selectedContacts and goes back;
 * leaving any other way writes the stored earlier selection back into selectedContacts.
 */
package com.dorvolor.im.mine.receive

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.contacts.ui.ContactsOfSelectableIfNeedFragment
import com.dorvolor.im.mine.vm.SplitViewModel
import app.ui.ext.setVisible
import app.utils.ToastHelper
import kotlinx.coroutines.launch

class SplitBillContactsChooseFragment : ContactsOfSelectableIfNeedFragment(){

    /**
     * Scoped to the activity, so the selection written here is seen by other screens of the same
     * activity.
     */
    private val viewModel by activityViewModels<SplitViewModel>()

    /**
     * Stays -1 if the argument is missing, and is passed to the view model unchanged.
     */
    private var selectType = -1

    private var groupId: String? = null

    // Set once the selection was confirmed; otherwise the previous selection is restored on leaving
    private var confirmed = false

    /**
     * Only the first entry whose uid matches the current user is changed; "Ann" becomes "Ann"
     * followed by the me string in parentheses. An entry with a null userName is left unchanged,
     * because null == false is false. A name that already contains the me string is also left
     * alone, so a second call on the same object does not add the suffix twice.
     */
    override suspend fun getContactList(): List<ContactsVo> {
        val contactsList = viewModel.getContactList(selectType, groupId)
        val name = getString(R.string.name_me)
        contactsList.firstOrNull{
            it.uid == UserDataManager.getInstance().uid
        }?.apply {
            if (userName?.contains(name) == false) {
                userName = "${userName ?: ""}(${name})"
                aliasName = "${aliasName ?: ""}(${name})"
            }
        }

        return contactsList
    }

    /**
     * Returns the selection the view model holds for this type and group. onDestroyView also uses
     * it to restore that selection.
     */
    override suspend fun getSelectedContactList(): List<ContactsVo> {
        val selectContactList = viewModel.getSelectContactList(selectType, groupId)
        return selectContactList
    }

    /**
     * The toolbar belongs to the activity and other screens share it, so its right button is
     * shown, relabelled and given a listener that ignores repeat clicks within 500 ms.
     */
    override fun initView() {
        super.initView()
        activity?.apply {
            findViewById<MaterialToolbar>(R.id.toolbar)
                .findViewById<MaterialButton>(R.id.toolbarRightBtn)
                .setVisible()
            findViewById<MaterialToolbar>(R.id.toolbar)
                .findViewById<MaterialButton>(R.id.toolbarRightBtn)
                .text = this.getString(R.string.string_ok)
            findViewById<MaterialToolbar>(R.id.toolbar)
                .findViewById<MaterialButton>(R.id.toolbarRightBtn)
                .setOnClickListener(ConfirmClickListener(500L, this, this@SplitBillContactsChooseFragment))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectType = arguments?.getInt("selectType", -1)!!
        groupId = arguments?.getString("groupId", null)
    }

    /**
     * With three members the label becomes the ok string followed by "(3)". The button is disabled
     * for an empty selection, or when the only member picked is the current user. Two or more
     * members enable it.
     */
    override fun onSelectedMembers(selectedMembers: Set<ContactsVo>) {
        var ok = getString(R.string.string_ok)
        if (selectedMembers.isNotEmpty()) {
            ok = "$ok(" + selectedMembers.size + ")"
        }
        if (selectedMembers.size == 1) {
            activity?.findViewById<MaterialToolbar>(R.id.toolbar)
                ?.findViewById<MaterialButton>(R.id.toolbarRightBtn)
                ?.isEnabled = selectedMembers.first().uid != UserDataManager.getInstance().uid
        } else {
            activity?.findViewById<MaterialToolbar>(R.id.toolbar)
                ?.findViewById<MaterialButton>(R.id.toolbarRightBtn)
                ?.isEnabled = selectedMembers.isNotEmpty()
        }
        activity?.findViewById<MaterialToolbar>(R.id.toolbar)
            ?.findViewById<MaterialButton>(R.id.toolbarRightBtn)
            ?.text = ok
    }

    // Ignores clicks that follow the previous one within [interval] milliseconds
    private class ConfirmClickListener(
        private val interval: Long,
        private val activity: FragmentActivity,
        private val fragment: SplitBillContactsChooseFragment
    ) : View.OnClickListener {

        /**
         * Starts at 0, so normally the first click passes the interval check.
         */
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            // An interval of 0 turns off the repeat-click check.
            if (interval == 0L) {
                val selectedMembers = fragment.getSelectedMembers()
                if (selectedMembers.isEmpty()) {
                    ToastHelper.instance.showToastText(
                        activity.getString(R.string.string_select_split_bill_user)
                    )
                } else {
                    fragment.viewModel.selectedContacts.value = selectedMembers
                    // Set before going back, so that onDestroyView does not overwrite the
                    // selection just stored.
                    fragment.confirmed = true
                    activity.onBackPressed()
                }
            } else {
                // A click at 1000 ms followed by one at 1300 ms gives 300 < 500, so the second
                // click is ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                val selectedMembers = fragment.getSelectedMembers()
                if (selectedMembers.isEmpty()) {
                    ToastHelper.instance.showToastText(
                        activity.getString(R.string.string_select_split_bill_user)
                    )
                } else {
                    fragment.viewModel.selectedContacts.value = selectedMembers
                    fragment.confirmed = true
                    activity.onBackPressed()
                }
                // Also updated after the empty-selection toast, so fast repeated taps do not stack
                // toasts.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!confirmed) {
            // Launched in a coroutine because getSelectedContactList suspends.
            lifecycleScope.launch {
                viewModel.selectedContacts.value = getSelectedContactList().toSet()
            }
        }
    }
}
