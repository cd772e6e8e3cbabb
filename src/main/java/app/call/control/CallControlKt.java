/*
 * Chooses the control for a call message: a group call gets GroupCallControl and every other
 * message gets EmptyCallControl, whose member list is empty. Both receive the same context and
 * action.
 */
package app.call.control;

import android.content.Context;

import com.dorvolor.av.lib.message.CallMessage;
import com.dorvolor.im.chat.call.GroupCallControl;

import kotlin.jvm.internal.Intrinsics;

public final class CallControlKt {
    public static final BaseCallControl createCallControl(final CallMessage message, Context context, final int action) {
        Intrinsics.checkNotNullParameter(message, "$this$getCallControl");
        Intrinsics.checkNotNullParameter(context, "context");
        BaseCallControl control;
        if (message.isGroupCall()) {
            control = new GroupCallControl(context, action);
        } else {
            control = new EmptyCallControl(context, action);
        }
        return control;
    }
}
