/*
 * One shared instance sends in-process broadcasts through LocalBroadcastManager. init stores the
 * application context; if init was never called, the first send takes the context from
 * Utils.getApp(), so posting works either way. Each post builds a new Intent for the action, while
 * sendBroadcast reuses the caller's Intent and overwrites its action.
 */
package app.common.util.event;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;

/**
 * Sends app events as local broadcasts; com.dorvolor.common.event.EventBroadcast receives them.
 */
public final class EventBus {
    public static final EventBus instance = new EventBus();

    private Context context;

    private EventBus() {
    }

    public static void init(Application application) {
        // Only the application context is kept, so the singleton never holds on to an Activity.
        instance.context = application.getApplicationContext();
    }

    public static EventBus getInstance() {
        return instance;
    }

    public static EventBus instance() {
        return instance;
    }

    private LocalBroadcastManager manager() {
        if (context == null) {
            context = Utils.getApp().getApplicationContext();
        }
        return LocalBroadcastManager.getInstance(context);
    }

    public void post(String action) {
        manager().sendBroadcast(new Intent(action));
    }

    public void post(String action, Bundle data) {
        postWithData(action, data);
    }

    public void postWithData(String action, Bundle data) {
        Intent intent = new Intent(action);
        // A null bundle sends the bare action, just like post(action).
        if (data != null) {
            intent.putExtras(data);
        }
        manager().sendBroadcast(intent);
    }

    public void sendBroadcast(Intent intent, String action) {
        intent.setAction(action);
        manager().sendBroadcast(intent);
    }
}
