// Stand-in for PlayerBase (com.kk.taurus.playerbase): what a receiver may read of its player.
package com.kk.taurus.playerbase.receiver;

public interface PlayerStateGetter {
    int getState();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    boolean isBuffering();
}
