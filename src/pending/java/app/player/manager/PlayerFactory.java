package app.player.manager;

import android.content.Context;

import app.player.cover.CompleteCover;
import app.player.cover.ErrorCover;
import app.player.cover.GestureCover;
import app.player.cover.LoadingCover;

import i.n.a.b.i.g_2;
import i.n.a.b.i.m_2;

public class PlayerFactory {
    public static PlayerFactory instance;

    /**
     * Lazily created on first call and then shared.
     */
    public static PlayerFactory getInstance() {
        if (instance == null) {
            synchronized (PlayerFactory.class) {
                if (instance == null) {
                    instance = new PlayerFactory();
                }
            }
        }
        return instance;
    }

    public m_2 createDefaultGroup(Context context) {
        // Same covers as the gesture group but without gesture_cover, and with no listener.
        return createGroupWithListener(context, null);
    }

    public m_2 createGroupWithListener(Context context, g_2 listener) {
        // listener may be null. Both default factory methods pass null.
        m_2 receiverGroup = new m_2(listener);
        receiverGroup.f("loading_cover", new LoadingCover(context));
        receiverGroup.f("complete_cover", new CompleteCover(context));
        receiverGroup.f("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    public m_2 createGestureGroup(Context context) {
        return createGestureGroupWithListener(context, null);
    }

    public m_2 createGestureGroupWithListener(Context context, g_2 listener) {
        m_2 receiverGroup = new m_2(listener);
        receiverGroup.f("loading_cover", new LoadingCover(context));
        receiverGroup.f("complete_cover", new CompleteCover(context));
        // The only difference from createGroupWithListener is this cover, which sends -104 on
        // click once a data source is known.
        receiverGroup.f("gesture_cover", new GestureCover(context));
        receiverGroup.f("error_cover", new ErrorCover(context));
        return receiverGroup;
    }
}
