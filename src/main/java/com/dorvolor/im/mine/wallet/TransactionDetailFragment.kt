/*
 * Shows one wallet transaction. onCreate copies recordId from the host activity's intent, and once
 * the activity is created the fragment asks UserViewModel for that bill. Each emission fills six
 * text views.
 */
package com.dorvolor.im.mine.wallet

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.mine.UserViewModel
import com.blankj.utilcode.util.TimeUtils
import app.ui.ext.initToolbar
import app.util.DeviceUtils

class TransactionDetailFragment : BaseFragment() {
    private var recordId: String? = null

    private val userViewModel by viewModels<UserViewModel>()

    /**
     * The symbol is read once, when the fragment is constructed.
     */
    private val currencySymbol = DeviceUtils.getTurkeyCurrencySymbol()

    override fun initView() {
        val mToolbar: MaterialToolbar = requireView().findViewById(R.id.toolbar)
        mToolbar.initToolbar(getString(R.string.wallet_transactions))
        mToolbar.setNavigationOnClickListener {
            activity?.finish()
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadTransactionDetail()
    }


    private fun loadTransactionDetail() {

        // A null recordId skips the request, so the views keep their layout defaults.
        recordId?.apply {
            // The observer is bound to viewLifecycleOwner, so requireView runs only while the view
            // exists.
            userViewModel.getUserBillInfo(this).observe(
                viewLifecycleOwner
            ) {
                // Null emissions are ignored.
                it?.apply {
                    requireView().findViewById<AppCompatTextView>(R.id.transactionTitle).apply {
                        text = title
                    }

                    // The sign and label follow isOut. For example, an outgoing money of "20"
                    // shows "- ", the symbol, then "20", with type "Out".
                    var symbol = "+"
                    var type = "Income"
                    if (isOut()) {
                        symbol = "-"
                        type = "Out"
                    }

                    requireView().findViewById<AppCompatTextView>(R.id.transactionAmount).apply {
                        text = "$symbol $currencySymbol$money"
                    }

                    requireView().findViewById<AppCompatTextView>(R.id.transactionType).apply {
                        text = type
                    }

                    requireView().findViewById<AppCompatTextView>(R.id.transactionDate).apply {
                        // itime is treated as seconds and scaled to milliseconds for
                        // millis2String, so 1 becomes 1000.
                        text = TimeUtils.millis2String(itime * 1000)
                    }

                    requireView().findViewById<AppCompatTextView>(R.id.transactionNo).apply {
                        text = tradeNo
                    }

                    requireView().findViewById<AppCompatTextView>(R.id.transactionBalance).apply {
                        text = balance
                    }
                }

            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_transactions_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set here so it is ready before onActivityCreated calls loadTransactionDetail.
        recordId = activity?.intent?.getStringExtra("recordId")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
