// Stand-in for the IM client SDK's link to its server: the wire that carries this client's packets to other users through the server stand-in (stubs/server/ImEndpoints.kt).
package cn.wildfirechat.remote;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A packet is a JSONObject: "kind" ("message", "friendRequest" or "group"), "from", "fromName",
 * "fromPortrait", "to" (the receiving uids), for a message "type", "target", "line" (the
 * conversation as the sender sees it) and "payload" (the encoded content), for a group "group"
 * (the group with its members, or only its "target" and "dismissed"); the server sets "from",
 * "uid" and "time".
 * The wire: form posts to baseUrl + "im/connect" (uid, token), "im/send" (token, packet),
 * "im/poll" (token), "im/device" (token, deviceToken, pushType), "im/group" (token, target) and "im/user" (token, uid), answered with plain JSON {code, ...}: code 0 done, else a connection status
 * (ChatManager.STATUS_TOKEN_INCORRECT) or an ERROR_* code. While connected, a daemon thread polls
 * the user's mailbox every 200 ms.
 */
public final class Transport {

    /** Takes what the wire brings for the connected user, and the changes of the connection status. */
    public interface Receiver {
        void onPacket(JSONObject packet);

        void onStatus(int status);
    }

    /** The other side turned the message down; code is one of ChatManager.ERROR_* or a status. */
    public static final class Refused extends Exception {
        public final int code;

        public Refused(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private static final long POLL_MILLIS = 200;

    private final String baseUrl;
    private volatile String token;
    private volatile Thread poller;

    public Transport(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * Opens the link for userId: the server checks the token, then the mailbox is polled. The
     * receiver hears STATUS_CONNECTED once the token is taken, the refusal's status (and the
     * polling ends) when it is not, and STATUS_CONNECTING while the server cannot be reached.
     */
    public synchronized void connect(String userId, String token, Receiver receiver) {
        disconnect();
        this.token = token;
        Thread thread = new Thread(() -> poll(userId, token, receiver), "im-poll");
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    public synchronized void disconnect() {
        poller = null;
    }

    private void poll(String userId, String token, Receiver receiver) {
        Thread me = Thread.currentThread();
        boolean up = false;
        while (poller == me) {
            try {
                JSONObject reply = up ? post("im/poll", "token", token) : post("im/connect", "uid", userId, "token", token);
                if (poller != me) break;
                int code = reply.getInt("code");
                if (code != 0) {
                    receiver.onStatus(code);
                    break;
                }
                if (!up) receiver.onStatus(ChatManager.STATUS_CONNECTED);
                up = true;
                JSONArray packets = reply.optJSONArray("packets");
                for (int i = 0; packets != null && i < packets.length() && poller == me; i++) {
                    receiver.onPacket(packets.getJSONObject(i));
                }
            } catch (Exception e) {
                if (up) receiver.onStatus(ChatManager.STATUS_CONNECTING);
                up = false;
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (this) {
            if (poller == me) poller = null;
        }
    }

    /**
     * Puts one packet on the wire and sets the "uid" and "time" the server gave it; throws when it
     * cannot be sent (Refused when the server turns it down).
     */
    public void send(JSONObject packet) throws Exception {
        JSONObject reply = post("im/send", "token", token == null ? "" : token, "packet", packet.toString());
        int code = reply.getInt("code");
        if (code != 0) throw new Refused(code, reply.optString("msg"));
        packet.put("from", reply.getString("from"));
        packet.put("uid", reply.getLong("uid"));
        packet.put("time", reply.getLong("time"));
    }

    /** Tells the server the push token of this device for the user of the token given at connect. */
    public void registerDevice(String deviceToken, int pushType) throws Exception {
        JSONObject reply = post("im/device", "token", token == null ? "" : token, "deviceToken", deviceToken,
                "pushType", String.valueOf(pushType));
        int code = reply.getInt("code");
        if (code != 0) throw new Refused(code, reply.optString("msg"));
    }

    /** The server's "group" packet for a group the user is in though this client does not hold it; null when there is none. */
    public JSONObject fetchGroup(String groupId) throws Exception {
        JSONObject reply = post("im/group", "token", token == null ? "" : token, "target", groupId);
        int code = reply.getInt("code");
        if (code != 0) throw new Refused(code, reply.optString("msg"));
        return reply.optJSONObject("packet");
    }

    /** A user's name and portrait as a packet from that user ("from", "fromName", "fromPortrait"); null when the server holds no such user. */
    public JSONObject fetchUser(String uid) throws Exception {
        JSONObject reply = post("im/user", "token", token == null ? "" : token, "uid", uid);
        int code = reply.getInt("code");
        if (code != 0) throw new Refused(code, reply.optString("msg"));
        return reply.optJSONObject("packet");
    }

    private JSONObject post(String path, String... fields) throws IOException, org.json.JSONException {
        return postForm(baseUrl, path, fields);
    }

    /** A form POST (name, value pairs; a null value is sent empty) to the server stand-in, its JSON reply; the call stand-in's link uses it too. */
    public static JSONObject postForm(String baseUrl, String path, String... fields) throws IOException, org.json.JSONException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            http.setConnectTimeout(5000);
            http.setReadTimeout(10000);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = http.getResponseCode();
            if (status != 200) throw new IOException("HTTP " + status + " from " + path);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            http.disconnect();
        }
    }
}
