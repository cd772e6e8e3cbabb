// Stand-in for PlayerBase (com.kk.taurus.playerbase): a video view playing through the device's MediaPlayer, with its receivers' covers laid over the picture.
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.render.AspectRatio;

public class BaseVideoView extends FrameLayout {
    private static final long TIMER_PERIOD = 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextureView mRenderView;
    private final FrameLayout mCoverContainer;

    private MediaPlayer mPlayer;
    private Surface mSurface;
    private DataSource mDataSource;
    private int mState = IPlayer.STATE_IDLE;
    private int mStartPos;
    private boolean mStartWhenPrepared;
    private boolean mBuffering;
    private int mBufferPercentage;
    private int mVideoWidth;
    private int mVideoHeight;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private AspectRatio mAspectRatio = AspectRatio.AspectRatio_FIT_PARENT;

    private IReceiverGroup mReceiverGroup;
    private OnPlayerEventListener mOnPlayerEventListener;
    private OnErrorEventListener mOnErrorEventListener;
    private OnReceiverEventListener mOnReceiverEventListener;
    private OnVideoViewEventHandler mEventHandler;

    private final PlayerStateGetter mStateGetter = new PlayerStateGetter() {
        @Override
        public int getState() {
            return mState;
        }

        @Override
        public int getCurrentPosition() {
            return BaseVideoView.this.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return BaseVideoView.this.getDuration();
        }

        @Override
        public int getBufferPercentage() {
            return mBufferPercentage;
        }

        @Override
        public boolean isBuffering() {
            return mBuffering;
        }
    };

