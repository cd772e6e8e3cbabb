// Stand-in for the IM client SDK (cn.wildfirechat.remote.SendMessageCallback).
package cn.wildfirechat.remote;

public interface SendMessageCallback {
    void onSuccess(long messageUid, long timestamp);

    void onFail(int errorCode);

    /** The message is stored (messageId) and about to go out. */
    void onPrepare(long messageId, long savedTime);

    /** Media upload progress; this client sends no media itself (the app uploads), so it is not called. */
    default void onProgress(long uploaded, long total) {
    }

    /** Media uploaded to remoteUrl; not called, see onProgress. */
    default void onMediaUpload(String remoteUrl) {
    }
}
