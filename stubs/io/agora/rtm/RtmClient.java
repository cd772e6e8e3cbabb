// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: the signalling client of one user.
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    private final Context context;
    private final String appId;
    private final RtmClientListener listener;
    private final RtmCallManager callManager;
    private volatile String userId;
    private Thread poller;

    private RtmClient(Context context, String appId, RtmClientListener listener) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.listener = listener;
        this.callManager = new RtmCallManager(this);
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        return new RtmClient(context, appId, listener);
    }

    String userId() {
        return userId;
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /**
     * The token is never read here, so no token check fails and onTokenExpired is never raised,
     * whereas Agora RTM rejects a missing or invalid token when the project requires one.
     */
    public void login(String token, final String userId, final ResultCallback<Void> callback) {
        if (userId == null || userId.isEmpty()) {
            post(callback, new ErrorInfo(RtmStatusCode.LoginError.LOGIN_ERR_INVALID_ARGUMENT, "userId is empty"));
            return;
        }
        if (this.userId != null) {
            post(callback, new ErrorInfo(RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, "already logged in"));
            return;
        }
        notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN);
        // A second client that logs in with a user id already held in this process is refused,
        // getting ABORTED with REMOTE_LOGIN while the first client stays logged in; in Agora RTM
        // the new login succeeds, and the earlier client is the one dropped with that reason.
        if (!RtmHub.login(userId, this)) {
            notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
            post(callback, new ErrorInfo(RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, "logged in elsewhere"));
            return;
        }
        this.userId = userId;
        poller = RtmWire.poll(userId, callManager::onWireEvent);
        notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
        post(callback, null);
    }

    public void logout(final ResultCallback<Void> callback) {
        String id = userId;
        if (id != null) {
            RtmHub.logout(id, this);
            userId = null;
            if (poller != null) poller.interrupt();
            poller = null;
            notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
        }
        post(callback, null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(channelId, this, listener);
    }

    public void queryPeersOnlineStatus(final java.util.Set<String> peerIds, final ResultCallback<Map<String, Boolean>> callback) {
        final Map<String, Boolean> status = new HashMap<>();
        for (String id : peerIds) {
            status.put(id, RtmHub.client(id) != null);
        }
        RtmHub.post(() -> callback.onSuccess(status));
    }

    public void getChannelMemberCount(List<String> channelIds, final ResultCallback<List<RtmChannelMemberCount>> callback) {
        final List<RtmChannelMemberCount> counts = new ArrayList<>();
        for (String id : channelIds) {
            counts.add(new RtmChannelMemberCount(id, RtmHub.members(id).size()));
        }
        RtmHub.post(() -> callback.onSuccess(counts));
    }

    /**
     * The users now in a channel, whether or not this client joined it.
     */
    public void getChannelMembers(String channelId, final ResultCallback<List<RtmChannelMember>> callback) {
        final List<RtmChannelMember> members = RtmHub.members(channelId);
        RtmHub.post(() -> callback.onSuccess(members));
    }

    public void addOrUpdateChannelAttributes(final String channelId, List<RtmChannelAttribute> list,
                                             ChannelAttributeOptions options, final ResultCallback<Void> callback) {
        final List<RtmChannelAttribute> all = RtmHub.putAttributes(channelId, userId, list);
        notifyAttributes(channelId, all, options);
        post(callback, null);
    }

    public void deleteChannelAttributesByKeys(final String channelId, List<String> keys,
                                              ChannelAttributeOptions options, final ResultCallback<Void> callback) {
        final List<RtmChannelAttribute> all = RtmHub.deleteAttributes(channelId, keys);
        notifyAttributes(channelId, all, options);
        post(callback, null);
    }

    public void getChannelAttributes(String channelId, final ResultCallback<List<RtmChannelAttribute>> callback) {
        final List<RtmChannelAttribute> all = RtmHub.attributes(channelId);
        RtmHub.post(() -> callback.onSuccess(all));
    }

    private void notifyAttributes(String channelId, final List<RtmChannelAttribute> all, ChannelAttributeOptions options) {
        if (options == null || !options.getEnableNotificationToChannelMembers()) {
            return;
        }
        for (final RtmChannel channel : RtmHub.joined(channelId)) {
            if (channel.listener() != null) {
                RtmHub.post(() -> channel.listener().onAttributesUpdated(all));
            }
        }
    }

    public void release() {
        logout(null);
    }

    private void notifyState(final int state, final int reason) {
        if (listener != null) {
            RtmHub.post(() -> listener.onConnectionStateChanged(state, reason));
        }
    }

    private static void post(final ResultCallback<Void> callback, final ErrorInfo error) {
        if (callback == null) return;
        RtmHub.post(() -> {
            if (error == null) callback.onSuccess(null);
            else callback.onFailure(error);
        });
    }
}
