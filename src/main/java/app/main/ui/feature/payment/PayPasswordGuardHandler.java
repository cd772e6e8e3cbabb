/*
 * Runs finishAction if a pay password was set when the handler was built; otherwise it opens the
 * password setup screen without running it. It ignores inputMoney and never forwards to a next
 * handler.
 */
package app.main.ui.feature.payment;

import androidx.fragment.app.FragmentActivity;

import com.dorvolor.api.UserDataManager;
import com.dorvolor.im.R;
import com.dorvolor.im.mine.pay.PaymentManagerActivity;
import com.dorvolor.im.mine.receive.TransferBackCardConfirmedActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class PayPasswordGuardHandler extends PaymentHandler {
    public final FragmentActivity activity;
    public final boolean hasPayPassword;

    public PayPasswordGuardHandler(FragmentActivity context){
        activity = context;
        hasPayPassword = UserDataManager.Companion.getInstance().isPayPasswordSet();
    }

    @Override
    public void handle(String inputMoney, Function0<Unit> finishAction) {
        if (hasPayPassword) {
            finishAction.invoke();
        } else {
            PaymentManagerActivity.Companion.startForResult(activity, 1002, R.id.paymentManagerSetPassWordFragment, TransferBackCardConfirmedActivity.class.getSimpleName());
        }
    }
}
