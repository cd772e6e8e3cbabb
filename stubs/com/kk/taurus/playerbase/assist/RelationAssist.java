// Stand-in for PlayerBase (com.kk.taurus.playerbase): one player that moves between containers (a list's items), its picture and covers moving with it.
package com.kk.taurus.playerbase.assist;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.BaseVideoView;

public class RelationAssist implements AssistPlay {
    private final BaseVideoView mVideoView;
    private OnAssistPlayEventHandler mEventAssistHandler;
    private OnReceiverEventListener mOnReceiverEventListener;
    private DataSource mDataSource;

    public RelationAssist(Context context) {
        mVideoView = new BaseVideoView(context);
        mVideoView.setOnReceiverEventListener((eventCode, bundle) -> {
            if (mEventAssistHandler != null) {
                mEventAssistHandler.onAssistHandle(RelationAssist.this, eventCode, bundle);
            }
            if (mOnReceiverEventListener != null) {
                mOnReceiverEventListener.onReceiverEvent(eventCode, bundle);
            }
        });
    }

    /**
     * Moves the player into container, filling it.
     */
    public void attachContainer(ViewGroup container, boolean updateRender) {
        // updateRender is ignored here, and the whole view moves with its current picture surface.
        // The library rebuilds its render when this flag is true.
        ViewParent parent = mVideoView.getParent();
        if (parent == container) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mVideoView);
        }
        if (container != null) {
            container.addView(mVideoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setEventAssistHandler(OnAssistPlayEventHandler handler) {
        mEventAssistHandler = handler;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mVideoView.setOnPlayerEventListener(listener);
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        mVideoView.setOnErrorEventListener(listener);
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        mOnReceiverEventListener = listener;
    }

    public void setReceiverGroup(IReceiverGroup receiverGroup) {
        mVideoView.setReceiverGroup(receiverGroup);
    }

    public IReceiverGroup getReceiverGroup() {
        return mVideoView.getReceiverGroup();
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        mVideoView.setAspectRatio(aspectRatio);
    }

    public void setVolume(float left, float right) {
        mVideoView.setVolume(left, right);
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public void play() {
        play(false);
    }

    /**
     * Plays the data source set last; updateRender rebuilds the picture's surface first.
     */
    @Override
    public void play(boolean updateRender) {
        if (mDataSource == null) {
            return;
        }
        // In this stub, updateRender only requests a new layout of the view. The library releases
        // its render and creates a new one before playing.
        if (updateRender) {
            mVideoView.requestLayout();
        }
        mVideoView.setDataSource(mDataSource);
        mVideoView.start();
    }

    @Override
    public boolean isInPlaybackState() {
        return mVideoView.isInPlaybackState();
    }

    @Override
    public int getState() {
        return mVideoView.getState();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public void pause() {
        mVideoView.pause();
    }

    @Override
    public void resume() {
        mVideoView.resume();
    }

    @Override
    public void seekTo(int msc) {
        mVideoView.seekTo(msc);
    }

    @Override
    public void stop() {
        mVideoView.stop();
    }

    @Override
    public void reset() {
        mVideoView.stop();
    }

    @Override
    public void rePlay(int msc) {
        mVideoView.rePlay(msc);
    }

    @Override
    public void destroy() {
        mVideoView.stopPlayback();
        attachContainer(null, false);
    }
}
