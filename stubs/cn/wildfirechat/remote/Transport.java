// Stand-in for the IM client SDK's link to its server: the wire that carries this client's packets to other users (ChatManager.setTransport plugs another one).
package cn.wildfirechat.remote;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A packet is a JSONObject: "kind" ("message" or "friendRequest"), "from", "fromName",
 * "fromPortrait", "to" (the receiving uids), and for a message "type", "target", "line" (the
 * conversation as the sender sees it), "uid", "time" and "payload" (the encoded content).
 */
public interface Transport {

    /** Takes what the wire brings for the connected user. */
    interface Receiver {
        void onPacket(JSONObject packet);
    }

    /**
     * Opens the link for userId and returns a connection status (ChatManager.STATUS_CONNECTED, or
     * ChatManager.STATUS_TOKEN_INCORRECT when the token is refused).
     */
    int connect(String userId, String token, Receiver receiver);

    void disconnect();

    /**
     * Puts one packet on the wire and sets its "uid" and "time"; throws when it cannot be sent
     * (Refused when the other side turns the message down).
     */
    void send(JSONObject packet) throws Exception;

    /** The other side turned the message down; code is one of ChatManager.ERROR_*. */
    final class Refused extends Exception {
        public final int code;

        public Refused(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    /**
     * The default: this machine only. A packet is accepted at once, and what is addressed to a
     * user connected here is handed back to that user.
     */
    final class Loopback implements Transport {
        private String userId;
        private Receiver receiver;
        private long lastUid;

        @Override
        public synchronized int connect(String userId, String token, Receiver receiver) {
            if (token == null || token.isEmpty()) return ChatManager.STATUS_TOKEN_INCORRECT;
            this.userId = userId;
            this.receiver = receiver;
            return ChatManager.STATUS_CONNECTED;
        }

        @Override
        public synchronized void disconnect() {
            userId = null;
            receiver = null;
        }

        @Override
        public void send(JSONObject packet) throws Exception {
            Receiver deliverTo = null;
            synchronized (this) {
                long now = System.currentTimeMillis();
                long uid = packet.optLong("uid");
                if (uid == 0) {
                    uid = Math.max(now, lastUid + 1);
                    lastUid = uid;
                }
                packet.put("uid", uid);
                packet.put("time", now);
                JSONArray to = packet.optJSONArray("to");
                for (int i = 0; to != null && i < to.length(); i++) {
                    if (to.getString(i).equals(userId) && !userId.equals(packet.getString("from"))) {
                        deliverTo = receiver;
                    }
                }
            }
            if (deliverTo != null) deliverTo.onPacket(new JSONObject(packet.toString()));
        }
    }
}
