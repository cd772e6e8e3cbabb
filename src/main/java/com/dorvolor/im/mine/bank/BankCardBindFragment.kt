/*
 * Collects a bank card's holder name, number, security code, card type and expiry date, then binds
 * the card through BankCardViewModel and sends the user onward on success. The toolbar's done
 * button runs InitViewPayPwdClickListener. That listener either submits at once or first opens
 * PaymentManagerActivity with request code 1001 so a pay password can be set, after which
 * onActivityResult submits. Selected state lives in the fragment and its views: the card type id
 * is the card type TextView's tag, the chosen expiry year and month sit in year and expiryMonth,
 * and the password in payPassword. submitCard passes the call's result to ResultObserver, which
 * shows the message and, after a short delay, picks the next screen.
 */
package com.dorvolor.im.mine.bank

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.ApiResponse
import app.ui.ext.initToolbar
import app.ui.ext.setVisible
import app.utils.ToastHelper
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.BankCardEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.dialog.DialogBottomSheetCardTypeMenus
import com.dorvolor.im.mine.dialog.DialogBottomSheetDateSelect
import com.dorvolor.im.mine.pay.PaymentManagerActivity
import com.dorvolor.im.mine.vm.BankCardViewModel
import com.dorvolor.im.model.BankCardModel
import com.dorvolor.im.widget.BandCardEditText
import com.blankj.utilcode.util.ThreadUtils

/**
 * 绑定银行卡 Fragment
 */
class BankCardBindFragment : BaseFragment() {

    // 懒加载 ViewModel
    private val viewModel: BankCardViewModel by viewModels()
    override fun getLayoutId(): Int = R.layout.fragment_bank_card_add_layout

    // 支付密码
    private lateinit var payPassword: String
    // 过期年份
    private var year = 0
    // 过期月份
    private var expiryMonth = "0"

