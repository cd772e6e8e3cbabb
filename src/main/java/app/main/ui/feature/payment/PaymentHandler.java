/*
 * Base for chained payment checks: each handler keeps one optional next link, set with setNext,
 * and handle decides whether to act, forward via getNext, or stop.
 */
package app.main.ui.feature.payment;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public abstract class PaymentHandler {
    public PaymentHandler next;

    public final PaymentHandler getNext() {
        return next;
    }

    public final void setNext(PaymentHandler next) {
        this.next = next;
    }

    public abstract void handle(String inputMoney, Function0<Unit> finishAction);
}
