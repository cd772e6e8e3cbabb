/*
 * A player built on BasePlayer that starts muted in fill-parent mode and moves between a normal
 * container and a floating one. It turns receiver events into PlayerActionListener callbacks or a
 * reset. The activity and container are held only through weak references. The activity decides
 * whether retry requests from covers are honoured, and the container is where exitFloating returns
 * the view. initPlayer installs the gesture receiver group once.
 */
package app.player.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.render.AspectRatio;

import com.blankj.utilcode.util.Utils;
import com.kk.taurus.playerbase.assist.AssistPlay;
import com.kk.taurus.playerbase.assist.OnAssistPlayEventHandler;
import com.kk.taurus.playerbase.assist.RelationAssist;

import app.device.orientation.ActivityUtils;

import java.lang.ref.WeakReference;

public class PlayerManager extends BasePlayer {

    public static PlayerManager instance;

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    // Construction runs BasePlayer's field setup, which calls createPlayer before
                    // this class's fields are initialised.
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    public PlayerActionListener actionListener;

    public WeakReference<Activity> activityRef;
    public WeakReference<ViewGroup> containerRef;

    public boolean isFloating = false;

    @Override
    public void initComponents() {

    }

    public void attachActivity(Activity activity) {
        // Clears the old reference before replacing it, so the previous activity is no longer
        // reachable through it.
        clearActivityRef();
        activityRef = new WeakReference<>(activity);
    }

    public void attachContainer(ViewGroup container) {
        super.attachToGroup(container, true);
        // Only this method records the container. showFloating attaches elsewhere without changing
        // it, so exitFloating can return here.
        containerRef = new WeakReference<>(container);
    }

    public final void clearActivityRef() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    public void showFloating(ViewGroup container) {
        setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
        setVolume(1.0f, 1.0f);
        attachToGroup(container, false);
        // Sets the flag on the singleton, which is this object only when the manager was obtained
        // through getInstance().
        getInstance().isFloating = true;
    }

    public void exitFloating() {
        setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        setVolume(0, 0);
        // containerRef must have been set by attachContainer first. If the container has been
        // collected, playback stops instead of reattaching.
        ViewGroup parent = containerRef.get();
        if (parent == null) {
            stopPlayback();
        } else {
            attachContainer(parent);
        }
        isFloating = false;
    }

    public void setActionListener(PlayerActionListener listener) {
        actionListener = listener;
    }

    public void initPlayer(Context context, int playerType) {
        // A gesture group is installed only when none is set, so later calls keep the existing
        // group.
        if (getReceiverGroup() == null) {
            setReceiverGroup(PlayerFactory.getInstance().createGestureGroup(context));
        }
    }

    @Override
    public void onReceiverEventReceived(int receiverEventCode, Bundle bundle) {
        if (receiverEventCode == -100) {
            if (actionListener != null) {
                actionListener.onPlayRequested();
            }
        } else if (receiverEventCode == -104) {
            if (actionListener != null) {
                actionListener.onPlaybackCompleted();
            }
        } else if (receiverEventCode == -111) {
            // -111 comes from ErrorCover when it shows its message.
            reset();
        }
    }

    @Override
    public void onDataSourceSet(DataSource dataSource) {

    }

    @Override
    public void onPlayerStateChanged(int stateCode, Bundle bundle) {

    }

    @Override
    public void onPlayerEventReceived(int eventCode, Bundle bundle) {

    }

    @Override
    public RelationAssist createPlayer() {
        RelationAssist player = new RelationAssist(Utils.getApp().getApplicationContext());
        player.setEventAssistHandler(new OnAssistPlayEventHandler() {
            @Override
            public void requestRetry(AssistPlay assist, Bundle args) {
                // only handle assist events while the attached activity passes the check
                if (ActivityUtils.isActivityOnTop(activityRef != null ? activityRef.get() : null)) {
                    super.requestRetry(assist, args);
                }
            }
        });
        // Starts muted and fill-parent, the same settings that exitFloating restores.
        player.setVolume(0.0F, 0.0F);
        player.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        return player;
    }
}
