/*
 * Shows one split-bill receipt and lets the current user pay their share of it. onCreate reads the
 * receipt id and sender name from the host activity's intent, and initView builds the list adapter
 * and loads details through SplitViewModel. Tapping a receipt row runs canPayWith, which either
 * opens the password dialog or sends the user to bind a card or set a password. When those screens
 * return OK, onActivityResult reopens payment. A successful payment sets paid, which the back
 * handler reports to the caller.
 */
package com.dorvolor.im.mine.receive

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ApiResponse
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.receipt.ReceiptHolder
import app.splitbill.detail.PayeeAdapter
import app.splitbill.detail.SplitBillDetailAdapter
import app.ui.ext.initToolbar
import app.util.DeviceUtils
import app.utils.ToastHelper
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.PayResultEntity
import com.dorvolor.api.entity.ReceiptEntity
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.bank.BankCardsHomeActivity
import com.dorvolor.im.mine.dialog.DialogBottomSheetStopReceiptMenus
import com.dorvolor.im.mine.pay.PayResultHandlerActivity
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.dorvolor.im.mine.pay.SelectPaymentFragmentDialog
import com.dorvolor.im.mine.pay.model.PayResultInfo
import com.dorvolor.im.mine.vm.SplitViewModel
import com.dorvolor.im.model.BankCardModel
import com.dorvolor.im.view.DialogCommon
import kotlinx.android.synthetic.main.fragment_split_bill_detail.*

class SplitBillDetailFragment : BaseFragment() {
    private val viewModel: SplitViewModel by viewModels()
    private lateinit var receiptId: String
    private var senderName: String? = null
    private lateinit var adapter: SimpleCellDelegateAdapter
    // Set when a row is tapped; onActivityResult and the back handler read it later, after the
    // bind-card or password screens return.
    var receipt: ReceiptEntity? = null
    // Becomes true after a successful pay response or a 30001 result; the back handler only sets
    // an activity result while it is true.
    var paid = false
    override fun initView() {
        setupToolbar()
        adapter = SimpleCellDelegateAdapter.Builder()
            .attachRecyclerView(detailListView)
            .register(SplitBillDetailAdapter(), object : ItemEventListener<ReceiptHolder> {
                override fun onItemEvent(view: View, position: Int, item: ReceiptHolder, isLongPress: Boolean) {
                    // Stored before canPayWith because the card and password screens resume
                    // payment through onActivityResult, which reads this field instead of the
                    // tapped item.
                    receipt = item.receipt
                    if (canPayWith(item.receipt.uPayMoney)) {
                        //开始支付
                        showPaymentDialog(receipt?.id!!, receipt?.uPayMoney!!)
                    }
                }
            }).register(PayeeAdapter()).build()
        detailListView.layoutManager = LinearLayoutManager(activity)
        detailListView.adapter = adapter
        loadDetails()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host intent must carry "id", or the !! throws here before any view is built.
        receiptId = activity?.intent?.getStringExtra("id")!!
        senderName = activity?.intent?.getStringExtra("senderName") // 在onCreate中提取senderName
        // Registered on the activity's dispatcher, so both hardware back and the toolbar arrow
        // reach the same result logic.
        setupBackHandler() // 回退处理
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_split_bill_detail
    }

