/*
 * Builds and sends a red packet from the amount, quantity and remark fields, then returns the
 * result to the host activity. initView reads the target uid and packet type from the activity
 * intent and applies the view model's page state (input filters, hints, group views). It also
 * wires the amount and quantity watchers to the display callback and to updateSendButton. The send
 * button runs a PaymentChain whose callback calls submitRedPacket, which opens a PaymentFragment;
 * on completion createRedPacket is observed and handleFetchResult either starts an external pay
 * flow or finishes the activity. onActivityResult handles the send-type chooser and pay results,
 * and the shared sendTypeResult, isGroup and redPacketType fields tie these steps together.
 */
package com.dorvolor.im.chat.packet

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.entity.RedPacketEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.pay.PayResultHandlerActivity
import com.dorvolor.im.mine.pay.PaymentFragment
import com.dorvolor.im.mine.pay.model.PayResultInfo
import com.dorvolor.im.model.BankCardModel
import com.dorvolor.im.style.widget.money.EasyMoneyTextView
import app.ApiResult
import app.main.ui.feature.payment.PaymentChain
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.ui.ext.showToast
import app.util.DeviceUtils
import app.utils.Resources2
import java.math.BigDecimal
import kotlin.math.pow

class EditRedPacketFragment : BaseFragment() {
    /**
     * Stays null until a send type comes back under request code 1101; while null, the coin
     * minimum check uses 0 decimal places and createRedPacket receives a null sendTypeId.
     */
    private var sendTypeResult: SendTypeResultVo? = null

    /**
     * The initial 2 is always overwritten in initView from the intent, where a missing extra gives
     * 1.
     */
    private var redPacketType = 2
    private var isGroup = false
    private lateinit var targetUid: String
    /**
     * The factory reads the same intent extras as initView (uid, and redPacketType defaulting to
     * 1), so the view model and the fragment agree on the packet type.
     */
    private val viewModel: RedEnvelopeViewModel by viewModels {
        val uid = activity?.intent?.getStringExtra("uid")!!
        val type = activity?.intent?.getIntExtra("redPacketType", 1)!!
        RedEnvelopeViewModel.RedEnvelopeViewModelFactory(type, uid, activity?.application!!)
    }

