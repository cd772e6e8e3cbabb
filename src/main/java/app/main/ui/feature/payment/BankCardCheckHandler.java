/*
 * Opens the bank card binding screen from the fragment only when the user lacks all three: enough
 * balance, a pay password and a bound card. In every other case it passes the same amount and
 * finishAction to the next handler, or stops without calling finishAction if none is set. User
 * data is read once, when the handler is built.
 */
package app.main.ui.feature.payment;

import androidx.fragment.app.Fragment;

import com.dorvolor.api.UserDataManager;
import com.dorvolor.im.R;
import com.dorvolor.im.mine.bank.BankCardsHomeActivity;

import java.math.BigDecimal;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class BankCardCheckHandler extends PaymentHandler {

    public final Fragment fragment;
    public final boolean hasPayPassword;
    public final boolean hasBankCard;
    public final String limit;

    public BankCardCheckHandler(Fragment context) {
        fragment = context;
        hasPayPassword = UserDataManager.Companion.getInstance().isPayPasswordSet();
        hasBankCard = UserDataManager.Companion.getInstance().isBindBankCard();
        limit = UserDataManager.Companion.getInstance().getBalance();
    }

    @Override
    public void handle(String inputMoney, Function0<Unit> finishAction) {
        boolean isEnoughMoney = limit != null && new BigDecimal(limit).compareTo(new BigDecimal(inputMoney)) >= 0;

        // Example: balance "30", input "50", no password and no card make this true and open the
        // screen. With a card bound, the request goes on down the chain instead.
        if (!isEnoughMoney && !hasPayPassword && !hasBankCard) {
            // 初始化并启动Activity
            BankCardsHomeActivity.Companion.startFromFragment(
                    fragment,
                    20002,
                    R.id.bankCardBindFragment,
                    false
            );
        } else {
            PaymentHandler nextPaymentHandler = getNext();
            if(nextPaymentHandler != null){
                nextPaymentHandler.handle(inputMoney, finishAction);
            }
        }
    }
}
