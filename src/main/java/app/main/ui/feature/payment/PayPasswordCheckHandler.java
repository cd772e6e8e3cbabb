/*
 * Sends the user to set a pay password when the balance covers the amount but no password exists,
 * by starting PaymentManagerActivity on the password fragment. Otherwise it forwards the amount
 * and finishAction unchanged to the next handler. A missing next handler ends the chain without
 * calling finishAction.
 */
package app.main.ui.feature.payment;

import androidx.fragment.app.FragmentActivity;

import com.dorvolor.api.UserDataManager;
import com.dorvolor.im.R;
import com.dorvolor.im.mine.pay.PaymentManagerActivity;
import com.dorvolor.im.mine.receive.TransferBackCardConfirmedActivity;

import java.math.BigDecimal;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class PayPasswordCheckHandler extends PaymentHandler {

    public final FragmentActivity activity;
    public final boolean hasPayPassword;
    public final String limit;

    public PayPasswordCheckHandler(FragmentActivity context) {
        activity = context;
        hasPayPassword = UserDataManager.Companion.getInstance().isPayPasswordSet();
        limit = UserDataManager.Companion.getInstance().getBalance();
    }

    @Override
    public void handle(String inputMoney, Function0<Unit> finishAction) {
        boolean isEnoughMoney = limit != null && new BigDecimal(limit).compareTo(new BigDecimal(inputMoney)) >= 0;
        // Example: balance "100", input "20" and no password start the screen and stop the chain.
        // Balance "10" with the same input forwards instead, because the balance check is false.
        if (isEnoughMoney && !hasPayPassword) {
           PaymentManagerActivity.Companion.startForResult(activity, 1002, R.id.paymentManagerSetPassWordFragment, TransferBackCardConfirmedActivity.class.getSimpleName());
        } else {
            PaymentHandler nextPaymentHandler = getNext();
            if(nextPaymentHandler != null){
                nextPaymentHandler.handle(inputMoney, finishAction);
            }
        }
    }
}
