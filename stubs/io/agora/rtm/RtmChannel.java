// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: a channel this client joins.
package io.agora.rtm;

import java.util.List;

/**
 * Membership is kept in-process by RtmHub, so only channels joined through this process see each
 * other's joins, leaves and messages, unlike the SDK's server-side channels.
 */
public class RtmChannel {
    private final String channelId;
    private final RtmClient client;
    private final RtmChannelListener listener;
    private boolean joined;

    RtmChannel(String channelId, RtmClient client, RtmChannelListener listener) {
        this.channelId = channelId;
        this.client = client;
        this.listener = listener;
    }

    public String getId() {
        return channelId;
    }

    String userId() {
        return client.userId();
    }

    RtmChannelListener listener() {
        return listener;
    }

    public void join(final ResultCallback<Void> callback) {
        if (client.userId() == null) {
            fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN);
            return;
        }
        if (joined) {
            fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_ALREADY_JOINED);
            return;
        }
        joined = true;
        final List<RtmChannel> others = RtmHub.join(this);
        final RtmChannelMember me = new RtmChannelMember(userId(), channelId);
        final int count = others.size() + 1;
        RtmHub.post(() -> {
            if (callback != null) callback.onSuccess(null);
            if (listener != null) listener.onMemberCountUpdated(count);
            for (RtmChannel other : others) {
                if (other.listener() != null) {
                    other.listener().onMemberJoined(me);
                    other.listener().onMemberCountUpdated(count);
                }
            }
        });
    }

    public void leave(final ResultCallback<Void> callback) {
        if (!joined) {
            RtmHub.post(() -> {
                if (callback != null) callback.onSuccess(null);
            });
            return;
        }
        joined = false;
        final List<RtmChannel> others = RtmHub.leave(this);
        final RtmChannelMember me = new RtmChannelMember(userId(), channelId);
        RtmHub.post(() -> {
            if (callback != null) callback.onSuccess(null);
            for (RtmChannel other : others) {
                if (other.listener() != null) {
                    other.listener().onMemberLeft(me);
                    other.listener().onMemberCountUpdated(others.size());
                }
            }
        });
    }

    public void getMembers(final ResultCallback<List<RtmChannelMember>> callback) {
        if (!joined) {
            fail(callback, 102);
            return;
        }
        final List<RtmChannelMember> members = RtmHub.members(channelId);
        RtmHub.post(() -> callback.onSuccess(members));
    }

    /**
     * Sends with no check of login or join state, unlike the SDK, which fails a send when the user
     * is not logged in; the message reaches only other joined channel objects in this process.
     */
    public void sendMessage(final RtmMessage message, final ResultCallback<Void> callback) {
        final RtmChannelMember me = new RtmChannelMember(userId(), channelId);
        for (final RtmChannel other : RtmHub.joined(channelId)) {
            if (other != this && other.listener() != null) {
                RtmHub.post(() -> other.listener().onMessageReceived(message, me));
            }
        }
        RtmHub.post(() -> {
            if (callback != null) callback.onSuccess(null);
        });
    }

    public void release() {
        if (joined) {
            leave(null);
        }
    }

    private static <T> void fail(final ResultCallback<T> callback, final int code) {
        RtmHub.post(() -> {
            if (callback != null) callback.onFailure(new ErrorInfo(code));
        });
    }
}
