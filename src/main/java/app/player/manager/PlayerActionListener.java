/*
 * Callbacks that PlayerManager fires for receiver events: -100 calls onPlayRequested and -104
 * calls onPlaybackCompleted.
 */
package app.player.manager;

public interface PlayerActionListener {
    void onPlaybackCompleted();

    void onPlayRequested();
}
