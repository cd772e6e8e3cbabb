// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: the signalling "server": the clients logged in within this process, the channels and their attributes. A peer that is not logged in here counts as offline.
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RtmHub {
    /**
     * Every result and event of this stub is posted to the Android main thread through this
     * handler, whereas the Agora RTM SDK calls back on a thread of its own, so callbacks that
     * touch views work here but would not with the SDK.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, RtmClient> clients = new HashMap<>();
    private static final Map<String, Map<String, RtmChannel>> channels = new HashMap<>();
    private static final Map<String, Map<String, RtmChannelAttribute>> attributes = new HashMap<>();

    private RtmHub() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static synchronized boolean login(String userId, RtmClient client) {
        RtmClient old = clients.get(userId);
        if (old != null && old != client) {
            return false;
        }
        clients.put(userId, client);
        return true;
    }

    static synchronized void logout(String userId, RtmClient client) {
        if (clients.get(userId) == client) {
            clients.remove(userId);
        }
    }

    static synchronized RtmClient client(String userId) {
        return clients.get(userId);
    }

    static synchronized List<RtmChannel> join(RtmChannel channel) {
        Map<String, RtmChannel> members = channels.get(channel.getId());
        if (members == null) {
            members = new LinkedHashMap<>();
            channels.put(channel.getId(), members);
        }
        List<RtmChannel> others = new ArrayList<>(members.values());
        members.put(channel.userId(), channel);
        return others;
    }

    static synchronized List<RtmChannel> leave(RtmChannel channel) {
        Map<String, RtmChannel> members = channels.get(channel.getId());
        if (members == null || members.get(channel.userId()) != channel) {
            return new ArrayList<>();
        }
        members.remove(channel.userId());
        if (members.isEmpty()) {
            channels.remove(channel.getId());
        }
        return new ArrayList<>(members.values());
    }

    static synchronized List<RtmChannelMember> members(String channelId) {
        List<RtmChannelMember> list = new ArrayList<>();
        Map<String, RtmChannel> members = channels.get(channelId);
        if (members != null) {
            for (String userId : members.keySet()) {
                list.add(new RtmChannelMember(userId, channelId));
            }
        }
        return list;
    }

    static synchronized List<RtmChannel> joined(String channelId) {
        Map<String, RtmChannel> members = channels.get(channelId);
        return members == null ? new ArrayList<>() : new ArrayList<>(members.values());
    }

    static synchronized List<RtmChannelAttribute> putAttributes(String channelId, String userId, List<RtmChannelAttribute> list) {
        Map<String, RtmChannelAttribute> map = attributes.get(channelId);
        if (map == null) {
            map = new LinkedHashMap<>();
            attributes.put(channelId, map);
        }
        for (RtmChannelAttribute a : list) {
            RtmChannelAttribute copy = new RtmChannelAttribute(a.getKey(), a.getValue());
            copy.setLastUpdateUserId(userId);
            map.put(a.getKey(), copy);
        }
        return new ArrayList<>(map.values());
    }

    static synchronized List<RtmChannelAttribute> deleteAttributes(String channelId, List<String> keys) {
        Map<String, RtmChannelAttribute> map = attributes.get(channelId);
        if (map == null) {
            return new ArrayList<>();
        }
        for (String key : keys) {
            map.remove(key);
        }
        return new ArrayList<>(map.values());
    }

    static synchronized List<RtmChannelAttribute> attributes(String channelId) {
        Map<String, RtmChannelAttribute> map = attributes.get(channelId);
        return map == null ? new ArrayList<>() : new ArrayList<>(map.values());
    }
}
