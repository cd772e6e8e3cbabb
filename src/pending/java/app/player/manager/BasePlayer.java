package app.player.manager;

import android.os.Bundle;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.render.AspectRatio;

import i.n.a.b.a.f_2;
import i.n.a.b.d.d;
import i.n.a.b.d.e_2;
import i.n.a.b.i.j_2;
import i.n.a.b.i.k_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the player and three hooks. Each hook runs before the matching listener list
 * is notified.
 */
public abstract class BasePlayer {

    /**
     * createPlayer() runs during BasePlayer construction, before subclass field initializers, so
     * it must not rely on subclass fields being set.
     */
    public f_2 player = createPlayer();
    /**
     * Plain ArrayLists iterated directly. Adding or removing a listener from inside a callback
     * throws ConcurrentModificationException.
     */
    public List<e_2> playerEventListeners = new ArrayList<>();
    public List<d> playerStateListeners = new ArrayList<>();
    public List<k_2> receiverEventListeners = new ArrayList<>();

    public BasePlayer() {
        // Field initializers, including player and the three handlers, have already run by this
        // point.
        initComponents();
    }

    public e_2 playerEventHandler = new e_2() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            // The subclass hook sees the event before the registered listeners do.
            onPlayerEventReceived(eventCode, bundle);
            dispatchPlayerEvent(BasePlayer.this, eventCode, bundle);
        }
    };
    public d playerStateHandler = new d() {
        @Override
        public void a(int stateCode, Bundle bundle) {
            onPlayerStateChanged(stateCode, bundle);
            dispatchStateEvent(BasePlayer.this, stateCode, bundle);
        }
    };
    public k_2 receiverEventHandler = new k_2() {
        @Override
        public void b(int arg1, Bundle bundle) {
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
        player.t(group, autoSize);
    }

    /**
     * Runs on every playSource call and hands the same three handlers over again each time.
     */
    public final void bindListeners() {
        player.K(playerEventHandler);
        player.J(playerStateHandler);
        player.L(receiverEventHandler);
    }

    public final void notifyStateListeners(int stateCode, Bundle bundle) {
        for (d listener : playerStateListeners) listener.a(stateCode, bundle);
    }

    public final void notifyPlayerEventListeners(int eventCode, Bundle bundle) {
        for (e_2 listener : playerEventListeners) listener.onPlayerEvent(eventCode, bundle);
    }

    public final void notifyReceiverEventListeners(int receiverEventCode, Bundle bundle) {
        for (k_2 listener : receiverEventListeners) {
            listener.b(receiverEventCode, bundle);
        }
    }

    public j_2 getReceiverGroup() {
        return player.x();
    }

    public abstract f_2 createPlayer();

    public abstract void initComponents();

    public int getPlayerState() {
        return player.y();
    }

    public boolean isInPlaybackState() {
        int playerState = getPlayerState();
        v.a.a.b("BSPlayer:isInPlaybackState : state =%s", playerState);
        // Codes -2, -1, 0, 1, 5 and 6 are not playback. LoadingCover.isActiveState excludes the
        // same codes except 6.
        return playerState != -2 && playerState != -1 && playerState != 0 && playerState != 1 && playerState != 6 && playerState != 5;
    }

    public void pause() {
        player.pause();
    }

    public abstract void onDataSourceSet(DataSource dataSource);

    public void play(DataSource dataSource) {
        // Never auto-starts. Call playSource with true to start at once.
        playSource(dataSource, false);
    }

    public void playSource(DataSource dataSource, boolean autoStart) {
        // Order: the hook sees the source, then handlers are bound, before f() and F() are called.
        onDataSourceSet(dataSource);
        bindListeners();
        player.f(dataSource);
        player.F(autoStart);
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.a();
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        player.H(aspectRatio);
    }

    public void setReceiverGroup(j_2 receiverGroup) {
        player.M(receiverGroup);
    }

    public void setVolume(float left, float right) {
        player.N(left, right);
    }

    public void stopPlayback() {
        player.stop();
    }
}
