// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: one key/value attribute of a channel.
package io.agora.rtm;

public class RtmChannelAttribute {
    private String key;
    private String value;
    /**
     * Only the updating user is kept: the SDK's class also records when the attribute was last
     * updated (getLastUpdateTs), which this stub has no field for.
     */
    private String lastUpdateUserId;

    public RtmChannelAttribute() {
    }

    public RtmChannelAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public String getLastUpdateUserId() { return lastUpdateUserId; }

    void setLastUpdateUserId(String userId) { lastUpdateUserId = userId; }

    @Override
    public String toString() {
        return "RtmChannelAttribute{key='" + key + "', value='" + value + "'}";
    }
}
