/*
 * Call control with no members: loadMembers returns a new empty list at once, without suspending.
 * Every other operation is inherited unchanged from BaseCallControl.
 */
package app.call.control;

import android.content.Context;

import com.dorvolor.av.lib.CommunicateMember;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyCallControl extends BaseCallControl {
    public EmptyCallControl(Context context, int action) {
        super(context, action);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public Object loadMembers(String sessionId, Continuation<? super List<CommunicateMember>> continuation) {
        return new ArrayList<>();
    }
}
