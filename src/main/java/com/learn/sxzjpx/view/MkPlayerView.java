/*
 * Plays one media source on its own surface and drives a SeekBar and an OnPlayerListener from the
 * MediaPlayer's callbacks. setSourcePath resets the player and prepares it asynchronously;
 * onPrepared marks the source as loaded, sizes the bar to the duration in milliseconds and seeks
 * to zero. A Timer ticks once a second on its own thread and posts each tick to the UI thread,
 * where it refreshes the position and counts playing seconds. mProgress carries the position
 * across surface destruction, and drags on the bar seek only when the touch ends.
 */
package com.learn.sxzjpx.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.learn.sxzjpx.utils.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SurfaceView that owns a MediaPlayer and keeps an optional SeekBar, in milliseconds, in step with
 * it. initPlayer must run before any player method. After release the player is null until
 * initPlayer runs again.
 */
public class MkPlayerView extends SurfaceView implements MkPlayerControl {
    
    private SurfaceHolder mHolder;

    private MediaPlayer mMediaPlayer;

    /**
     * The Timer and its task exist together from initPlayer until release or detach, and they are
     * nulled together.
     */
    private Timer mStatusTimer;
    private TimerTask mStatusTimerTask;

    private SeekBar mSeekBar;
    /**
     * Receives every bar event this view produces, both user drags and progress moves made by the
     * player, which come with fromUser false.
     */
    public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    private OnPlayerListener mOnPlayerListener;

    private String playPath;

    /**
     * Counts ticks that found the player playing, so it holds whole seconds of playback since the
     * last reset.
     */
    protected int mPlayerTimer;

    /**
     * The last size reported by the player; onMeasure passes it to DensityUtil.computeAXY, and it
     * stays 0 until a size is reported.
     */
    protected int mVideoWidth;
    protected int mVideoHeight;

    /**
     * The last known position in milliseconds, read back by surfaceCreated to seek to where
     * playback stood before the surface went away.
     */
    private int mProgress;

    /**
     * Set by onPrepared and cleared by reset, it tells the surface and completion callbacks
     * whether the player holds a prepared source.
     */
    private boolean isLoad;


    public MkPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public MkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MkPlayerView(Context context) {
        super(context);
    }

    public void initPlayer() {
        mHolder = this.getHolder();
        mMediaPlayer = new MediaPlayer();
        initListener();
        initTimerTask();
    }

