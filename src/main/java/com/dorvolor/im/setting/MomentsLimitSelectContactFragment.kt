/*
 * A contact picker that loads friend contacts for the "type" argument and reports the contacts
 * already in the activity-scoped shared map as the selected list. Each selection change relabels
 * and enables the toolbar's right button and installs a listener bound to that selection.
 * Confirming writes the chosen contacts into the shared map, sets loading to true and goes back.
 * If the view is destroyed without confirming, the shared map is cleared.
 */
package com.dorvolor.im.setting

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.contacts.ui.ContactsOfSelectableIfNeedFragment
import contacts.viewmodel.ContactsViewModel2
import app.ui.ext.setVisible

class MomentsLimitSelectContactFragment : ContactsOfSelectableIfNeedFragment() {
    private val mContactsViewModel by viewModels<ContactsViewModel>()
    private val mShareDataViewModel by activityViewModels<ContactsViewModel2>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_split_bill_select_friends
    }

    /**
     * Replaced in onCreate by the "type" argument and passed to the friend list query.
     */
    private var shareType:Int = 2

    /**
     * Set only by the confirm listener; onDestroyView reads it to decide whether the shared map
     * survives.
     */
    private var confirmed:Boolean = false

    override fun initView() {
        super.initView()
        activity?.apply {
            // Confirm starts disabled until the first onSelectedMembers call enables it.
            findViewById<MaterialToolbar>(R.id.toolbar).findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = false
            findViewById<MaterialToolbar>(R.id.toolbar).findViewById<MaterialButton>(R.id.toolbarRightBtn).setVisible()
            findViewById<MaterialToolbar>(R.id.toolbar).findViewById<MaterialButton>(R.id.toolbarRightBtn).text = getString(R.string.string_ok)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareType = arguments?.getInt("type")!!
    }

    override suspend fun getContactList(): List<ContactsVo> {
        return mContactsViewModel.getSyncFriendContactList(true,shareType)
    }

    override suspend fun getSelectedContactList(): List<ContactsVo> {
        return mShareDataViewModel.contacts.values.toList()
    }

    override fun enableOnSelectedMembers(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without confirming, the shared map is emptied, so picks made here are not kept.
        if(!confirmed){
            mShareDataViewModel.contacts.clear()
        }
    }

    override fun onSelectedMembers(selectedMembers: Set<ContactsVo>) {
        val ok = getString(R.string.string_ok)
        // For example, 3 selected gives the OK label followed by "(3)"; an empty set gives the
        // plain label.
        val back = if(selectedMembers.size > 0){
            "$ok(${selectedMembers.size})"
        }else{
            ok
        }
        activity?.findViewById<MaterialToolbar>(R.id.toolbar)?.findViewById<MaterialButton>(R.id.toolbarRightBtn)?.isEnabled = true
        activity?.findViewById<MaterialToolbar>(R.id.toolbar)?.findViewById<MaterialButton>(R.id.toolbarRightBtn)?.text = back
        // Each selection change installs a new listener, so confirm uses the latest set, and the
        // 500 ms window starts fresh with every new listener.
        activity?.findViewById<MaterialToolbar>(R.id.toolbar)?.findViewById<MaterialButton>(R.id.toolbarRightBtn)?.setOnClickListener(SelectClickListener(500, this,selectedMembers))
    }

    // Ignores clicks that come within [delay] ms of the last accepted one
    class SelectClickListener constructor(
        private val delay: Long,
        private val fragment: MomentsLimitSelectContactFragment,
        private val selected: Set<ContactsVo>,
    ): View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            // A zero delay skips throttling and applies the selection on every click.
            if (delay == 0L ) {
                fragment.confirmed = true
                selected.forEach {
                    it.isEnable = true
                    it.newAdd = true
                    // Keyed by uid, so a contact already in the map is replaced rather than
                    // duplicated.
                    fragment.mShareDataViewModel.contacts.put(it.uid!!,it)
                }
                fragment.mShareDataViewModel.loading.setValue(true)
                fragment.activity?.onBackPressed()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            // With delay 500, a click 300 ms after the last accepted one is dropped.
            if (currentTime - lastClickTime < delay) return
            fragment.confirmed = true
            selected.forEach {
                it.isEnable = true
                it.newAdd = true
                fragment.mShareDataViewModel.contacts.put(it.uid!!,it)
            }
            fragment.mShareDataViewModel.loading.setValue(true)
            fragment.activity?.onBackPressed()
            // Recorded after navigating back, so the window counts from the end of the accepted
            // click.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
