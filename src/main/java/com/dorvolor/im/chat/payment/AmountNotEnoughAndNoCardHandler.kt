/*
 * Acts as one link in a payment handler chain: when the balance is missing or below the entered
 * amount and no bank card is bound, it opens the payment-method picker and ends the chain there.
 * In every other case it passes the amount to next.
 */
package com.dorvolor.im.chat.payment

import androidx.fragment.app.FragmentActivity
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.mine.pay.SelectPaymentFragmentDialog
import app.main.ui.feature.payment.PaymentHandler
import java.math.BigDecimal

/**
 *    desc   : 余额不足和没有绑定银行卡则跳转付款方式处理
 */
class AmountNotEnoughAndNoCardHandler(private val activity: FragmentActivity) : PaymentHandler() {
    /**
     * Both values are read once, when the handler is built.
     */
    private val hasBankCard = UserDataManager.getInstance().isBindBankCard
    private val balance = UserDataManager.getInstance().balance

    override fun handle(inputMoney: String, finishAction: () -> Unit) {
        // A null balance counts as not enough; for example, a balance of "5.00" with input "10"
        // takes the inner branch.
        if (balance == null || BigDecimal(balance) < BigDecimal(inputMoney)) {
            if (!hasBankCard) {
                SelectPaymentFragmentDialog.newInstance(activity.supportFragmentManager)
                    .setOnCompleteListener {
                        // finishAction runs only when the picker completes.
                        finishAction.invoke()
                    }
                return
            }
        }
        next?.handle(inputMoney, finishAction)
    }
}
