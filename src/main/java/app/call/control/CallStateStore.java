/*
 * Keeps call state in SpUtils storage under three keys, so every getter reads storage again rather
 * than a field. Setters given null or false for the message or the start state remove the key. The
 * foreground flag instead stores false as a value, and its getter maps a missing entry to false.
 */
package app.call.control;

import com.common.storage.prefs.SpUtils;

import com.dorvolor.av.lib.message.CallMessage;

public final class CallStateStore {
    public static final CallStateStore INSTANCE = new CallStateStore();

    private CallStateStore() {
    }


    public static final CallMessage getCallMessage() {
        return (CallMessage) SpUtils.get("call_state");
    }

    public static final void setCallMessage(CallMessage value) {
        // Null clears the stored message instead of writing a null value.
        if (value == null) {
            SpUtils.remove("call_state");
        } else {
            SpUtils.put("call_state", value);
        }
    }

    /**
     * 判断是否在通话中
     */
    public static final boolean isForegroundCall() {
        Boolean b = (Boolean) SpUtils.get("ForegroundCall");
        return b != null ? b : false;
    }

    /**
     * 设置通话状态
     */
    public static final void setForegroundCall(boolean value) {
        // Unlike setCallStartState, false is written as a value, not removed.
        SpUtils.put("ForegroundCall", value);

    }

    public static final Boolean getCallStartState() {
        return (Boolean) SpUtils.get("call_start_state");
    }

    public static final void setCallStartState(boolean value) {
        // False removes the key, so the getter returns whatever SpUtils.get gives for a missing
        // key, not a stored FALSE.
        if (value) {
            SpUtils.put("call_start_state", value);
        } else {
            SpUtils.remove("call_start_state");
        }
    }
}