    private final OnReceiverEventListener mInternalReceiverEventListener = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(final int eventCode, final Bundle bundle) {
            if (mEventHandler != null) {
                mEventHandler.onAssistHandle(BaseVideoView.this, eventCode, bundle);
            }
            if (mOnReceiverEventListener != null) {
                mOnReceiverEventListener.onReceiverEvent(eventCode, bundle);
            }
            forEachReceiver(r -> r.onReceiverEvent(eventCode, bundle));
        }
    };

    private final IReceiverGroup.OnReceiverGroupChangeListener mGroupChangeListener =
            new IReceiverGroup.OnReceiverGroupChangeListener() {
                @Override
                public void onReceiverAdd(String key, IReceiver receiver) {
                    attachReceiver(receiver);
                }

                @Override
                public void onReceiverRemove(String key, IReceiver receiver) {
                    detachReceiver(receiver);
                }
            };

    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            if (mState == IPlayer.STATE_STARTED) {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt(EventKey.INT_ARG1, getCurrentPosition());
                bundle.putInt(EventKey.INT_ARG2, getDuration());
                bundle.putInt(EventKey.INT_ARG3, mBufferPercentage);
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE, bundle);
                mHandler.postDelayed(this, TIMER_PERIOD);
            }
        }
    };

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFF000000);
        mRenderView = new TextureView(context);
        mRenderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                mSurface = new Surface(texture);
                if (mPlayer != null) {
                    mPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (mPlayer != null) {
                    mPlayer.setSurface(null);
                }
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mCoverContainer = new FrameLayout(context);
        addView(mCoverContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ---- receivers

    public void setReceiverGroup(IReceiverGroup receiverGroup) {
        if (mReceiverGroup == receiverGroup) {
            return;
        }
        if (mReceiverGroup != null) {
            mReceiverGroup.removeOnReceiverGroupChangeListener(mGroupChangeListener);
            forEachReceiver(this::detachReceiver);
        }
        mReceiverGroup = receiverGroup;
        if (receiverGroup != null) {
            receiverGroup.forEach(this::attachReceiver);
            receiverGroup.addOnReceiverGroupChangeListener(mGroupChangeListener);
        }
    }

    public IReceiverGroup getReceiverGroup() {
        return mReceiverGroup;
    }

    private void attachReceiver(IReceiver receiver) {
        receiver.bindReceiverEventListener(mInternalReceiverEventListener);
        receiver.bindStateGetter(mStateGetter);
        if (receiver instanceof BaseCover) {
            BaseCover cover = (BaseCover) receiver;
            View view = cover.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            int level = cover.getCoverLevel();
            int index = mCoverContainer.getChildCount();
            for (int i = 0; i < mCoverContainer.getChildCount(); i++) {
                Object tag = mCoverContainer.getChildAt(i).getTag(LEVEL_TAG);
                if (tag instanceof Integer && (Integer) tag > level) {
                    index = i;
                    break;
                }
            }
            view.setTag(LEVEL_TAG, level);
            mCoverContainer.addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private static final int LEVEL_TAG = 0x7f0f0001;

    private void detachReceiver(IReceiver receiver) {
        receiver.bindReceiverEventListener(null);
        receiver.bindStateGetter(null);
        if (receiver instanceof BaseCover) {
            mCoverContainer.removeView(((BaseCover) receiver).getView());
        }
    }

    private void forEachReceiver(IReceiverGroup.OnLoopListener listener) {
        if (mReceiverGroup != null) {
            mReceiverGroup.forEach(listener);
        }
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mOnPlayerEventListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        mOnErrorEventListener = listener;
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        mOnReceiverEventListener = listener;
    }

    public void setEventHandler(OnVideoViewEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private void dispatchPlayerEvent(final int eventCode, final Bundle bundle) {
        forEachReceiver(r -> r.onPlayerEvent(eventCode, bundle));
        if (mOnPlayerEventListener != null) {
            mOnPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    private void dispatchErrorEvent(final int eventCode, final Bundle bundle) {
        forEachReceiver(r -> r.onErrorEvent(eventCode, bundle));
        if (mOnErrorEventListener != null) {
            mOnErrorEventListener.onErrorEvent(eventCode, bundle);
        }
    }

    private void updateState(int state) {
        mState = state;
        Bundle bundle = BundlePool.obtain();
        bundle.putInt(EventKey.INT_DATA, state);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE, bundle);
    }

    // ---- playback

    public void setDataSource(DataSource dataSource) {
        releasePlayer();
        mDataSource = dataSource;
        mStartPos = dataSource != null ? dataSource.getStartPos() : 0;
        updateState(IPlayer.STATE_IDLE);
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable(EventKey.SERIALIZABLE_DATA, dataSource);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle);
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public void start() {
        start(mStartPos);
    }

    /**
     * Prepares the data source set last and starts it at msc.
     */
    public void start(int msc) {
        if (mDataSource == null || mDataSource.getData() == null) {
            return;
        }
        if (mPlayer != null && (mState == IPlayer.STATE_PREPARED || mState == IPlayer.STATE_PAUSED
                || mState == IPlayer.STATE_PLAYBACK_COMPLETE)) {
            if (msc > 0) mPlayer.seekTo(msc);
            startPlayer();
            return;
        }
        releasePlayer();
        mStartPos = msc;
        mStartWhenPrepared = true;
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(mp -> onPrepared());
        player.setOnCompletionListener(mp -> {
            updateState(IPlayer.STATE_PLAYBACK_COMPLETE);
            mHandler.removeCallbacks(mTimer);
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            onError(what, extra);
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            onInfo(what);
            return false;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> mBufferPercentage = percent);
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            mVideoWidth = width;
            mVideoHeight = height;
            Bundle bundle = BundlePool.obtain();
            bundle.putInt(EventKey.INT_ARG1, width);
            bundle.putInt(EventKey.INT_ARG2, height);
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE, bundle);
            requestLayout();
        });
        player.setOnSeekCompleteListener(mp -> dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null));
        try {
            player.setDataSource(mDataSource.getData());
            player.setVolume(mLeftVolume, mRightVolume);
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            updateState(IPlayer.STATE_INITIALIZED);
            mBuffering = true;
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null);
            player.prepareAsync();
        } catch (Exception e) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void onPrepared() {
        updateState(IPlayer.STATE_PREPARED);
        mBuffering = false;
        if (mPlayer != null) {
            mVideoWidth = mPlayer.getVideoWidth();
            mVideoHeight = mPlayer.getVideoHeight();
        }
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, null);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null);
        requestLayout();
        if (mStartWhenPrepared) {
            if (mStartPos > 0) mPlayer.seekTo(mStartPos);
            startPlayer();
        }
    }

    private void onInfo(int what) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mBuffering = true;
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mBuffering = false;
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
                break;
            default:
                break;
        }
    }

    private void onError(int what, int extra) {
        updateState(IPlayer.STATE_ERROR);
        mBuffering = false;
        mHandler.removeCallbacks(mTimer);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt(EventKey.INT_ARG1, what);
        bundle.putInt(EventKey.INT_ARG2, extra);
        int code = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? OnErrorEventListener.ERROR_EVENT_SERVER_DIED
                : extra == MediaPlayer.MEDIA_ERROR_IO ? OnErrorEventListener.ERROR_EVENT_IO
                : extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? OnErrorEventListener.ERROR_EVENT_TIMED_OUT
                : OnErrorEventListener.ERROR_EVENT_COMMON;
        dispatchErrorEvent(code, bundle);
    }

    private void startPlayer() {
        mPlayer.start();
        updateState(IPlayer.STATE_STARTED);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
        mHandler.removeCallbacks(mTimer);
        mHandler.post(mTimer);
    }

    public void pause() {
        if (mPlayer != null && mState == IPlayer.STATE_STARTED) {
            mPlayer.pause();
            updateState(IPlayer.STATE_PAUSED);
            mHandler.removeCallbacks(mTimer);
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
        }
        mStartWhenPrepared = false;
    }

    public void resume() {
        if (mPlayer != null && mState == IPlayer.STATE_PAUSED) {
            mPlayer.start();
            updateState(IPlayer.STATE_STARTED);
            mHandler.removeCallbacks(mTimer);
            mHandler.post(mTimer);
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, null);
        } else if (mPlayer != null && (mState == IPlayer.STATE_INITIALIZED)) {
            mStartWhenPrepared = true;
        }
    }

    public void seekTo(int msc) {
        if (mPlayer != null && isInPlaybackState()) {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt(EventKey.INT_DATA, msc);
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO, bundle);
            mPlayer.seekTo(msc);
        }
    }

    public void stop() {
        mHandler.removeCallbacks(mTimer);
        mStartWhenPrepared = false;
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
                // a player that never prepared cannot stop; releasing it is enough
            }
            releasePlayer();
        }
        mBuffering = false;
        updateState(IPlayer.STATE_STOPPED);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
    }

    /**
     * Stops and lets go of the player; a new data source must be set before playing again.
     */
    public void stopPlayback() {
        stop();
        mDataSource = null;
        updateState(IPlayer.STATE_END);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
    }

    public void rePlay(int msc) {
        if (mDataSource == null) {
            return;
        }
        if (mPlayer != null && (mState == IPlayer.STATE_PLAYBACK_COMPLETE || mState == IPlayer.STATE_PAUSED
                || mState == IPlayer.STATE_STARTED || mState == IPlayer.STATE_PREPARED)) {
            mPlayer.seekTo(msc);
            if (mState != IPlayer.STATE_STARTED) {
                startPlayer();
            }
            return;
        }
        releasePlayer();
        start(msc);
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mTimer);
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            mPlayer = null;
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnInfoListener(null);
            player.reset();
            player.release();
        }
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    public int getState() {
        return mState;
    }

    public boolean isInPlaybackState() {
        int state = mState;
        return state != IPlayer.STATE_END && state != IPlayer.STATE_ERROR && state != IPlayer.STATE_IDLE
                && state != IPlayer.STATE_INITIALIZED && state != IPlayer.STATE_STOPPED;
    }

    public boolean isPlaying() {
        return mPlayer != null && mState == IPlayer.STATE_STARTED;
    }

    public int getCurrentPosition() {
        return mPlayer != null && isInPlaybackState() ? mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPlayer != null && isInPlaybackState() ? mPlayer.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        if (mPlayer != null) {
            mPlayer.setVolume(left, right);
        }
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /** Lays the picture out again with the current aspect ratio and video size. */
    public void updateRender() {
        requestLayout();
        mRenderView.requestLayout();
    }

    // ---- picture size

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        int vw = mVideoWidth;
        int vh = mVideoHeight;
        float ratio;
        switch (mAspectRatio) {
            case AspectRatio_16_9: ratio = 16f / 9f; break;
            case AspectRatio_4_3: ratio = 4f / 3f; break;
            default: ratio = vw > 0 && vh > 0 ? (float) vw / vh : 0f; break;
        }
        int rw = w;
        int rh = h;
        if (ratio > 0 && w > 0 && h > 0 && mAspectRatio != AspectRatio.AspectRatio_MATCH_PARENT) {
            if (mAspectRatio == AspectRatio.AspectRatio_ORIGIN) {
                rw = Math.min(vw, w);
                rh = Math.min(vh, h);
            } else {
                boolean wider = ratio > (float) w / h;
                // fill crops the picture to cover the view; the others fit it inside
                boolean byWidth = mAspectRatio == AspectRatio.AspectRatio_FILL_PARENT ? !wider : wider;
                if (byWidth) {
                    rw = w;
                    rh = Math.round(w / ratio);
                } else {
                    rh = h;
                    rw = Math.round(h * ratio);
                }
            }
        }
        int l = (w - rw) / 2;
        int t = (h - rh) / 2;
        mRenderView.layout(l, t, l + rw, t + rh);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTimer);
        super.onDetachedFromWindow();
    }
}
