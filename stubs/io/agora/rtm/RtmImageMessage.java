// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: an image message.
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
    private String mediaId;

    public RtmImageMessage(String mediaId) {
        super("");
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }
}
