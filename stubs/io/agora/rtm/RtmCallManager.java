// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: sends, answers and cancels call invitations. An invitation to a peer that is not logged in fails as PEER_OFFLINE once it has rung unanswered for INVITATION_TIMEOUT_MS.
package io.agora.rtm;

public class RtmCallManager {
    public static final long INVITATION_TIMEOUT_MS = 30000L;

    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    RtmCallEventListener listener() {
        return listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        LocalInvitation invitation = new LocalInvitation(calleeId);
        invitation.owner = client;
        return invitation;
    }

    public void sendLocalInvitation(final LocalInvitation invitation, final ResultCallback<Void> callback) {
        if (client.userId() == null) {
            fail(callback, RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_NOT_LOGGEDIN);
            return;
        }
        if (invitation.getState() != RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_IDLE) {
            fail(callback, RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_SENT);
            return;
        }
        invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE);
        RtmHub.post(() -> {
            if (callback != null) callback.onSuccess(null);
        });
        final RtmClient callee = RtmHub.client(invitation.getCalleeId());
        if (callee == null) {
            RtmHub.MAIN.postDelayed(() -> {
                if (invitation.getState() == RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE) {
                    invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_FAILURE);
                    if (listener != null) {
                        listener.onLocalInvitationFailure(invitation,
                                RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_PEER_OFFLINE);
                    }
                }
            }, INVITATION_TIMEOUT_MS);
            return;
        }
        final RemoteInvitation remote = new RemoteInvitation(client.userId(), invitation);
        invitation.remote = remote;
        remote.setState(RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED);
        invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE);
        RtmHub.post(() -> {
            if (listener != null) listener.onLocalInvitationReceivedByPeer(invitation);
            RtmCallEventListener calleeListener = callee.getRtmCallManager().listener();
            if (calleeListener != null) calleeListener.onRemoteInvitationReceived(remote);
        });
        RtmHub.MAIN.postDelayed(() -> {
            if (invitation.getState() == RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE) {
                invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_FAILURE);
                remote.setState(RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_FAILURE);
                if (listener != null) {
                    listener.onLocalInvitationFailure(invitation,
                            RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_PEER_NO_RESPONSE);
                }
                RtmCallEventListener calleeListener = callee.getRtmCallManager().listener();
                if (calleeListener != null) {
                    calleeListener.onRemoteInvitationFailure(remote,
                            RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_INVITATION_EXPIRE);
                }
            }
        }, INVITATION_TIMEOUT_MS);
    }

    public void cancelLocalInvitation(final LocalInvitation invitation, final ResultCallback<Void> callback) {
        int state = invitation.getState();
        if (state != RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE
                && state != RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE) {
            fail(callback, RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_END);
            return;
        }
        invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_CANCELED);
        final RemoteInvitation remote = invitation.remote;
        RtmHub.post(() -> {
            if (callback != null) callback.onSuccess(null);
            if (listener != null) listener.onLocalInvitationCanceled(invitation);
            if (remote != null) {
                remote.setState(RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_CANCELED);
                RtmClient callee = RtmHub.client(invitation.getCalleeId());
                RtmCallEventListener calleeListener = callee == null ? null : callee.getRtmCallManager().listener();
                if (calleeListener != null) calleeListener.onRemoteInvitationCanceled(remote);
            }
        });
    }

    public void acceptRemoteInvitation(final RemoteInvitation invitation, final ResultCallback<Void> callback) {
        answer(invitation, true, callback);
    }

    public void refuseRemoteInvitation(final RemoteInvitation invitation, final ResultCallback<Void> callback) {
        answer(invitation, false, callback);
    }

    private void answer(final RemoteInvitation remote, final boolean accept, final ResultCallback<Void> callback) {
        if (remote.getState() != RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED) {
            fail(callback, remote.getState() == RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_ACCEPTED
                    ? RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_ACCEPT
                    : RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_END);
            return;
        }
        final LocalInvitation local = remote.local;
        remote.setState(accept ? RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_ACCEPTED
                : RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_REFUSED);
        local.setState(accept ? RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE
                : RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_REFUSED_BY_REMOTE);
        local.setResponse(remote.getResponse());
        RtmHub.post(() -> {
            if (callback != null) callback.onSuccess(null);
            if (listener != null) {
                if (accept) listener.onRemoteInvitationAccepted(remote);
                else listener.onRemoteInvitationRefused(remote);
            }
            RtmCallEventListener callerListener = local.owner == null ? null : local.owner.getRtmCallManager().listener();
            if (callerListener != null) {
                if (accept) callerListener.onLocalInvitationAccepted(local, remote.getResponse());
                else callerListener.onLocalInvitationRefused(local, remote.getResponse());
            }
        });
    }

    private static void fail(final ResultCallback<Void> callback, final int code) {
        RtmHub.post(() -> {
            if (callback != null) callback.onFailure(new ErrorInfo(code));
        });
    }
}
