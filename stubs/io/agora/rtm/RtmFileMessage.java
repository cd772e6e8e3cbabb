// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: a file message.
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
    private String mediaId;
    private String fileName;

    public RtmFileMessage(String mediaId, String fileName) {
        super("");
        this.mediaId = mediaId;
        this.fileName = fileName;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getFileName() {
        return fileName;
    }
}
