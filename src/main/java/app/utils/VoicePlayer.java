/*
 * Drives voice playback with one shared MediaPlayer and reports timing to listeners through a
 * Handler. play stores a file path and calls startPlayback, which stops any recorder and player,
 * prepares a new MediaPlayer synchronously, reports the duration, starts playback and sends the
 * first tick. Each tick re-sends itself only while state is still a playing or recording code, so
 * a pause or stop ends the chain and resuming must send a new tick. Completion, stopPlay and
 * pausePlay move state between the STATUS_ codes.
 */
package app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Single shared player that reports progress through OnPlayListener. state holds one of the
 * STATUS_ codes, and progressHandler ticks once per second while recording or playing.
 */
public class VoicePlayer {
    
    private static final int STATUS_START_RECORD = 0xdc;
    private static final int STATUS_STOP_PLAY = 0x136;
    private static final int STATUS_START_PLAY = 0x140;
    private static final int STATUS_PAUSE_PLAY = 0x14a;
    private static final int ACODE_GET_TIME = 0x64;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile VoicePlayer instance = null;
    /**
     * A timestamp in the formatTimestamp pattern. Each recording tick adds the seconds since it to
     * elapsedSeconds, then moves it to that tick's current time.
     */
    public String recordStartText;
    /**
     * This starting value matches no STATUS_ code, so pausePlay does nothing until play has
     * been called.
     */
    public int state = 200;
    public MediaRecorder recorder = null;
    public MediaPlayer player = null;
    public String filePath;
    public OnPlayListener playListener;
    /**
     * Recording time accumulated across ticks, turned into hh:mm:ss for RecordProgressListener.
     */
    public long elapsedSeconds = 0L;
    /**
     * Any value above -1 overrides the player's own length, both for the duration report and for
     * the remaining-time countdown. -1 means the MediaPlayer is asked instead.
     */
    public long durationSeconds = -1L;
    public RecordProgressListener recordListener;
    public TimerThread timerThread;
    
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance. That thread needs a Looper, and every tick is handled on it.
     */
    @SuppressLint("HandlerLeak")
    public final Handler progressHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what == ACODE_GET_TIME) {
                            if (state == STATUS_START_RECORD) {
                                // An empty or unparseable recordStartText makes fromDateString
                                // return zeros, so that tick adds nothing.
                                TimeSpan timeSpan = TimeSpan.fromDateString(recordStartText);
                                elapsedSeconds += timeSpan.totalSeconds;
                                recordStartText = TimeSpan.formatTimestamp(timeSpan.nowTime);
                                // Re-split from the running total, because the span above held
                                // only the gap since the previous tick.
                                timeSpan = TimeSpan.fromSeconds(elapsedSeconds);
                                if (recordListener != null) {
                                    recordListener.onProgress(
                                            elapsedSeconds,
                                            String.format(
                                                    "%02d:%02d:%02d",
                                                    timeSpan.hours,
                                                    timeSpan.minutes,
                                                    timeSpan.seconds));
                                }
                                // Re-sent only from inside a branch, so a tick that finds another
                                // state, or that throws, ends the chain.
                                progressHandler.sendEmptyMessageDelayed(ACODE_GET_TIME, 1000);
                            } else if (state == STATUS_START_PLAY) {
                                long totalDuration;
                                if (durationSeconds > -1) {
                                    totalDuration = durationSeconds;
                                } else {
                                    totalDuration = player.getDuration() / 1000;
                                }
                                // getCurrentPosition is in milliseconds and is truncated to whole
                                // seconds. With a total of 125 and a position of 12500 ms the
                                // remainder is 113, shown as 00:01:53.
                                long remainingTime = totalDuration - player.getCurrentPosition() / 1000;
                                Log.i(
                                        "VoiceTimeUtils",
                                        "handleMessage() called with: msg = ["
                                                + totalDuration
                                                + "  "
                                                + remainingTime
                                                + "]");
                                TimeSpan timeSpan = TimeSpan.fromSeconds(remainingTime);
                                if (playListener != null) {
                                    // Negative remainders are reported as zero. Days are not in
                                    // the format, so only spans under a day read fully.
                                    playListener.onProgress(
                                            remainingTime <= 0 ? 0 : remainingTime,
                                            String.format(
                                                    "%02d:%02d:%02d",
                                                    timeSpan.hours,
                                                    timeSpan.minutes,
                                                    timeSpan.seconds));
                                }
                                progressHandler.sendEmptyMessageDelayed(ACODE_GET_TIME, 1000);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
    
    public MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Ticks are removed before the player is released so that no later tick reads
                    // it. Setting STATUS_STOP_PLAY lets pausePlay replay the same file.
                    state = STATUS_STOP_PLAY;
                    progressHandler.removeMessages(ACODE_GET_TIME);
                    player.stop();
                    player.release();
                    player = null;
                    if (playListener != null) {
                        playListener.onComplete();
                    }
                }
            };
    
    public VoicePlayer(Context context) {
        new ArrayList<>();
    }
    
    /**
     * Only the first call's context is used, through its application context. Later calls return
     * the existing instance.
     */
    public static VoicePlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    
    /**
     * Toggles between playing and paused, or restarts playback from the beginning after a stop or
     * a completion.
     */
    public void pausePlay() {
        if (state == STATUS_START_PLAY) {
            // Pausing leaves the pending tick queued. When it fires it sees STATUS_PAUSE_PLAY,
            // schedules nothing, and the chain ends.
            state = STATUS_PAUSE_PLAY;
            pausePlayer(player);
            if (playListener != null) {
                playListener.onStop();
            }
        } else if (state == STATUS_PAUSE_PLAY) {
            state = STATUS_START_PLAY;
            startPlayer(player);
            if (playListener != null) {
                playListener.onStart();
            }
            // Removing first keeps a single tick chain even if an old tick is still queued.
            progressHandler.removeMessages(ACODE_GET_TIME);
            progressHandler.sendEmptyMessage(ACODE_GET_TIME);
        } else if (state == STATUS_STOP_PLAY) {
            if (!TextUtils.isEmpty(filePath)) {
                startPlayback(false);
            }
        }
    }
    
    public OnPlayListener getListener() {
        return playListener;
    }
    
    public boolean isPlaying() {
        return state == STATUS_START_PLAY;
    }
    
    /**
     * pausePlayer, startPlayer, seekPlayer and stopPlayer return true only when the MediaPlayer
     * call finished without throwing. A null player returns false without a callback, while a
     * thrown exception is passed to onError.
     */
    public final boolean pausePlayer(MediaPlayer player) {
        boolean result = false;
        try {
            if (player != null) {
                player.pause();
                result = true;
            }
        } catch (Exception ex) {
            if (playListener != null) {
                playListener.onError();
            }
        }
        return result;
    }
    
    public final boolean startPlayer(MediaPlayer player) {
        boolean result = false;
        try {
            if (player != null) {
                player.start();
                result = true;
            }
        } catch (Exception ex) {
            if (playListener != null) {
                playListener.onError();
            }
        }
        return result;
    }
    
    /**
     * Has no null check, so a null player throws inside the try and is reported through onError
     * like any setDataSource or prepare failure. prepare runs synchronously and blocks the calling
     * thread until the source is ready.
     */
    public final boolean prepareSource(MediaPlayer player, String filePath) {
        boolean result = false;
        try {
            player.setDataSource(filePath);
            player.prepare();
            result = true;
        } catch (Exception ex) {
            if (playListener != null) {
                playListener.onError();
            }
        }
        return result;
    }
    
    public final boolean seekPlayer(MediaPlayer player, int time) {
        boolean result = false;
        try {
            // time is in milliseconds. A negative value is refused with false and no onError.
            if (player != null && time >= 0) {
                player.seekTo(time);
                result = true;
            }
        } catch (Exception ex) {
            if (playListener != null) {
                playListener.onError();
            }
        }
        return result;
    }
    
    public void setPlayerListener(OnPlayListener playListener) {
        this.playListener = playListener;
    }
    
    /**
     * An empty path only notifies onStop. filePath keeps its previous value, and any current
     * playback continues.
     */
    public void play(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            if (playListener != null) {
                playListener.onStop();
            }
            return;
        }
        this.filePath = filePath;
        startPlayback(true);
    }
    
    public final void startPlayback(boolean isNewPlay) {
        try {
            // Releases any recorder and the old player first, so only one MediaPlayer exists and
            // recording cannot overlap playback.
            stopRecorder(recorder, true);
            recorder = null;
            stopPlayer(player, true);
            player = null;
            player = new MediaPlayer();
            player.setOnCompletionListener(completionListener);
            // If preparation fails, state stays as it was and onError is the only listener call.
            if (prepareSource(player, filePath)) {
                state = STATUS_START_PLAY;
                long duration;
                if (durationSeconds > -1) {
                    duration = durationSeconds;
                } else {
                    duration = player.getDuration() / 1000;
                }
                TimeSpan timeSpan = TimeSpan.fromSeconds(duration);
                String timeString = String.format("%02d:%02d:%02d", timeSpan.hours, timeSpan.minutes, timeSpan.seconds);
                if (playListener != null) {
                    // onDuration is sent before onStart, so listeners know the total before the
                    // first progress tick.
                    playListener.onDuration(duration, timeString);
                    playListener.onStart();
                }
                if (isNewPlay) {
                    seekPlayer(player, 0);
                } else {
                    seekPlayer(player, 0);
                }
                // The first tick is sent with no delay, so progress is reported at once rather
                // than a second after the start. Removing messages first drops any older chain.
                if (startPlayer(player)) {
                    progressHandler.removeMessages(ACODE_GET_TIME);
                    progressHandler.sendEmptyMessageDelayed(ACODE_GET_TIME, 0);
                }
            }
        } catch (Exception ex) {
            Log.e("play error", ex.getMessage());
        }
    }
    
    /**
     * With isRelease false the player is stopped but kept, and it would need prepare again before
     * it could start.
     */
    public final boolean stopPlayer(MediaPlayer player, boolean isRelease) {
        boolean result = false;
        try {
            if (player != null) {
                player.stop();
                if (isRelease) {
                    player.release();
                }
                result = true;
            }
        } catch (Exception ex) {
            if (playListener != null) {
                playListener.onError();
            }
        }
        return result;
    }
    
    /**
     * Stops ticking and releases the player. Because state becomes STATUS_STOP_PLAY,
     * pausePlay will replay filePath.
     */
    public void stopPlay() {
        progressHandler.removeMessages(ACODE_GET_TIME);
        state = STATUS_STOP_PLAY;
        stopPlayer(player, true);
        player = null;
    }
    
    /**
     * recorder.stop throws when no recording was started. Failures reach the play listener's
     * onError only when timerThread is null.
     */
    public final boolean stopRecorder(MediaRecorder recorder, boolean isRelease) {
        boolean result = false;
        try {
            if (recorder != null) {
                recorder.stop();
                if (isRelease) {
                    recorder.release();
                }
                result = true;
            }
            if (timerThread != null) {
                timerThread.stopTiming();
            }
        } catch (Exception ex) {
            if (timerThread != null) {
                timerThread.stopTiming();
            } else {
                if (playListener != null) {
                    playListener.onError();
                }
            }
        }
        return result;
    }
    
    public interface OnPlayListener {
        void onError();

        void onStart();

        void onStop();

        /**
         * During playback, duration carries the seconds left, clamped at zero, and text gives that
         * span as hh:mm:ss.
         */
        void onProgress(long duration, String text);

        void onComplete();

        /**
         * Sent once per startPlayback with the total length in seconds, taken from durationSeconds
         * or from the player.
         */
        void onDuration(long duration, String text);
    }
    
    
    public interface RecordProgressListener {
        /**
         * totalSeconds is the accumulated elapsedSeconds, and text gives it as hh:mm:ss.
         */
        void onProgress(long totalSeconds, String text);
    }
    
    public class TimerThread extends Thread {
        public void stopTiming() {
            throw new NullPointerException();
        }
    }
}