    //绑卡返回之后
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 20002 matches the BankCardsHomeActivity launch in canPayWith; after a card is bound,
        // payment restarts for the stored receipt.
        if (resultCode == Activity.RESULT_OK && requestCode == 20002 && data != null) {
            val bankCardModel = data.getParcelableExtra<BankCardModel>("model")
            showPaymentDialog(receipt?.id!!, receipt?.uPayMoney!!)
        }
        // 1002 matches both password-setup launches in canPayWith.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            //设置了密码，触发下支付
            showPaymentDialog(receipt?.id!!, receipt?.uPayMoney!!)
        }
        // 30001 matches the PayResultHandlerActivity launch in requestPayment; the list is
        // reloaded to show the paid state.
        if (resultCode == Activity.RESULT_OK && requestCode == 30001 && data != null) {
            val payResultInfo = data.getParcelableExtra<PayResultInfo>("payResultInfo")
            paid = true
            loadDetails()
        }
    }

    //检查支付相关
    fun canPayWith(inputMoney: String?): Boolean {
        val isPaySet = UserDataManager.getInstance().isPayPasswordSet
        val isBindCard = UserDataManager.getInstance().isBindBankCard
        val balance = UserDataManager.getInstance().balance
        val enoughMoney =
            balance != null && balance.toBigDecimal().compareTo(inputMoney?.toBigDecimal()) >= 0
        if (enoughMoney && isPaySet && isBindCard) {
            return true //直接走支付
        } else if (enoughMoney && isPaySet) {
            //直接走支付
            return true
        } else if (!enoughMoney && !isPaySet && !isBindCard) {
            //如果没密码、没绑卡，且余额不足，就绑卡
            BankCardsHomeActivity.startFromFragment(
                this@SplitBillDetailFragment,
                20002,
                R.id.bankCardBindFragment
            )
            return false
        } else if (enoughMoney && !isPaySet) {
            //余额足够但没有密码，就跳转设置密码界面
            PaymentManagerActivity.startForResult(
                requireActivity,
                1002,
                R.id.paymentManagerSetPassWordFragment,
                TransferBackCardConfirmedActivity::class.java.getSimpleName()
            )
            return false
        } else if (!enoughMoney && !isPaySet) {
            PaymentManagerActivity.startForResult(
                requireActivity,
                1002,
                R.id.paymentManagerSetPassWordFragment,
                TransferBackCardConfirmedActivity::class.java.simpleName
            )
            return false
        } else if (!enoughMoney && !isBindCard) {
            // With a password but no card and too little balance, the user picks a payment method
            // first; its completion opens the password dialog.
            SelectPaymentFragmentDialog.newInstance(childFragmentManager).setOnCompleteListener {
                showPaymentDialog(receipt?.id!!, receipt?.uPayMoney!!)
            }
            return false
        } else {
            return isPaySet && isBindCard
        }
    }

    // Hides the loading shown by showPaymentDialog once the response arrives. If the response
    // carries payInfo, payment continues in PayResultHandlerActivity and returns through request
    // code 30001. Otherwise the details are reloaded at once.
    private fun requestPayment(id: String, payPassword: String, payWay: String?, bankCardId: String?) {
        viewModel.pay(id, payPassword, payWay!!, bankCardId).observe(this) {
            val res = it as ApiResponse<PayResultEntity?>
            hideLoading()
            if (res.isSuccessful() && res.isNotNullOrEmpty()) {
                // paid is set before any external pay step finishes, so backing out now still
                // reports the payment.
                paid = true
                if (res.data?.payInfo != null) {
                    PayResultHandlerActivity.startFromFragment(
                        this@SplitBillDetailFragment,
                        res.data?.payInfo?.url,
                        res.data?.payInfo?.ext,
                        30001
                    )
                } else {
                    loadDetails()
                }
            } else {
                res.msg?.let { it1 -> ToastHelper.showToastText(it1) }
            }
        }
    }

    // Only the first list item decides the toolbar menu. The "more" menu appears when that item is
    // a receipt owned by the current user whose status is not 3; otherwise the menu is cleared. An
    // empty result leaves both the list and the menu unchanged.
    private fun loadDetails() {
        viewModel.getCombineReceiptDetailsInfoOfMy(receiptId).observe(this) {
            if (it.isNotEmpty()) {
                val item = it[0]
                if (item is ReceiptHolder && UserDataManager.getInstance().isUidMatch(item.receipt.uid) && item.receipt.status != 3)
                    activity?.run {
                        findViewById<MaterialToolbar>(R.id.toolbar)?.run {
                            inflateMenu(R.menu.menu_tool_bar_more)
                        }
                    }
                else {
                    //清空menu
                    activity?.run {
                        findViewById<MaterialToolbar>(R.id.toolbar)?.run {
                            menu?.clear()
                        }
                    }
                }
                adapter.submitList(it)
            }
        }
    }

    // Back always finishes the activity. A result is set only when paid is true and the launching
    // intent carried a position of 0 or more. senderName falls back to the receipt uid.
    private fun setupBackHandler() {
        activity?.apply {
            onBackPressedDispatcher.addCallback {
                if (paid) {
                    val pos = intent.getIntExtra("position", -1)
                    if (pos >= 0) {
                        val intent = Intent()
                        intent.putExtra("position", pos)
                        intent.putExtra("paid", paid)
                        // 添加senderId和senderName参数
                        receipt?.let {
                            intent.putExtra("senderId", it.uid)
                            // 如果senderName为空，则使用senderId作为默认值
                            intent.putExtra("senderName", senderName ?: it.uid)
                        }
                        setResult(Activity.RESULT_OK, intent)
                    }
                }
                finish()
            }
        }
    }

    // The toolbar's menu click opens the stop-receipt sheet; completing that sheet leads to the
    // stop confirmation dialog.
    private fun setupToolbar() {
        activity?.apply {
            findViewById<MaterialToolbar>(R.id.toolbar).let { toolbar ->
                toolbar.initToolbar(getString(R.string.receive_split_bill))
                toolbar.setNavigationOnClickListener(BackClickListener(this))
            }
            findViewById<MaterialToolbar>(R.id.toolbar)
                .setOnMenuItemClickListener {
                    DialogBottomSheetStopReceiptMenus.show(receiptId, childFragmentManager)
                        .setOnComplete {
                            showStopConfirm()
                        }
                    true
                }
        }
    }

    // Sends the toolbar arrow through onBackPressed so the dispatcher callback from
    // setupBackHandler runs, and the same paid result is returned.
    private class BackClickListener(private val activity: FragmentActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            activity.onBackPressed()
        }
    }

    // Passes business 3 and an empty recipient name when senderName is null. The entered password
    // and the chosen card's account type and id go to requestPayment.
    private fun showPaymentDialog(id: String, payMoney: String) {
        //填写密码
        PaymentFragment.create(
            PaymentFragment.Payment(
                id,
                payMoney,
                business = 3,
                recipientName = senderName ?: "",
                unit = DeviceUtils.getTurkeyCurrencySymbol()
            ), childFragmentManager
        )
            .setCompleteListener { password, bankCard ->
                showLoading()
                //开始转账
                requestPayment(id, password, bankCard?.getAccountType(), bankCard?.id)
            }

    }

    // On confirm, stop is called for this receipt; the list reloads only when it returns true, and
    // the dialog closes either way once the response arrives.
    private fun showStopConfirm() {
        val dialog = DialogCommon(requireContext())
        dialog.setOnCancelListener {
            dialog.dismiss()
        }
        dialog.setOnConfirmListener {
            showLoading()
            viewModel.stop(id = receiptId).observe(this@SplitBillDetailFragment) {
                hideLoading()
                if (it as Boolean) {
                    //刷新数据
                    loadDetails()
                }
                dialog.dismiss()
            }
        }
        dialog.showDialog(
            "If you close the payment, your friends will not be able to make any additional payments.",
            confirmBtnText = getString(R.string.string_ok)
        )
    }
}