    /**
     * Reads the activity's "finish" extra once. It decides what the toolbar's up arrow does here
     * and is handed to the done button's listener, which passes it to submitCard as
     * immediateFinish.
     */
    override fun initView() {
        // 从 Activity Intent 获取是否需要立即关闭页面标识
        val finish = requireActivity.intent.getBooleanExtra("finish", false)
        // 添加回退拦截器，返回到银行卡列表页
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            // The system back action always navigates to the card list, unlike the toolbar arrow,
            // which may finish the activity instead. The keyboard is hidden first, using the name
            // field as the view it belongs to.
            override fun handleOnBackPressed() {
                view?.findViewById<AppCompatEditText>(R.id.cardNameEdt)?.run {
                    KeyboardUtils.hideSoftInput(this)
                }
                // 返回到银行卡列表页
                this@BankCardBindFragment.findNavController().navigate(R.id.action_bankCardBindFragment_to_bankCardListFragment)
            }
        })
        // 获取 MaterialToolbar 并初始化
        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(getString(R.string.string_add_a_card))
        // 设置 MaterialToolbar 的 Navigation 点击事件
        toolbar.setNavigationOnClickListener {
            view?.findViewById<AppCompatEditText>(R.id.cardNameEdt)?.run {
                KeyboardUtils.hideSoftInput(this)
            }
            // 如果已经绑定了银行卡且未指定立即关闭页面，则返回到银行卡列表页；否则，关闭当前 Activity
            if (UserDataManager.getInstance().isBindBankCard && !finish) {
                findNavController().navigate(R.id.action_bankCardBindFragment_to_bankCardListFragment)
            } else {
                requireActivity.finish()
            }
        }
        // 获取 MaterialButton，设置其点击事件
        val doneBtn = toolbar.findViewById<MaterialButton>(R.id.toolbarRightBtn)
        // 显示 MaterialButton，并根据输入设置是否可用
        doneBtn.setVisible()
        // The button starts in whatever state isInputComplete gives for the initial field
        // contents. After that only the three TextWatchers below recompute it, so picking a card
        // type or an expiry date does not change it on its own.
        doneBtn.isEnabled = isInputComplete()
        doneBtn.text = getString(R.string.string_done)
        // A 500 ms debounce interval; the finish flag read above becomes the listener's
        // immediateFinish argument.
        doneBtn.setOnClickListener(InitViewPayPwdClickListener(500, this, finish))
        // 获取卡类型 TextView，设置 Tag 为 1，卡类型 View 的点击事件
        requireView().findViewById<AppCompatTextView>(R.id.cardTypeTv).run {
            // The tag holds the selected card type id, with 1 as the initial selection. It is
            // passed to the type menu as the current choice and cast back to Int by submitCard, so
            // it must always hold an Int.
            tag = 1
            setOnClickListener(InitViewCardTypeClickListener(500, this@BankCardBindFragment))
        }
        // 获取有效期 ValueTV，设置其点击事件
        requireView().findViewById<AppCompatTextView>(R.id.cardExpiryDateValueTv).run {
            setOnClickListener(InitViewExpiryClickListener(500, this@BankCardBindFragment))
        }
        // The three watchers are identical apart from the field they watch. After every edit, each
        // looks up the toolbar button again and re-evaluates isInputComplete.
        requireView().findViewById<AppCompatEditText>(R.id.cardNameEdt)
            .addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val toolbar: MaterialToolbar = requireView().findViewById(R.id.toolbar)
                    val doneBtn: MaterialButton = toolbar.findViewById(R.id.toolbarRightBtn)
                    // 输入框文字改变后更新 MaterialButton 状态
                    doneBtn.isEnabled = isInputComplete()
                }
            })
        requireView().findViewById<BandCardEditText>(R.id.cardNumberEdt)
            .addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val toolbar: MaterialToolbar = requireView().findViewById(R.id.toolbar)
                    val doneBtn: MaterialButton = toolbar.findViewById(R.id.toolbarRightBtn)
                    // 输入框文字改变后更新 MaterialButton 状态
                    doneBtn.isEnabled = isInputComplete()
                }
            })
        requireView().findViewById<AppCompatEditText>(R.id.cardCW2Edt)
            .addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val toolbar: MaterialToolbar = requireView().findViewById(R.id.toolbar)
                    val doneBtn: MaterialButton = toolbar.findViewById(R.id.toolbarRightBtn)
                    // 输入框文字改变后更新 MaterialButton 状态
                    doneBtn.isEnabled = isInputComplete()
                }
            })
    }

    /**
     * 提交银行卡信息
     *
     * @param payPassword 支付密码
     * @param isSetPassword 是否设置密码
     * @param immediateFinish 是否需要立即关闭页面
     */
    fun submitCard(payPassword: String, isSetPassword: Boolean = false, immediateFinish: Boolean = false) {
        // 获取 Intent Extra中的请求码和卡类型 Tag
        val requestCode: Int = requireActivity.intent.getIntExtra("requestCode", -1)
        // This is the id last chosen in the card type menu, or 1 if the menu was never used.
        val cardTypeTag: Int =
            requireView().findViewById<AppCompatTextView>(R.id.cardTypeTv).tag as Int
        // 获取卡姓名、卡号、安全码和卡到期日文本
        val cardName: String = requireView().findViewById<AppCompatEditText>(R.id.cardNameEdt).text.toString()
        val cardNumber: String = requireView().findViewById<BandCardEditText>(R.id.cardNumberEdt).text.toString()
        val cardSecurityCode: String = requireView().findViewById<AppCompatEditText>(R.id.cardCW2Edt).text.toString()
        // Only the displayed text is checked for emptiness. The values actually sent are the year
        // and expiryMonth fields set by the date picker callback.
        val cardExpiryDate: String = requireView().findViewById<AppCompatTextView>(R.id.cardExpiryDateValueTv).text.toString()
        // 如果卡姓名、卡号、安全码或卡到期日为空，则显示相应的提示信息
        when {
            // Checks run in field order and stop at the first empty field, so with both name and
            // number empty only the name message appears.
            cardName.isEmpty() -> {
                ToastHelper.showToastText(getString(R.string.string_bank_card_name_empty))
                return
            }
            cardNumber.isEmpty() -> {
                ToastHelper.showToastText(getString(R.string.string_bank_card_number_empty))
                return
            }
            cardSecurityCode.isEmpty() -> {
                ToastHelper.showToastText(getString(R.string.string_security_code_empty))
                return
            }
            cardExpiryDate.isEmpty() -> {
                ToastHelper.showToastText(getString(R.string.string_expiration_date_empty))
                return
            }
            else -> {
                // 显示 Loading 窗口
                showLoading()
                // Loading stays visible until ResultRunnable hides it. The isSetPassword argument
                // becomes ResultObserver's finish field, and requestCode comes from the activity's
                // "requestCode" extra, -1 when absent. Each call registers a further observer on
                // the returned value, with this fragment as lifecycle owner.
                viewModel.bindBankCard(
                    type = cardTypeTag,
                    name = cardName,
                    number = cardNumber,
                    payPwd = payPassword,
                    expireYear = year.toString(),
                    expireMonth = expiryMonth,
                    securityCode = cardSecurityCode
                ).observe(this, ResultObserver(this, requestCode, immediateFinish, isSetPassword))
            }
        }
    }

    /**
     * 判断是否输入完成，即卡姓名、卡号和安全码是否不为空
     * @return Boolean
     */
    private fun isInputComplete(): Boolean {
        // Every value read here must be non-empty for the button to be enabled; a null Editable
        // counts as empty.
        val cardNumberLength = requireView().findViewById<BandCardEditText>(R.id.cardNumberEdt).text
        val cardSecurityCode = requireView().findViewById<AppCompatEditText>(R.id.cardCW2Edt).text
        val cardName = requireView().findViewById<AppCompatEditText>(R.id.cardNameEdt).text
        val cardExpiryDate = requireView().findViewById<AppCompatEditText>(R.id.cardCW2Edt).text
        return (!cardNumberLength.isNullOrEmpty() &&
                !cardSecurityCode.isNullOrEmpty() &&
                !cardName.isNullOrEmpty() && !cardExpiryDate.isNullOrEmpty())
    }

    /**
     * 将 BankCardEntity 转换为 BankCardModel 数据
     */
    private fun BankCardEntity.toBankCardModel(): BankCardModel {
        // BankCardModel's arguments are positional, so this order must match its constructor's
        // parameter order. Because the extension is declared inside the fragment, it can only be
        // called with a fragment in scope, which is why ResultRunnable wraps the call in
        // with(observer.fragment).
        return BankCardModel(
            expireMonth,
            expireYear,
            id,
            name,
            number,
            securityCode,
            type,
            uid
        )
    }

    // 处理 Activity 返回事件
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 is the request code InitViewPayPwdClickListener uses when no pay password is set.
        // Only a RESULT_OK return leads to submission, using the "pwd" extra.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // 获取意图中的支付密码，并设置支付密码，然后提交银行卡信息
            payPassword = data?.getStringExtra("pwd")!!
            // isSetPassword = true makes ResultObserver's finish flag true. On success with a
            // request code other than 20001 to 20003, the user is then sent to
            // BankCardsHomeActivity instead of the card list.
            submitCard(payPassword, isSetPassword = true, immediateFinish = false)
        }
    }

    /**
     * 点击事件OnClickListener
     * @param intervalMillis 上次点击事件与当前点击事件的时间间隔
     */
    class InitViewPayPwdClickListener(
        private val intervalMillis: Long,
        private val fragment: BankCardBindFragment,
        private val immediateFinish: Boolean
    ) : View.OnClickListener {
        /**
         * Starts at 0, so the first click passes the check whenever elapsedRealtime is at least
         * intervalMillis.
         */
        private var lastClickTime: Long = 0

        /**
         * Both branches do the same work; the second only adds the debounce. With 500 ms: a click
         * at 10,000 ms elapsed is handled and recorded, one at 10,300 ms gives 300 < 500 and is
         * ignored, and one at 10,600 ms gives 600 and is handled.
         */
        override fun onClick(v: View?) {
            when {
                // 如果时间间隔为0，则执行以下操作
                intervalMillis == 0L -> {
                    if (!UserDataManager.getInstance().isPayPasswordSet) {
                        // 如果支付密码未设置，则启动支付管理活动，并设置支付密码
                        PaymentManagerActivity.startForResultFromFragment(
                            fragment,
                            1001,
                            R.id.paymentManagerSetPassWordFragment,
                            BankCardsHomeActivity::class.java.simpleName
                        )
                    } else {
                        // 如果支付密码已设置，则提交银行卡信息
                        fragment.payPassword = fragment.arguments?.getString("pwd") ?: fragment.payPassword
                        // A "pwd" fragment argument takes priority over the field. The
                        // isSetPassword flag is false here, so ResultObserver's finish flag is
                        // false on this path.
                        fragment.submitCard(fragment.payPassword,false, immediateFinish)
                    }
                }
                // 否则，执行以下操作
                else -> {
                    // 如果当前时间与上次点击时间的时间差小于时间间隔，则直接返回，不执行任何操作。
                    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                        // A blocked click returns before lastClickTime is updated, so the window
                        // is measured from the last accepted click, not from the last tap.
                        return
                    }
                    if (!UserDataManager.getInstance().isPayPasswordSet) {
                        // 如果支付密码未设置，则启动支付管理活动，并设置支付密码
                        PaymentManagerActivity.startForResultFromFragment(
                            fragment,
                            1001,
                            R.id.paymentManagerSetPassWordFragment,
                            BankCardsHomeActivity::class.java.simpleName
                        )
                    } else {
                        // 如果支付密码已设置，则提交银行卡信息
                        fragment.payPassword = fragment.arguments?.getString("pwd") ?: fragment.payPassword
                        fragment.submitCard(fragment.payPassword,false, immediateFinish)
                    }
                    // 设置上次点击时间为当前时间
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    /**
     * 点击事件OnClickListener
     * @param intervalMillis 上次点击事件与当前点击事件的时间间隔
     */
    class InitViewCardTypeClickListener(
        private val intervalMillis: Long,
        private val fragment: BankCardBindFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        /**
         * Opens the card type menu with the current tag as the preselected id. The completion
         * callback writes both the shown title and the new id back onto the same TextView, which
         * is where submitCard reads the type.
         */
        override fun onClick(v: View?) {
            when {
                // 如果时间间隔为0，则执行以下操作
                intervalMillis == 0L -> {
                    val cardTypeTextView = fragment.requireView().findViewById<AppCompatTextView>(R.id.cardTypeTv)
                    // 获取卡类型 TextView 的 Tag
                    DialogBottomSheetCardTypeMenus.show(
                        fragment.childFragmentManager,
                        cardTypeTextView.tag as Int
                    )
                        // 设置卡类型 TextView 的文本和 Tag
                        .setOnCompleteListener { title, id ->
                            fragment.run {
                                requireView().findViewById<AppCompatTextView>(R.id.cardTypeTv)
                                    .run {
                                        text = title
                                        tag = id
                                    }
                            }
                        }

                }
                // 否则，执行以下操作
                else -> {
                    // 如果当前时间与上次点击时间的时间差小于时间间隔，则直接返回，不执行任何操作。
                    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) return
                    val cardTypeTextView = fragment.requireView().findViewById<AppCompatTextView>(R.id.cardTypeTv)
                    DialogBottomSheetCardTypeMenus.show(
                        fragment.childFragmentManager,
                        cardTypeTextView.tag as Int
                    )
                        .setOnCompleteListener { title, id ->
                            fragment.run {
                                requireView().findViewById<AppCompatTextView>(R.id.cardTypeTv)
                                    .run {
                                        text = title
                                        tag = id
                                    }
                            }
                        }
                    // Recorded after the menu is shown, so the next accepted tap must come at
                    // least intervalMillis later.
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    /**
     * 点击事件OnClickListener
     * @param intervalMillis 上次点击事件与当前点击事件的时间间隔
     */
    class InitViewExpiryClickListener(
        private val intervalMillis: Long,
        private val fragment: BankCardBindFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        /**
         * The picker's year goes into the Int field year and its month into the String field
         * expiryMonth. The day appears only in the label: picking year Y, month M and day D shows
         * "Y/M/D", while only Y and M are submitted.
         */
        override fun onClick(v: View?) {
            when {
                // 如果时间间隔为0，则执行以下操作
                intervalMillis == 0L -> {
                    // 显示日期选择对话框，设置日期选择后的回调
                    DialogBottomSheetDateSelect.showDialog(fragment.childFragmentManager)
                        .setOnComplete { originYear, originMonth, originDay ->
                            fragment.run {
                                // 更新年份和月份
                                year = originYear
                                expiryMonth = originMonth
                                // 更新 “卡到期日” TextView 文本
                                requireView().findViewById<AppCompatTextView>(R.id.cardExpiryDateValueTv)
                                    .run {
                                        text = "$originYear/$originMonth/$originDay"
                                    }
                            }
                        }
                }
                // 否则，执行以下操作
                else -> {
                    // 如果当前时间与上次点击时间的时间差小于时间间隔，则直接返回，不执行任何操作。
                    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
                        return
                    } else {
                        // 显示日期选择对话框，设置日期选择后的回调
                        DialogBottomSheetDateSelect.showDialog(fragment.childFragmentManager)
                            .setOnComplete { originYear, originMonth, originDay ->
                                fragment.run {
                                    // 更新年份和月份
                                    year = originYear
                                    expiryMonth = originMonth
                                    // 更新 “卡到期日” TextView 文本
                                    requireView().findViewById<AppCompatTextView>(R.id.cardExpiryDateValueTv)
                                        .run {
                                            text = "$originYear/$originMonth/$originDay"
                                        }
                                }
                            }
                        // Set only for taps that opened the picker, matching the other two
                        // listeners.
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                }
            }
        }
    }

    /**
     * 自定义观察者ResultObserver，用于监听返回结果，并处理返回数据
     *
     */
    class ResultObserver<T>(
        val fragment: BankCardBindFragment,
        val requestCode: Int,
        val immediateFinish: Boolean,
        val finish: Boolean
    ) : Observer<T> {

        /**
         * The cast assumes every emitted value is an ApiResponse; anything else throws
         * ClassCastException. A null msg is shown as an empty toast.
         */
        override fun onChanged(data: T) {
            val response = data as ApiResponse<*>
            // 显示返回的提示信息
            ToastHelper.showToastText(response.msg ?: "")
            // The toast appears at once. Hiding the loading view and any navigation happen 200 ms
            // later on the main thread through ResultRunnable.
            ThreadUtils.runOnUiThreadDelayed(ResultRunnable(response, this), 200)
        }

        /**
         * Holds the response and the observer, so the delayed run can reach the fragment,
         * requestCode and both finish flags.
         */
        class ResultRunnable(private val response: ApiResponse<*>, private val observer: ResultObserver<*>) :
            Runnable {
            override fun run() {
                // Loading is hidden for both success and failure. A failed response does nothing
                // more, so the form stays on screen for another try.
                observer.fragment.hideLoading()
                // 如果请求成功，则更新是否绑卡状态，返回相应页面
                if (response.isSuccessful) {
                    // Set before any navigation, so the toolbar's up arrow and other screens see
                    // the card as bound from now on.
                    UserDataManager.getInstance().isBindBankCard = true
                    when (observer.requestCode) {
                        // For these request codes, the caller gets RESULT_OK with a "model" extra
                        // built from response.data. The extra is null when the response carried no
                        // data, and the cast assumes the data is a BankCardEntity.
                        20001, 20002, 20003 -> {
                            val intent = Intent()
                            // 如果 data 为空，则放入 null，否则将其转换为 BankCardModel 类型，并放入意图的 model 字段中
                            val entity = if (response.data == null) null else (response.data as BankCardEntity)
                            intent.putExtra("model", if (entity == null) null else with(observer.fragment) { entity.toBankCardModel() })
                            // 将意图与 Activity 的结果关联起来，并结束 Activity
                            observer.fragment.requireActivity.setResult(Activity.RESULT_OK, intent)
                            observer.fragment.requireActivity.finish()
                        }
                        // 如果 immediateFinish 为 true，则直接结束 Activity
                        else -> if (observer.immediateFinish) {
                            // immediateFinish (the activity's finish extra) is checked before
                            // finish (submitCard's isSetPassword flag). With both false, the
                            // fragment navigates back to the card list.
                            observer.fragment.requireActivity.finish()
                        } else if (observer.finish) {
                            // 打开银行卡首页，并结束当前 Activity
                            BankCardsHomeActivity.start(observer.fragment.requireActivity)
                            // The activity is finished right after BankCardsHomeActivity starts,
                            // so back from the home screen does not return to this form.
                            observer.fragment.requireActivity.finish()
                        } else {
                            // 返回到银行卡列表页
                            observer.fragment.findNavController()
                                .navigate(R.id.action_bankCardBindFragment_to_bankCardListFragment)
                        }
                    }
                }
            }
        }
    }

}
