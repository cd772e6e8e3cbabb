/*
 * Builds and starts the payment checks for an amount. From an activity it runs only the password
 * guard. From a fragment it links four handlers in order (bank card check, password check, the
 * imported not-enough-and-no-card handler, then the balance check) and hands the request to the
 * first. Each run builds new handlers, so they read the user data as it is at that moment.
 */
package app.main.ui.feature.payment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvolor.im.chat.payment.AmountNotEnoughAndNoCardHandler;

import java.util.Objects;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PaymentChain {

    public final FragmentActivity activity;
    public final Fragment fragment;

    public PaymentChain(FragmentActivity context, Fragment fragment) {
        this.activity = context;
        this.fragment = fragment;
    }

    public final void run(String inputMoney, boolean fromActivity, Function0<Unit> finishAction) {
        if (fromActivity) {
            new PayPasswordGuardHandler(activity).handle(inputMoney, finishAction);
        } else {
            // The fragment path needs a fragment for the bank card handler, so a null one fails
            // here with NullPointerException before any handler is built.
            Objects.requireNonNull(fragment);
            PaymentHandler first = new BankCardCheckHandler(fragment);
            PaymentHandler setPasswordHandler = new PayPasswordCheckHandler(activity);
            PaymentHandler thirdHandler = new AmountNotEnoughAndNoCardHandler(activity);
            PaymentHandler fourthHandler = new BalanceSufficientHandler(activity);

            first.setNext(setPasswordHandler);
            setPasswordHandler.setNext(thirdHandler);
            thirdHandler.setNext(fourthHandler);

            first.handle(inputMoney, finishAction);
        }
    }

    // 按位掩码使用默认值
    public PaymentChain(FragmentActivity activity, Fragment fragment, int mask, DefaultConstructorMarker marker) {
        // Bit 2 in mask replaces fragment with null. For example, mask 2 yields a chain whose run
        // throws unless fromActivity is true.
        this(activity, (mask & 2) != 0 ? null : fragment);
    }
}
