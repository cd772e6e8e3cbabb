// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain: sends, answers and cancels call invitations, in-process to a peer logged in here, else through the server stand-in (RtmWire). An invitation to a peer that has not polled lately fails as PEER_OFFLINE once it has rung unanswered for INVITATION_TIMEOUT_MS.
package io.agora.rtm;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK, which routes every invitation through its own servers, a callee logged in
 * through this process gets the invitation straight from the caller's manager. Only other callees
 * go through the HTTP relay that RtmWire polls, and listener calls are queued through RtmHub.post.
 */
public class RtmCallManager {
    public static final long INVITATION_TIMEOUT_MS = 30000L;

    private final RtmClient client;
    private RtmCallEventListener listener;
    /** invitations that went through the server, by its id */
    private final Map<String, LocalInvitation> sent = new HashMap<>();
    private final Map<String, RemoteInvitation> received = new HashMap<>();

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
            // A relay reply that is null or has a non-zero code is dropped without any callback,
            // so the invitation then ends only through the 30 s timer below.
            RtmWire.send("rtm/invite", reply -> {
                if (reply == null || reply.optInt("code", -1) != 0) return;
                invitation.wireId = reply.optString("id");
                sent.put(invitation.wireId, invitation);
                if (reply.optBoolean("online")
                        && invitation.getState() == RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE) {
                    invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE);
                    if (listener != null) listener.onLocalInvitationReceivedByPeer(invitation);
                }
            }, "from", client.userId(), "to", invitation.getCalleeId(), "channelId", invitation.getChannelId(),
                    "content", invitation.getContent());
            // The timer picks the error by how far the invitation got: SENT_TO_REMOTE gives
            // PEER_OFFLINE and RECEIVED_BY_REMOTE gives PEER_NO_RESPONSE. For example, a relay
            // reply with online false fails as PEER_OFFLINE after 30000 ms.
            RtmHub.MAIN.postDelayed(() -> {
                int state = invitation.getState();
                if (state == RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE
                        || state == RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE) {
                    invitation.setState(RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_FAILURE);
                    if (invitation.wireId != null) sent.remove(invitation.wireId);
                    if (listener != null) {
                        listener.onLocalInvitationFailure(invitation,
                                state == RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_SENT_TO_REMOTE
                                        ? RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_PEER_OFFLINE
                                        : RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_PEER_NO_RESPONSE);
                    }
                }
            }, INVITATION_TIMEOUT_MS);
            return;
        }
        // A callee logged in through this same process is reached directly: both invitation
        // objects are linked, and both listeners are called from here with no network round trip.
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
        // Only relayed invitations tell the server, and that cancel is sent without waiting for a
        // reply; success is reported before any answer arrives.
        if (invitation.wireId != null) {
            sent.remove(invitation.wireId);
            RtmWire.send("rtm/cancel", null, "id", invitation.wireId, "from", client.userId());
        }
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
        // For a relayed answer, the state is set and the id is dropped from received before the
        // request goes out, and any failed reply is reported as ALREADY_END.
        if (local == null) {
            received.remove(remote.wireId);
            RtmWire.send("rtm/answer", reply -> {
                if (reply == null || reply.optInt("code", -1) != 0) {
                    if (callback != null) callback.onFailure(new ErrorInfo(RtmStatusCode.InvitationApiCallError.INVITATION_API_CALL_ERR_ALREADY_END));
                    return;
                }
                if (callback != null) callback.onSuccess(null);
                if (listener != null) {
                    if (accept) listener.onRemoteInvitationAccepted(remote);
                    else listener.onRemoteInvitationRefused(remote);
                }
            }, "id", remote.wireId, "from", client.userId(), "accept", accept ? "1" : "0", "response", remote.getResponse());
            return;
        }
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

    /** An event the server holds for this user: an invitation from another device, its cancel, or an answer to one sent. */
    void onWireEvent(JSONObject event) {
        // Events come from RtmWire polling; an id that is not in sent or received, because it was
        // already answered, canceled or timed out, is ignored.
        String id = event.optString("id");
        switch (event.optString("kind")) {
            case "invite": {
                final RemoteInvitation remote = new RemoteInvitation(event.optString("caller"), event.optString("channelId", null),
                        event.optString("content", null), id);
                remote.setState(RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED);
                received.put(id, remote);
                if (listener != null) listener.onRemoteInvitationReceived(remote);
                // A relayed incoming invitation expires locally after 30 s whatever the caller
                // does, by removing its id from received.
                RtmHub.MAIN.postDelayed(() -> {
                    if (received.remove(id) != null
                            && remote.getState() == RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED) {
                        remote.setState(RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_FAILURE);
                        if (listener != null) listener.onRemoteInvitationFailure(remote,
                                RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_INVITATION_EXPIRE);
                    }
                }, INVITATION_TIMEOUT_MS);
                break;
            }
            case "canceled": {
                RemoteInvitation remote = received.remove(id);
                if (remote != null) {
                    remote.setState(RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_CANCELED);
                    if (listener != null) listener.onRemoteInvitationCanceled(remote);
                }
                break;
            }
            case "accepted":
            case "refused": {
                LocalInvitation local = sent.remove(id);
                if (local == null) break;
                boolean accept = "accepted".equals(event.optString("kind"));
                local.setState(accept ? RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE
                        : RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_REFUSED_BY_REMOTE);
                local.setResponse(event.optString("response", null));
                if (listener != null) {
                    if (accept) listener.onLocalInvitationAccepted(local, local.getResponse());
                    else listener.onLocalInvitationRefused(local, local.getResponse());
                }
                break;
            }
        }
    }

    private static void fail(final ResultCallback<Void> callback, final int code) {
        RtmHub.post(() -> {
            if (callback != null) callback.onFailure(new ErrorInfo(code));
        });
    }
}
