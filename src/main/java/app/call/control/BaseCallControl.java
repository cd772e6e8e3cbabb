/*
 * Base for call controls: hang-up, start, release and invite all forward to CallManager.Companion
 * with the context stored here. The action given at construction decides whether startCall does
 * anything. BaseCallControl does not define loadMembers, so a subclass such as EmptyCallControl
 * must supply it.
 */
package app.call.control;

import android.content.Context;

import com.dorvolor.av.lib.CallEventMessage;
import com.dorvolor.av.lib.CallManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * description call control 基础类
 */
public abstract class BaseCallControl implements CallControl {
    public final Context context;
    /**
     * Call direction, compared against CallEventMessage.CallAction values and fixed for the life
     * of the control.
     */
    public final int action;

    public BaseCallControl(Context context, int action) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.action = action;
    }

    /**
     * 挂断
     */
    @Override
    public void hangup(boolean callOff, String sessionId) {
        // The argument order differs from this method's own: sessionId is passed before callOff.
        CallManager.Companion.hangup(context, sessionId, callOff);
    }

    @Override
    public void startCall(String sessionId, String type) {
        // Only a control built with the OUTGOING action value starts the call; for any other
        // action this method does nothing.
        if (action == CallEventMessage.CallAction.OUTGOING.getValue()) {
            CallManager.Companion.startCall(this.context, sessionId, type);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        CallManager.Companion.release(this.context);
    }

    @Override
    public void inviteMember(String uid, String session) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        CallManager.Companion.inviteMember(this.context, uid, session);
    }
}
