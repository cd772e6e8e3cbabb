/*
 * Computes a value once, from a fixed argument, on the first get, using double-checked locking.
 * The volatile read skips the lock once a value is set, and the lock makes concurrent first calls
 * run creator only once. creator is cleared afterwards so it is not kept alive.
 */
package app.util.lazy;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class SafeLazy<T, A> {

    public final A argument;
    public volatile T value;
    public Function1<? super A, ? extends T> creator;

    public SafeLazy(A argument, Function1<? super A, ? extends T> creator) {
        Intrinsics.checkNotNullParameter(creator, "creator");
        this.argument = argument;
        this.creator = creator;
    }

    public final T get() {
        T t = this.value;
        if (t != null) {
            return t;
        }
        T t2;
        synchronized (this) {
            t2 = this.value;
            if (t2 == null) {
                Function1<? super A, ? extends T> function1 = this.creator;
                Intrinsics.checkNotNull(function1);
                T invoke = function1.invoke(this.argument);
                this.value = invoke;
                // If creator returns null, value stays null, and because creator is now cleared,
                // the next get throws at the not-null check.
                this.creator = null;
                t2 = invoke;
            }
        }
        return t2;
    }
}
