/*
 * Runs finishAction when a pay password is set and either the balance covers the amount or a bank
 * card is bound. Otherwise it does nothing, and it never calls getNext, so the chain ends here.
 */
package app.main.ui.feature.payment;

import androidx.fragment.app.FragmentActivity;

import com.dorvolor.api.UserDataManager;

import java.math.BigDecimal;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class BalanceSufficientHandler extends PaymentHandler {

    public final boolean hasPayPassword;
    public final boolean hasBankCard;
    /**
     * The balance is a decimal string read once at construction, so later balance changes are not
     * seen by this instance.
     */
    public final String limit;

    public BalanceSufficientHandler(FragmentActivity context) {
        hasPayPassword = UserDataManager.Companion.getInstance().isPayPasswordSet();
        hasBankCard = UserDataManager.Companion.getInstance().isBindBankCard();
        limit = UserDataManager.Companion.getInstance().getBalance();
    }

    @Override
    public void handle(String inputMoney, Function0<Unit> finishAction) {
        // A null balance makes this false without parsing inputMoney. Otherwise a non-numeric
        // amount throws NumberFormatException, and compareTo ignores scale, so balance "10.00"
        // against input "10" counts as enough.
        boolean isEnoughMoney = limit != null && new BigDecimal(limit).compareTo(new BigDecimal(inputMoney)) >= 0;

        if (
                hasPayPassword && isEnoughMoney ||
                        hasPayPassword && hasBankCard
        ) {
            finishAction.invoke();
        }
    }
}
