// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: an invitation this user received.
package io.agora.rtm;

/**
 * Built in-process rather than by the SDK's server: either linked to a caller's LocalInvitation in
 * this same process, or carrying a relay id.
 */
public class RemoteInvitation {
    private final String callerId;
    private final String channelId;
    private final String content;
    private String response;
    private volatile int state = RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_IDLE;
    final LocalInvitation local;
    /** the server's id when the caller is on another device (local is then null) */
    final String wireId;

    RemoteInvitation(String callerId, LocalInvitation local) {
        this.callerId = callerId;
        this.channelId = local.getChannelId();
        this.content = local.getContent();
        this.local = local;
        this.wireId = null;
    }

    RemoteInvitation(String callerId, String channelId, String content, String wireId) {
        this.callerId = callerId;
        this.channelId = channelId;
        this.content = content;
        this.local = null;
        this.wireId = wireId;
    }

    public String getCallerId() { return callerId; }

    public String getChannelId() { return channelId; }

    public String getContent() { return content; }

    public String getResponse() { return response; }

    public void setResponse(String response) { this.response = response; }

    public int getState() { return state; }

    void setState(int state) { this.state = state; }

    @Override
    public String toString() {
        return "RemoteInvitation{callerId='" + callerId + "', channelId='" + channelId + "', state=" + state + '}';
    }
}
