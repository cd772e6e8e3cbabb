/*
 * Collects an amount and a remark for a split bill, sends it through the shared SplitViewModel as
 * a receipt, and then opens the matching chat. initView disables the create button until an amount
 * is typed, mirrors that amount into a NumberTextView, and forwards this fragment's arguments when
 * the member row opens contact selection. submitSplitBill takes one of three paths: a receipt for
 * an existing group, a new group created first when three or more contacts are pending, or a
 * single-chat receipt. Each path shows a loader on entry and hides it inside the LiveData
 * observer.
 */
package com.dorvolor.im.mine.receive

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.event.ReceiptMessageEvent
import com.dorvolor.im.chat.group.GroupViewModel
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.contacts.vo.GroupMemberInfo
import com.dorvolor.im.mine.vm.SplitViewModel
import com.dorvolor.im.widget.NumberTextView
import app.group2.GroupInfo2
import app.ui.ext.setGone
import app.ui.ext.showToast
import app.util.DeviceUtils
import app.utils.DecimalInputFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplitBillEditFragment : BaseFragment() {
    /**
     * Scoped to the activity, so selections made on the contact-choosing screen are visible here
     * through pendingContacts, selectedContacts and getSelectedCount.
     */
    private val splitViewModel: SplitViewModel by activityViewModels()
    val mGroupChatViewModel: GroupViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_split_bill_edit
    }

    /**
     * Starts at -1 as the "not passed" marker.
     */
    private var selectCount: Int? = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments is null, the safe call sets this to null rather than -1.
        selectCount = arguments?.getInt("selectCount", -1)
    }

    override fun initView() {
        // hide the button on the host activity's toolbar
        activity?.findViewById<MaterialToolbar>(R.id.toolbar)
            ?.findViewById<MaterialButton>(R.id.toolbarButton)?.apply {
                setGone()
            }
        val currency = DeviceUtils.turkeyCurrencySymbol
        val etSplitMoney = requireView().findViewById<AppCompatEditText>(R.id.inputMoneyEdit)
        etSplitMoney.filters = arrayOf(DecimalInputFilter())
        val tvTotalUnit = requireView().findViewById<TextView>(R.id.splitTotalUnit)

        tvTotalUnit.text = currency

        val btnCreateSplit = requireView().findViewById<MaterialButton>(R.id.splitBillCreate)
        // Stays disabled until the amount field holds text, so an empty amount cannot be
        // submitted.
        btnCreateSplit.isEnabled = false
        etSplitMoney.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val btn = requireView().findViewById<MaterialButton>(R.id.splitBillCreate)
                // Any non-empty text enables the button; clearing the field disables it and resets
                // the preview below.
                btn.isEnabled = s != null && s.isNotEmpty()
                if (btn.isEnabled) {
                    val splitBillIdenticalAmountLl =
                        requireView().findViewById<NumberTextView>(R.id.splitBillIdenticalAmount)
                    splitBillIdenticalAmountLl.setNumberText(currency, s.toString())
                } else {
                    val splitBillIdenticalAmountLl =
                        requireView().findViewById<NumberTextView>(R.id.splitBillIdenticalAmount)
                    // The preview falls back to a zero-amount hint once the field is emptied.
                    splitBillIdenticalAmountLl.hint = "$currency 0.00"
                    splitBillIdenticalAmountLl.text = ""
                }
            }
        })

        // Copy of the fragment arguments that is passed on to the contact chooser; it stays empty
        // when there are no arguments.
        val extras = Bundle()
        if (arguments != null) {
            extras.putAll(arguments)
            val tvUpdateValue =
                requireView().findViewById<AppCompatTextView>(R.id.splitMember)
            // The view-model count wins only when it differs from the argument and is positive.
            // Example: selectCount 5 with 3 selected shows "3"; with 0 or 5 selected it shows the
            // all-members string formatted with 5.
            tvUpdateValue.text = if (selectCount != splitViewModel.getSelectedCount() && splitViewModel.getSelectedCount()>0) {
                "${splitViewModel.getSelectedCount()}"
            } else {
                "${getString(R.string.split_bill_all_members, selectCount)}"
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.splitMember).setOnClickListener(object :
            View.OnClickListener {
            private val interval = 500L
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // ignore repeated clicks within the interval
                if (interval != 0L && SystemClock.elapsedRealtime() - lastClickTime < interval) return
                findNavController().navigate(
                    R.id.action_splitBillEditFragment_to_splitBillContactsChooseFragment,
                    extras
                )
                // The timestamp is updated only after an accepted click, so dropped clicks do not
                // extend the window.
                if (interval != 0L) lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        val btnCreate = requireView().findViewById<MaterialButton>(R.id.splitBillCreate)
        btnCreate.setOnClickListener(object : View.OnClickListener {
            private val interval = 500L
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // ignore repeated clicks within the interval
                if (interval != 0L && SystemClock.elapsedRealtime() - lastClickTime < interval) return
                // The same 500 ms guard keeps one tap from creating two receipts.
                submitSplitBill()
                if (interval != 0L) lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    private fun submitSplitBill() {
        // Without arguments nothing is submitted and no loader appears.
        val args = arguments ?: return
        showLoading()
        val selectType = args.getInt("selectType", -1)
        val etSplitMoney = requireView().findViewById<AppCompatEditText>(R.id.inputMoneyEdit)
        val amount = etSplitMoney.text.toString()
        val splitBillEvent = requireView().findViewById<AppCompatEditText>(R.id.splitBillEvent)
        val splitContent = splitBillEvent.text.toString()

        // Existing-group path: the receipt is tied to the groupId and groupName passed in the
        // arguments.
        if (selectType == StConversationManager.getGroupTypeOrdinal()) {
            // A missing groupId is sent as an empty string.
            val groupId = args.getString("groupId") ?: ""
            val groupName = args.getString("groupName")
            splitViewModel.createReceipt(
                selectType = StConversationManager.getGroupTypeOrdinal(),
                money = amount,
                remark = splitContent,
                groupId = groupId,
                groupName = groupName
            ).observe(viewLifecycleOwner) { receipt ->
                hideLoading()
                // A null receipt only hides the loader; no message is shown.
                if (receipt != null) openChatAndFinish(receipt, groupId)
            }
            return
        }

        val contacts = splitViewModel.pendingContacts.value
        // With three or more pending contacts a group is created first. For example, 3 contacts
        // take this branch, while 2 or a null list fall through to the single-chat path.
        if (contacts != null && contacts.size >= 3) {
            createGroupChat().observe(viewLifecycleOwner) { group ->
                if (group == null) {
                    hideLoading()
                    getString(R.string.operate_fail).showToast()
                }
                if (group == null) return@observe
                // The second request runs only after the group exists, because it needs the new
                // clientGroupId and name.
                splitViewModel.createReceipt(
                    selectType = StConversationManager.getGroupTypeOrdinal(),
                    money = amount,
                    remark = splitContent,
                    groupId = group.clientGroupId,
                    groupName = group.name
                ).observe(viewLifecycleOwner) {
                    hideLoading()
                    if (it != null) openChatAndFinish(it, group.clientGroupId)
                }
            }
        } else {
            // Single-chat receipt with no group ID; the recipient is resolved later in
            // openP2pChat.
            splitViewModel.createReceipt(
                selectType = StConversationManager.getSingleTypeOrdinal(),
                money = amount,
                remark = splitContent
            ).observe(viewLifecycleOwner) {
                hideLoading()
                if (it != null) openP2pChat(it, selectType = StConversationManager.getSingleTypeOrdinal())
            }
        }
    }

    /**
     * The non-null assertion relies on the only caller having already checked that pendingContacts
     * has at least three entries. Each ContactsVo is mapped to a GroupMemberInfo, with the avatar
     * used as avatarUrl.
     */
    private fun createGroupChat(): LiveData<GroupInfo2?> =
        mGroupChatViewModel.createGroupChat(
            UserDataManager.instance.uid,
            splitViewModel.pendingContacts.value!!.map {
                GroupMemberInfo(uid = it.uid, userName = it.userName, avatarUrl = it.avatar)
            }.toMutableList()
        )

    /**
     * Opens the group conversation carrying the receipt event, then finishes the host activity so
     * Back does not return to this form.
     */
    private fun openChatAndFinish(receiptEvent: ReceiptMessageEvent, groupId: String) {
        ChatActivity.launch(
            requireContext(),
            StChatManager.groupConversation(groupId = groupId),
            receiptEvent
        )
        activity?.finish()
    }

    private fun openP2pChat(
        receiptEvent: ReceiptMessageEvent,
        selectType: Int,
        groupId: String? = null
    ) {
        // The contact list is loaded on the IO dispatcher, and the view updates and navigation
        // continue on the main thread.
        lifecycleScope.launch {
            val contactsVoList = withContext(Dispatchers.IO) {
                splitViewModel.getSelectContactList(selectType = selectType, groupId = groupId)
            }
            requireView().findViewById<AppCompatTextView>(R.id.splitMember).text =
                "All Members(${contactsVoList.size})"

            // The chat partner is the first selected contact who is not the current user. first
            // throws if every contact is the current user or the list is empty.
            val session = contactsVoList.first {
                it.uid != UserDataManager.instance.uid
            }

            ChatActivity.launch(
                requireContext(),
                StChatManager.singleConversation(session.uid!!),
                receiptEvent
            )
            activity?.finish()
        }
    }

    /**
     * Handles the result of a screen started with request code 102; results without data are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 检查data是否为null
        if (data == null) {
            return
        }

        when (requestCode) {
            102 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val extras = data.getParcelableArrayListExtra<ContactsVo>("CONTACTS_CHOOSE")

                        // Turning the list into a set collapses duplicate contacts before they are
                        // stored in the shared view model.
                        splitViewModel.selectedContacts.value = extras.toSet()

                        val tvUpdateValue =
                            requireView().findViewById<AppCompatTextView>(R.id.splitMember)
                        // The label shows the size of the stored set, so duplicates removed above
                        // are not counted.
                        tvUpdateValue.text = "All Members(${splitViewModel.selectedContacts.value!!.size})"
                    }
                }
            }
        }
    }
}
