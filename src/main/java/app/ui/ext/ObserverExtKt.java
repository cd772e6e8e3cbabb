/*
 * Binds a LiveData to a lifecycle and sends each emitted value through an ObserveResult that the
 * caller configures. One method takes a Fragment as the lifecycle and the other takes any
 * LifecycleOwner.
 */
package app.ui.ext;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.dorvolor.im.base.ext.ObserveResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Observes a LiveData and passes non-null values to the success callback,
 * null values to the error callback of the configured ObserveResult.
 */
public final class ObserverExtKt {

    public static final <T> void observeWithFragment(LiveData<T> receiver, Fragment fragment, Function1<? super ObserveResult<T>, Unit> result) {
        Intrinsics.checkNotNullParameter(receiver, "$this$observer");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(result, "result");
        // The caller's block runs once, before observing, so the callbacks it sets are in place
        // for the first onChanged. The same ObserveResult then serves every later emission.
        ObserveResult<T> observeResult = new ObserveResult<>();
        result.invoke(observeResult);

        // The fragment itself is the owner, not its view lifecycle. Calling this again after the
        // fragment's view is recreated therefore adds a second observer while the first one stays.
        receiver.observe(fragment, new Observer<T>() {
            @Override
            public final void onChanged(T t) {
                if (t != null) {
                    observeResult.getOnSucceed().invoke(t);
                } else {
                    observeResult.getOnError().invoke();
                }

            }
        });
    }

    public static final <T> void observeWithOwner(LiveData<T> receiver, LifecycleOwner lifecycleOwner, Function1<? super ObserveResult<T>, Unit> result) {
        Intrinsics.checkNotNullParameter(receiver, "$this$observer");
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(result, "result");
        ObserveResult<T> observeResult = new ObserveResult<>();
        result.invoke(observeResult);

        // LiveData removes this observer when the owner is destroyed and delivers values only
        // while the owner is at least started.
        receiver.observe(lifecycleOwner, new Observer<T>() {
            @Override
            public final void onChanged(T t) {
                if (t != null) {
                    observeResult.getOnSucceed().invoke(t);
                } else {
                    observeResult.getOnError().invoke();
                }
            }
        });
    }
}
