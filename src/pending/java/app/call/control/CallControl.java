package app.call.control;

import com.dorvolor.av.lib.CommunicateMember;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * description 呼叫控制
 */
public interface CallControl {
    /**
     * 通话时拉人，邀请会议成员
     */
    void inviteMember(String uid, String session);

    /**
     * 通话加载成员
     */
    Object loadMembers(String session, Continuation<? super List<CommunicateMember>> continuation);

    /**
     * 开始通话
     */
    void startCall(String session, String type);

    /**
     * 结束
     */
    void hangup(boolean callOff, String session);

    /**
     * 释放资源
     */
    void release();

    /**
     * Fills in the default for hangup: bit 1 of mask means callOff was omitted, so it becomes
     * false. A non-null superCall is rejected, because defaults cannot be applied to super calls
     * here.
     */
    final class DefaultImpls {
        public static void hangup(final CallControl callControl, boolean callOff, String session, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: hangup");
            } else {
                if ((mask & 1) != 0) {
                    callOff = false;
                }

                callControl.hangup(callOff, session);
            }
        }
    }
}