    /**
     * Both colours are resolved lazily on first use in updateSendButton, when requireContext can
     * already succeed.
     */
    private val enableColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.theme_color_blue)
    }
    private val disableColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.btn_disable_color)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_send_red_packet_layout
    }

    override fun initView() {
        activity?.apply {
            targetUid = intent.getStringExtra("uid") ?: ""
            redPacketType = intent.getIntExtra("redPacketType", 1)
            // Types 2 and 4 count as group packets; for example, type 4 sets isGroup, so the group
            // views, quantity checks and group tip text are used.
            isGroup = redPacketType == 2 || redPacketType == 4
        }

        requireView().findViewById<AppCompatTextView>(R.id.monetaryUnitTv).apply {
            text = DeviceUtils.getCurrencySymbol()
        }
        
        // Each emitted page state limits what the quantity and amount fields accept and sets the
        // remark hint; group pages also show the member count and a tip with the default text.
        viewModel.initPageStateData().observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatEditText>(R.id.quantilyNumberEdt).filters = it.filters
            requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).filters = it.extraFilters
            requireView().findViewById<AppCompatEditText>(R.id.textTv).hint = it.remarkHint
            if (isGroup) {
                requireView().findViewById<Group>(R.id.groupView).setVisible()
                requireView().findViewById<AppCompatTextView>(R.id.bottomText).text = getString(R.string.string_edit_group_red_tips, it.defaultText, "₺")
                requireView().findViewById<AppCompatTextView>(R.id.memberCountTitleTv).text = it.groupMemberCountText
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.bottomText).setText(R.string.send_gift_using_your_received_money)
            }
        }

        // The handler turns the typed amount into the display, hint and approximate strings and
        // passes them back here.
        val displayCallback = { displayRpAmount: String, display: String, approximateDisplay: String, sendAll: Boolean ->
            requireView().findViewById<EasyMoneyTextView>(R.id.redPacketAmountTv).hint = displayRpAmount
            requireView().findViewById<EasyMoneyTextView>(R.id.redPacketAmountTv).text = display
            if (requireView().findViewById<EasyMoneyTextView>(R.id.approximatelyAmountTv).isVisible) {
                // The approximate line only changes while visible, which onActivityResult turns on
                // for coin send types.
                requireView().findViewById<EasyMoneyTextView>(R.id.approximatelyAmountTv).text = getString(R.string.coin_approximately_value, approximateDisplay, " TRY")
            }
            if (sendAll) {
                // Writing display back into the amount field fires the amount watcher again, so
                // updateDisplay and updateSendButton run once more with that text.
                requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).setText(display)
                requireView().findViewById<EasyMoneyTextView>(R.id.redPacketAmountTv).text = displayRpAmount
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i1: Int, i2: Int, i3: Int) {}

            override fun onTextChanged(sequence: CharSequence?, i1: Int, i2: Int, i3: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                viewModel.handler.updateDisplay(sendTypeResult, editable.toString(), displayCallback)
                updateSendButton()
            }
        })
        // Clearing the field after the watcher is attached fires afterTextChanged once, so the
        // display and button start from an empty amount; doing it before would skip that first
        // update.
        requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).setText("")

        requireView().findViewById<AppCompatEditText>(R.id.quantilyNumberEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i1: Int, i2: Int, i3: Int) {}

            override fun onTextChanged(sequence: CharSequence?, i1: Int, i2: Int, i3: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                updateSendButton()
            }
        })

        // Sets the initial button state even when the amount field already held empty text and the
        // watcher did not fire.
        updateSendButton()
        val paymentChain = PaymentChain(requireActivity, this)

        //发送按钮
        requireView().findViewById<MaterialButton>(R.id.sendBtn).setOnClickListener(object : View.OnClickListener {
            // Throttle: lastClickTime only moves when a click is accepted, so with 500 ms a click
            // at 1000 ms passes, one at 1300 ms is dropped, and one at 1600 ms passes.
            private val interval = 500L
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // ignore repeated clicks within the interval
                if (interval != 0L && SystemClock.elapsedRealtime() - lastClickTime < interval) return
                // The chain gets the raw amount text and the lucky-type flag, and calls
                // submitRedPacket only when it decides to go on.
                paymentChain.run(requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).text.toString(), viewModel.isLuckyType()) {
                    submitRedPacket()
                }
                if (interval != 0L) lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        requireView().findViewById<EasyMoneyTextView>(R.id.redPacketAmountTv).typeface = Resources2.loadTypeface(requireContext().assets)
        //选择币种
        requireView().findViewById<AppCompatTextView>(R.id.monetaryUnitTv).setOnClickListener(object : View.OnClickListener {
            private val interval = 500L
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // ignore repeated clicks within the interval
                if (interval != 0L && SystemClock.elapsedRealtime() - lastClickTime < interval) return
                // Opens the send-type chooser with the current choice; a returned type is read in
                // onActivityResult under request code 1101.
                SendTypeChooseActivity.start(this@EditRedPacketFragment, isGroup, sendTypeResult)
                if (interval != 0L) lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    /**
     * Success and Failure are checked separately, so any other ApiResult state changes nothing on
     * screen.
     */
    private fun handleFetchResult(result: ApiResult<RedPacketEntity>) {
        if (result is ApiResult.Success) {
            Log.d("fetch", "--------onSuccess---------->")
            val redPacketEntity = result.value
            if (redPacketEntity.payInfo != null) {
                // When the server returns pay info, payment goes on in PayResultHandlerActivity
                // under request code 30001, and onActivityResult later finishes with the returned
                // ori_id.
                PayResultHandlerActivity.startFromFragment(this, redPacketEntity.payInfo?.url, redPacketEntity.payInfo?.ext, 30001)
            } else {
                // With no pay info the packet is taken as created, and the activity closes with
                // its id.
                finishWithResult(redPacketEntity.id)
            }
        }
        if (result is ApiResult.Failure) {
            Log.d("fetch", "--------onError---------->")
            result.msg.showToast()
        }
    }

    private fun updateSendButton() {
        var canClick = requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).text.toString().let {
            // The amount must be non-empty and numerically non-zero; compareTo ignores scale, so
            // "0.00" counts as zero too.
            it.isNotEmpty() && it.toBigDecimal().compareTo(BigDecimal.ZERO) != 0
        }
        // Coin group packets need at least one smallest unit per packet: with decimalCount 2 and
        // quantity 5, perValue is 1/100 × 5 = 0.05, so an amount of 0.04 disables the button.
        if (canClick && isGroup && SendRedPacketContainerActivity.isCoinRedPacketType(viewModel.type)) {
            canClick = requireView().findViewById<AppCompatEditText>(R.id.quantilyNumberEdt).text.toString().let {
                if (it.isNotEmpty()) {
                    val perValue = BigDecimal.valueOf(1).divide(BigDecimal(10.0.pow(sendTypeResult?.decimalCount ?: 0).toString())).multiply(BigDecimal(it))
                    requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).text.toString().toBigDecimal() >= perValue
                } else {
                    false
                }
            }
        }

        // Non-coin group packets always use two decimals: quantity 3 needs a total of at least
        // 0.03.
        if (canClick && isGroup && !SendRedPacketContainerActivity.isCoinRedPacketType(viewModel.type)) {
            canClick = requireView().findViewById<AppCompatEditText>(R.id.quantilyNumberEdt).text.toString().let {
                if (it.isNotEmpty()) {
                    val perValue = BigDecimal.valueOf(1).divide(BigDecimal(10.0.pow(2).toString())).multiply(BigDecimal(it))
                    requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).text.toString().toBigDecimal() >= perValue
                } else {
                    false
                }
            }
        }

        // Group packets also need a non-empty, non-zero quantity; single packets depend only on
        // the amount check.
        requireView().findViewById<MaterialButton>(R.id.sendBtn).isEnabled = if (isGroup) {
            canClick && requireView().findViewById<AppCompatEditText>(R.id.quantilyNumberEdt).text.toString().let {
                it.isNotEmpty() && it.toBigDecimal().compareTo(BigDecimal.ZERO) != 0
            }
        } else canClick

        // Stroke and text colour follow the enabled state, so the button looks disabled whenever
        // it is.
        if (requireView().findViewById<MaterialButton>(R.id.sendBtn).isEnabled) {
            requireView().findViewById<MaterialButton>(R.id.sendBtn).strokeColor = ColorStateList.valueOf(enableColor)
            requireView().findViewById<MaterialButton>(R.id.sendBtn).setTextColor(enableColor)
        } else {
            requireView().findViewById<MaterialButton>(R.id.sendBtn).strokeColor = ColorStateList.valueOf(disableColor)
            requireView().findViewById<MaterialButton>(R.id.sendBtn).setTextColor(disableColor)
        }
    }

    /**
     * The remark sent back comes from the typed text, then the field hint, then the best-wishes
     * string, in that order.
     */
    private fun finishWithResult(redId: String?) {
        Intent().apply {
            val text = requireView().findViewById<AppCompatEditText>(R.id.textTv)
                .editableText
                .toString().let {
                if (it.isEmpty()) {
                    if (requireView().findViewById<AppCompatEditText>(R.id.textTv).hint.toString().isEmpty()) getString(R.string.string_best_wishes)
                    else requireView().findViewById<AppCompatEditText>(R.id.textTv).hint.toString()
                } else {
                    it
                }
            }
            putExtra("redId", redId)
            putExtra("text", text)
            putExtra("type", redPacketType)
            putExtra("isCoin", viewModel.isLuckyType())
            // The host activity, not just this fragment, receives RESULT_OK with redId, text, type
            // and isCoin and is then finished.
            activity?.setResult(Activity.RESULT_OK, this)
            activity?.finish()
        }
    }

    private fun showPayDialog(price: String, type: Int, amount: String, remark: String) {
        val payment = PaymentFragment.Payment(
            business = 1,
            currencyType = if (SendRedPacketContainerActivity.isCoinRedPacketType(viewModel.type)) 102
            else 101,
            price = price, unit = if (SendRedPacketContainerActivity.isCoinRedPacketType(viewModel.type)) requireView().findViewById<AppCompatTextView>(R.id.monetaryUnitTv).text.toString()
            else DeviceUtils.getTurkeyCurrencySymbol(), approximate = requireView().findViewById<EasyMoneyTextView>(R.id.approximatelyAmountTv).text.toString()
        )
        PaymentFragment.create(payment, childFragmentManager)
            .setCompleteListener { pwd, model ->
                showLoading()
                // Single packets pass amount "0", which toInt turns into 0; group packets pass the
                // quantity field parsed as an Int.
                viewModel.createRedPacket(type, price, amount.toInt(), targetUid, remark, pwd, model?.getAccountType(), model?.id, sendTypeResult?.sendTypeId)
                    .observe(this@EditRedPacketFragment) { result ->
                        hideLoading()
                        handleFetchResult(result)
                    }
            }
    }

    /**
     * The type sent is 2 for any group packet and 1 otherwise, so a redPacketType of 4 is still
     * sent as 2.
     */
    private fun submitRedPacket() {
        val price = requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).text.toString()
        var remark = requireView().findViewById<AppCompatEditText>(R.id.textTv).text.toString()
        val type: Int
        var amount = "0"
        if (isGroup) {
            type = 2
            amount = requireView().findViewById<AppCompatEditText>(R.id.quantilyNumberEdt).text.toString()
        } else {
            type = 1
        }
        // An empty remark falls back to the hint only; unlike finishWithResult there is no
        // best-wishes fallback here.
        if (remark.isEmpty()) remark = requireView().findViewById<AppCompatEditText>(R.id.textTv).hint.toString()
        showPayDialog(price, type, amount, remark)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return

        // Request codes 20002 and 1002 both run submitRedPacket again, which opens a new payment
        // dialog with the current field values.
        if (requestCode == 20002 && data != null) {
            data.getParcelableExtra<BankCardModel>("model")
            submitRedPacket()
        } else if (requestCode == 1002) {
            submitRedPacket()
        } else if (requestCode == 30001 && data != null) {
            val payResultInfo = data.getParcelableExtra<PayResultInfo>("payResultInfo")
            finishWithResult(payResultInfo?.ori_id)
        } else if (requestCode == 1101 && data != null) {
            // A chosen send type replaces sendTypeResult, and is only applied to the screen when
            // the extra is present.
            sendTypeResult = data.getParcelableExtra<SendTypeResultVo>("RESPONSE_SEND_TYPE")
            sendTypeResult?.let { r ->
                if (SendRedPacketContainerActivity.isCoinRedPacketType(r.type)) {
                    requireView().findViewById<FrameLayout>(R.id.sendTypeContainer).setVisible()
                    requireView().findViewById<EasyMoneyTextView>(R.id.approximatelyAmountTv).setVisible()
                    requireView().findViewById<AppCompatTextView>(R.id.sendTypeTip).text = String.format(
                        getString(R.string.string_up_to_for_each_gift), r.getRedMaxLimit(isGroup), r.sendTypeName
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.bottomText).setGone()
                } else {
                    requireView().findViewById<FrameLayout>(R.id.sendTypeContainer).setGone()
                    requireView().findViewById<EasyMoneyTextView>(R.id.approximatelyAmountTv).setGone()
                    requireView().findViewById<AppCompatTextView>(R.id.bottomText).setVisible()
                }
                // For group packets the bottom tip is rewritten with randRedMaxLimit even when the
                // coin branch above has hidden it.
                if (isGroup) {
                    requireView().findViewById<AppCompatTextView>(R.id.bottomText).text = getString(R.string.string_edit_group_red_tips, r.randRedMaxLimit, "₺")
                }
                // The page state is rebuilt for the chosen type and decimal count, so the input
                // filters match the new currency's precision.
                viewModel.switchPageStateData(r.type, r.decimalCount).observe(this) {
                    requireView().findViewById<AppCompatEditText>(R.id.quantilyNumberEdt).filters = it.filters
                    requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).filters = it.extraFilters
                    requireView().findViewById<AppCompatEditText>(R.id.textTv).hint = it.remarkHint
                    // groupView is only made visible here and never hidden, so it stays as
                    // initView left it when enabled is false.
                    if (it.enabled) {
                        requireView().findViewById<Group>(R.id.groupView).setVisible()
                        requireView().findViewById<AppCompatTextView>(R.id.memberCountTitleTv).text = it.groupMemberCountText
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.monetaryUnitTv).text = r.sendTypeName
                    // Clearing the amount fires its watcher, which recomputes the display and the
                    // button state under the new send type.
                    requireView().findViewById<AppCompatEditText>(R.id.redPacketAmountEdt).setText("")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
