// Stand-in for Agora RTM (io.agora.rtm, call signalling): the link to the server stand-in (CallEndpoints) that carries invitations to and from users on other devices.
package io.agora.rtm;

import org.json.JSONArray;
import org.json.JSONObject;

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
        return cn.wildfirechat.remote.Transport.postForm(baseUrl(), path, fields);
    }
}
