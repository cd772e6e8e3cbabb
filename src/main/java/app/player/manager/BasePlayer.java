/*
 * An abstract base that owns one RelationAssist and relays its player, error and receiver events.
 * Each handler first calls the subclass hook, then forwards the event to the listeners in the
 * matching list, in insertion order. Subclasses supply the assist through createPlayer and finish
 * setup in initComponents, both during construction. playSource is the path to playback: hook,
 * handler binding, data source, then play. The other methods pass straight through to the assist.
 */
package app.player.manager;

import android.os.Bundle;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.render.AspectRatio;

import com.kk.taurus.playerbase.assist.RelationAssist;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlayer {

    /**
     * Created during field initialisation, before any subclass field initialiser or constructor
     * body runs, so createPlayer must not rely on subclass fields being set.
     */
    public RelationAssist player = createPlayer();
    public List<OnPlayerEventListener> playerEventListeners = new ArrayList<>();
    /**
     * Receives the assist's error events, which playerStateHandler forwards.
     */
    public List<OnErrorEventListener> playerStateListeners = new ArrayList<>();
    public List<OnReceiverEventListener> receiverEventListeners = new ArrayList<>();

    public BasePlayer() {
        // Runs after every field initialiser of this class, so player and the three handlers
        // already exist here.
        initComponents();
    }

    public OnPlayerEventListener playerEventHandler = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            // The hook runs before the outside listeners, so subclass state is updated by the time
            // they are called.
            onPlayerEventReceived(eventCode, bundle);
            dispatchPlayerEvent(BasePlayer.this, eventCode, bundle);
        }
    };
    public OnErrorEventListener playerStateHandler = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int stateCode, Bundle bundle) {
            onPlayerStateChanged(stateCode, bundle);
            dispatchStateEvent(BasePlayer.this, stateCode, bundle);
        }
    };
    public OnReceiverEventListener receiverEventHandler = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int arg1, Bundle bundle) {
            onReceiverEventReceived(arg1, bundle);
            dispatchReceiverEvent(BasePlayer.this, arg1, bundle);
        }
    };

    public static void dispatchPlayerEvent(BasePlayer basePlayer, int eventCode, Bundle bundle) {
        basePlayer.notifyPlayerEventListeners(eventCode, bundle);
    }

    public static void dispatchStateEvent(BasePlayer basePlayer, int stateCode, Bundle bundle) {
        basePlayer.notifyStateListeners(stateCode, bundle);
    }

    public static void dispatchReceiverEvent(BasePlayer basePlayer, int receiverEventCode, Bundle bundle) {
        basePlayer.notifyReceiverEventListeners(receiverEventCode, bundle);
    }

    public abstract void onPlayerStateChanged(int stateCode, Bundle bundle);

    public abstract void onPlayerEventReceived(int eventCode, Bundle bundle);

    public abstract void onReceiverEventReceived(int receiverEventCode, Bundle bundle);

    public void attachToGroup(ViewGroup group, boolean autoSize) {
        player.attachContainer(group, autoSize);
    }

    public final void bindListeners() {
        // Called on every playSource, so the assist has the handlers before it plays a source.
        player.setOnPlayerEventListener(playerEventHandler);
        player.setOnErrorEventListener(playerStateHandler);
        player.setOnReceiverEventListener(receiverEventHandler);
    }

    public final void notifyStateListeners(int stateCode, Bundle bundle) {
        // Listeners must not be added or removed from inside a callback, because the for-each over
        // the ArrayList would throw ConcurrentModificationException.
        for (OnErrorEventListener listener : playerStateListeners) listener.onErrorEvent(stateCode, bundle);
    }

    public final void notifyPlayerEventListeners(int eventCode, Bundle bundle) {
        for (OnPlayerEventListener listener : playerEventListeners) listener.onPlayerEvent(eventCode, bundle);
    }

    public final void notifyReceiverEventListeners(int receiverEventCode, Bundle bundle) {
        for (OnReceiverEventListener listener : receiverEventListeners) {
            listener.onReceiverEvent(receiverEventCode, bundle);
        }
    }

    public IReceiverGroup getReceiverGroup() {
        return player.getReceiverGroup();
    }

    public abstract RelationAssist createPlayer();

    public abstract void initComponents();

    public int getPlayerState() {
        return player.getState();
    }

    public boolean isInPlaybackState() {
        int playerState = getPlayerState();
        // Logs the raw state through Timber on each call.
        timber.log.Timber.d("BSPlayer:isInPlaybackState : state =%s", playerState);
        // Returns false for -2, -1, 0, 1, 5 and 6 and true for any other code. For example, state
        // 3 returns true.
        return playerState != -2 && playerState != -1 && playerState != 0 && playerState != 1 && playerState != 6 && playerState != 5;
    }

    public void pause() {
        player.pause();
    }

    public abstract void onDataSourceSet(DataSource dataSource);

    public void play(DataSource dataSource) {
        // Plays without rebuilding the render; playSource with true rebuilds it first.
        playSource(dataSource, false);
    }

    public void playSource(DataSource dataSource, boolean autoStart) {
        // Order: the hook sees the source, then handlers are bound, before the source is set and played.
        onDataSourceSet(dataSource);
        bindListeners();
        player.setDataSource(dataSource);
        // The flag is passed straight to RelationAssist.play.
        player.play(autoStart);
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        // player is not replaced here, so this object keeps the destroyed assist.
        player.destroy();
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        player.setAspectRatio(aspectRatio);
    }

    public void setReceiverGroup(IReceiverGroup receiverGroup) {
        player.setReceiverGroup(receiverGroup);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void stopPlayback() {
        player.stop();
    }
}
