// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: an invitation this user sends.
package io.agora.rtm;

public class LocalInvitation {
    private final String calleeId;
    private String channelId;
    private String content;
    private String response;
    private volatile int state = RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_IDLE;
    RtmClient owner;
    RemoteInvitation remote;
    /** the server's id when the callee is on another device */
    String wireId;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() { return calleeId; }

    public String getChannelId() { return channelId; }

    public void setChannelId(String channelId) { this.channelId = channelId; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getResponse() { return response; }

    void setResponse(String response) { this.response = response; }

    public int getState() { return state; }

    void setState(int state) { this.state = state; }

    @Override
    public String toString() {
        return "LocalInvitation{calleeId='" + calleeId + "', channelId='" + channelId + "', state=" + state + '}';
    }
}