    private void initTimerTask() {
        // The null checks make a repeated initPlayer reuse the existing schedule rather than add a
        // second one-second task.
        if (mStatusTimer == null) {
            mStatusTimer = new Timer();
        }

        if (mStatusTimerTask == null) {
            mStatusTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, and the post moves the work
                    // to the UI thread, where the player, the SeekBar and the listener are
                    // touched.
                    MkPlayerView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // The task can be cancelled after this Runnable was posted. The null
                            // check drops ticks queued before release or detach.
                            if (mStatusTimerTask != null) {
                                timerTaskMethod();
                            }
                        }
                    });
                }
            };
            // A delay of 0 gives a first tick right away, then one every 1000 ms.
            mStatusTimer.scheduleAtFixedRate(mStatusTimerTask, 0, 1000);
        }
    }

    void timerTaskMethod() {
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onTimer();
        }
        // Ticks while paused or not yet prepared still call onTimer but leave the position and
        // mPlayerTimer alone; five playing ticks raise mPlayerTimer by 5.
        if (isPlaying()) {
            getPlayerProgress();
            mPlayerTimer++;
            if (mOnPlayerListener != null) {
                mOnPlayerListener.onPlayerTimer(mPlayerTimer);
            }
        }
    }

    private void initListener() {
        mHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mMediaPlayer != null) {
                    // The display is detached before the surface goes away; the position is then
                    // saved so surfaceCreated can restore it.
                    mMediaPlayer.setDisplay(null);
                }
                if (isLoad && mMediaPlayer != null) {
                    getPlayerProgress();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mMediaPlayer.setDisplay(holder);
                if (isLoad) {
                    // Seeking back to mProgress on the new surface puts the picture at the saved
                    // position.
                    setPlayerProgress(mProgress);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });


        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isLoad = true;
                if (mSeekBar != null) {
                    // The duration in milliseconds becomes the bar's maximum, so the bar's
                    // progress and the player's position share one unit.
                    mSeekBar.setMax(getMaxPlayerProgress());
                }

                setPlayerProgress(0);

                if (mOnPlayerListener != null) {
                    mOnPlayerListener.onPrepared();
                    mOnPlayerListener.onLoadingEnd();
                }
            }
        });

        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mSeekBar != null) {
                    // The percentage is scaled to the bar's maximum: 40 percent of a 120000 ms bar
                    // gives a secondary progress of 48000.
                    mSeekBar.setSecondaryProgress((int) (percent / 100.0 * mSeekBar.getMax()));
                }
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener, false is returned, and MediaPlayer then calls the completion
                // listener, which acts only if the source was loaded.
                return mOnPlayerListener != null ? mOnPlayerListener.onError(mp, what, extra) : false;
            }
        });

        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (mOnPlayerListener != null) {
                            mOnPlayerListener.onLoadingStart();
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (mOnPlayerListener != null) {
                            mOnPlayerListener.onLoadingEnd();
                        }
                        break;
                    default:
                        // Other info (rendering start, metadata update ...) is no error.
                        break;
                }
                // Returning true marks every info event as handled, including those the switch
                // ignores.
                return true;
            }
        });

        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mVideoWidth != width || mVideoHeight != height) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    // Setting the same layout params requests a new layout, so onMeasure runs
                    // again with the new video size; an unchanged size skips it.
                    setLayoutParams(getLayoutParams());
                }
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isLoad) {
                    // Pausing here makes isPlaying false, so later ticks stop counting, and the
                    // bar is pinned to its end even if the last reported position fell short.
                    pause();
                    if (mSeekBar != null) {
                        mSeekBar.setProgress(mSeekBar.getMax());
                        if (mOnSeekBarChangeListener != null) {
                            mOnSeekBarChangeListener.onProgressChanged(mSeekBar,
                                    mSeekBar.getProgress(), false);
                        }
                    }
                    if (mOnPlayerListener != null) {
                        mOnPlayerListener.onCompletion();
                    }
                }
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's modes are kept, and only the sizes are replaced by what computeAXY gives
        // for the offered space and the video size.
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int[] xy = DensityUtil.computeAXY(wSize, hSize, mVideoWidth, mVideoHeight);
        super.onMeasure(MeasureSpec.makeMeasureSpec(xy[0], wMode), MeasureSpec.makeMeasureSpec(xy[1], hMode));

    }


    public void setOnStatusListener(OnPlayerListener listener) {
        mOnPlayerListener = listener;
    }

    public void setSeekBar(SeekBar seekbar) {
        mSeekBar = seekbar;
        // The view takes over the bar's only listener slot; outside code listens through
        // setOnSeekBarChangeListener and gets each event forwarded.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking only when the touch ends avoids one seek per drag step;
                // getPlayerProgress leaves a pressed bar alone, so the ticks don't move the thumb
                // under the finger.
                setPlayerProgress(seekBar.getProgress());
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onProgressChanged(mSeekBar, progress,
                            fromUser);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(
            SeekBar.OnSeekBarChangeListener l) {
        this.mOnSeekBarChangeListener = l;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void start() {
        // The isPlaying guard skips a second start on a running player; the position and status
        // are refreshed either way.
        if (!isPlaying()) {
            mMediaPlayer.start();
        }
        getPlayerProgress();
        updatePlayerStatus();
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
        getPlayerProgress();
        updatePlayerStatus();
    }

    @Override
    public void reset() {
        // Returns the view to its unloaded state; setSourcePath relies on this to drop the
        // previous source before setting a new one.
        isLoad = false;
        mPlayerTimer = 0;
        mProgress = 0;
        playPath = "";
        if (mSeekBar != null) {
            mSeekBar.setMax(0);
            mSeekBar.setProgress(0);
            mSeekBar.setSecondaryProgress(0);
        }
        mMediaPlayer.reset();
        // After MediaPlayer.reset the player is idle, and the stream type is set again here,
        // before the next setDataSource and prepare.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        updatePlayerStatus();
    }

    @Override
    public void release() {
        // The timer stops before the player is freed, and a tick already posted sees the nulled
        // task and returns, so no tick reaches the freed player.
        if (mStatusTimerTask != null) {
            mStatusTimerTask.cancel();
            mStatusTimerTask = null;
        }
        if (mStatusTimer != null) {
            mStatusTimer.cancel();
            mStatusTimer = null;
        }
        if (mMediaPlayer != null) {
            // stop, reset and release run in that order, and nulling the field afterwards leaves
            // the view unusable until initPlayer runs again.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void setSourcePath(String path) {
        // Always resets first, so a new path replaces the current one. prepareAsync returns at
        // once, and onPrepared follows later. A source that can't be set is reported as an error
        // and ends the loading.
        try {
            reset();
            if (mOnPlayerListener != null) {
                mOnPlayerListener.onLoadingStart();
            }
            playPath = path;
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mOnPlayerListener != null) {
                mOnPlayerListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                mOnPlayerListener.onLoadingEnd();
            }
        }
    }

    @Override
    public int getMaxPlayerProgress() {
        // The duration in milliseconds; onPrepared uses it as the bar's maximum.
        return mMediaPlayer.getDuration();
    }

    @Override
    public synchronized int getPlayerProgress() {
        // Reads the live position into mProgress and, unless the user is holding the bar, moves
        // the bar and reports the change with fromUser false.
        mProgress = mMediaPlayer.getCurrentPosition();
        if (mSeekBar != null && !mSeekBar.isPressed()) {
            mSeekBar.setProgress(mProgress);
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
            }
        }
        return mProgress;
    }

    void updatePlayerStatus() {
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onUpdatePlayerStatus(isPlaying());
        }
    }

    @Override
    public synchronized void setPlayerProgress(int progress) {
        mProgress = progress;
        // mProgress is set before the seek, so a surface recreated during the seek still restores
        // the requested position.
        mMediaPlayer.seekTo(mProgress);
        if (mSeekBar != null) {
            mSeekBar.setProgress(mProgress);
        }
        if (mSeekBar != null && mOnSeekBarChangeListener != null) {
            // Seeks caused by a user drag are reported here with fromUser false too.
            mOnSeekBarChangeListener.onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
        }
    }

    public String getPlayPath() {
        return playPath;
    }


    /**
     * Extending OnErrorListener lets one listener object take the player's own errors and the
     * MEDIA_ERROR_UNKNOWN that setSourcePath reports when a source can't be set.
     */
    public interface OnPlayerListener extends MediaPlayer.OnErrorListener {
        public void onCompletion();

        public void onTimer();

        public void onPrepared();

        public void onLoadingStart();

        public void onLoadingEnd();

        public void onPlayerTimer(int time);

        public void onUpdatePlayerStatus(boolean isPlaying);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the timer stops here; the player stays until release.
        if (mStatusTimerTask != null) {
            // initTimerTask runs only from initPlayer, so after detach the ticks stay off even if
            // the view is attached again.
            mStatusTimerTask.cancel();
            mStatusTimerTask = null;
        }
        if (mStatusTimer != null) {
            mStatusTimer.cancel();
            mStatusTimer = null;
        }
        super.onDetachedFromWindow();
    }

    public boolean isLoad() {
        return isLoad;
    }

}
