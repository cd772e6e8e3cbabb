// Stand-in for Agora RTM (io.agora.rtm, call signalling): the link to the server stand-in (CallEndpoints) that carries invitations to and from users on other devices.
package io.agora.rtm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class RtmWire {
    static final long POLL_MILLIS = 500L;
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtm-send");
        t.setDaemon(true);
        return t;
    });

    interface Reply {
        void done(JSONObject reply);
    }

    interface Events {
        void onEvent(JSONObject event);
    }

    private RtmWire() {
    }

    static String baseUrl() {
        String url = System.getProperty("rtm.server.url", System.getProperty("api.base.url", "https://api.service.example/"));
        return url.endsWith("/") ? url : url + "/";
    }

    /** Posts on a background thread; reply gets the answer on the main thread, or null when it could not be sent. */
    static void send(final String path, final Reply reply, final String... fields) {
        SENDER.execute(() -> {
            JSONObject answer;
            try {
                answer = post(path, fields);
            } catch (Exception e) {
                answer = null;
            }
            final JSONObject result = answer;
            if (reply != null) RtmHub.post(() -> reply.done(result));
        });
    }

    /** Polls the events for userId until the returned thread is interrupted; each is handed on on the main thread. */
    static Thread poll(final String userId, final Events events) {
        Thread thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    JSONArray list = post("rtm/poll", "uid", userId).optJSONArray("events");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        final JSONObject event = list.getJSONObject(i);
                        RtmHub.post(() -> events.onEvent(event));
                    }
                } catch (Exception ignored) {
                    // the server cannot be reached now: try again
                }
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "rtm-poll");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            http.setConnectTimeout(5000);
            http.setReadTimeout(10000);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (http.getResponseCode() != 200) throw new java.io.IOException("HTTP " + http.getResponseCode() + " from " + path);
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
