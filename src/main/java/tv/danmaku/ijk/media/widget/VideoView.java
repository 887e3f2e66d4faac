/*
 * A SurfaceView that plays one source at a time with the platform MediaPlayer and serves as the
 * player screen's control interface. setMediaBufferingIndicator must come before setVideoURI,
 * which releases any old player, builds a new one and prepares it asynchronously. The listeners
 * then move mCurrentState and show or hide the buffering view. Every query and control checks
 * isInPlaybackState, so calls made before preparation finishes get defaults and do not touch the
 * player. The surface and the player can appear in either order, and the holder callback attaches
 * or detaches the display whichever comes second.
 */
package tv.danmaku.ijk.media.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import tv.danmaku.ijk.media.vr.R;
import tv.danmaku.ijk.media.vr.VideoPlayerActivity;

/**
 * 播放界面：SurfaceView + android.media.MediaPlayer
 *
 * setVideoURI opens the player. start() and seekTo() given before the media is prepared are
 * kept and applied once it is. While isUpdate is true the seek bar and the two time texts are
 * refreshed once a second.
 */
public class VideoView extends SurfaceView implements
		VideoPlayerActivity.MediaPlayerControl {

	private static final String TAG = "VideoView";

	/**
	 * States run IDLE, then PREPARING (setVideoURI), then PREPARED (onPrepared), then PLAYING or
	 * PAUSED. ERROR comes from a failed open or the error listener, and release returns to IDLE.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	// start() and getDuration() are also called from the activity's waiting thread
	private volatile int mCurrentState = STATE_IDLE;
	private volatile boolean mStartWhenPrepared = false;
	/**
	 * In milliseconds. 0 means no seek is pending, so a pending seek to 0 is never replayed in
	 * onPrepared.
	 */
	private long mSeekWhenPrepared = 0;
	private int mCurrentBufferPercentage = 0;
	private String mFileName = "";

	/**
	 * mUpdater reads this on each tick, so clearing it ends the refresh loop at its next run.
	 */
	private boolean isUpdate = false;
	private View mBufferingIndicator;
	private SeekBar mSeekBar;
	private TextView mCurrentTime, mTotalTime;
	/**
	 * Bound to the main looper, so the progress loop and the posted open error both run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public VideoView(Context context) {
		super(context);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	private void initVideoView() {
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setFileName(String name) {
		mFileName = name;
	}

	public void setIsUpdate(boolean update) {
		isUpdate = update;
		// Removing first means that turning updates on twice does not stack two loops, each
		// refreshing once a second.
		mHandler.removeCallbacks(mUpdater);
		if (isUpdate)
			mHandler.postDelayed(mUpdater, 1000);
	}

	public void setMediaBufferingIndicator(View indicator, SeekBar bar,
			TextView current, TextView total) {
		mBufferingIndicator = indicator;
		mSeekBar = bar;
		mCurrentTime = current;
		mTotalTime = total;
	}

	public void setVideoURI(Uri uri) {
		release();
		// The indicator is dereferenced here, so setMediaBufferingIndicator must already have been
		// called.
		mBufferingIndicator.setVisibility(View.VISIBLE);
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mCurrentBufferPercentage = 0;
			mMediaPlayer.setDataSource(getContext(), uri);
			// If the surface is not created yet, surfaceCreated attaches it later.
			if (mSurfaceHolder != null)
				mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.prepareAsync();
			// This is set only after prepareAsync returns, so a failure above never leaves the
			// view in PREPARING.
			mCurrentState = STATE_PREPARING;
		} catch (IOException e) {
			Log.e(TAG, "Unable to open content: " + uri, e);
			openFailed();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Unable to open content: " + uri, e);
			openFailed();
		}
	}

	/**
	 * The dialog is posted: the caller gives the file name only after setVideoURI returns.
	 */
	private void openFailed() {
		mCurrentState = STATE_ERROR;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Reuses the error listener, so a failed open shows the same dialog and also
				// clears the queued start.
				mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		});
	}

	/**
	 * With no player this does nothing and leaves the state as it is; otherwise the player is
	 * freed and the state returns to IDLE.
	 */
	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mUpdater);
		// The loop is stopped and the queued start dropped before the player is freed, so a
		// detached view keeps no player and posts no updates.
		mStartWhenPrepared = false;
		release();
	}

	/**
	 * Only PREPARED, PLAYING and PAUSED with a live player count, so the player's getters are
	 * never called in the other states.
	 */
	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			// prepared and the activity's waitToStart both start it: a second start() sets the
			// host's player back to where it started
			if (!mMediaPlayer.isPlaying())
				mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		} else {
			mStartWhenPrepared = true;
		}
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		// Cleared even when nothing was playing, so a pause during preparation cancels a start
		// queued by start().
		mStartWhenPrepared = false;
	}

	@Override
	public int getDuration() {
		if (isInPlaybackState())
			return mMediaPlayer.getDuration();
		// Returns -1 while not ready, and setProgress then leaves the bar alone.
		return -1;
	}

	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState())
			return mMediaPlayer.getCurrentPosition();
		return 0;
	}

	@Override
	public void seekTo(long pos) {
		if (isInPlaybackState()) {
			// The long is cast to int, so positions beyond Integer.MAX_VALUE milliseconds do not
			// fit.
			mMediaPlayer.seekTo((int) pos);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = pos;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Reports the last buffering percent as soon as a player exists, even while preparing;
		// without a player it reports 0.
		if (mMediaPlayer != null)
			return mCurrentBufferPercentage;
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Bar 0..1000 of the duration, secondary = buffer % x 10, times as hh:mm:ss.
	 */
	private void setProgress() {
		// Example: position 30000 of 120000 ms puts the bar at 1000 * 30000 / 120000 = 250, and 45
		// % buffered gives a secondary of 450. The 1000L keeps the product in long.
		int position = getCurrentPosition();
		int duration = getDuration();
		// Duration is -1 before preparation, so the bar keeps its old value instead of dividing by
		// it.
		if (duration > 0)
			mSeekBar.setProgress((int) (1000L * position / duration));
		mSeekBar.setSecondaryProgress(getBufferPercentage() * 10);
		mCurrentTime.setText(generateTime(position));
		mTotalTime.setText(generateTime(duration));
	}

	private static String generateTime(long position) {
		// Example: 3725000 ms is 3725 s, shown as 01:02:05. The -1 duration before preparation
		// divides to 0 and shows 00:00:00. Hours do not wrap, so 100 hours prints as 100:00:00.
		int totalSeconds = (int) (position / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
	}

	private Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			// Rescheduling only while isUpdate holds is what ends the loop once the flag is
			// cleared.
			if (isUpdate) {
				setProgress();
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			mBufferingIndicator.setVisibility(View.GONE);
			// The seek is applied before start, so playback begins at the saved position.
			if (mSeekWhenPrepared != 0)
				seekTo(mSeekWhenPrepared);
			if (mStartWhenPrepared)
				start();
		}
	};

	MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				mBufferingIndicator.setVisibility(View.VISIBLE);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				mBufferingIndicator.setVisibility(View.GONE);
			}
			// Returning true marks every info event as handled.
			return true;
		}
	};

	MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
			new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
		}
	};

	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "Error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mStartWhenPrepared = false;
			mBufferingIndicator.setVisibility(View.GONE);

			int message = R.string.vitamio_videoview_error_text_unknown;
			if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK)
				message = R.string.vitamio_videoview_error_text_invalid_progressive_playback;
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.vitamio_videoview_error_title)
					.setMessage(getContext().getString(message) + "\n" + mFileName)
					.setPositiveButton(R.string.vitamio_videoview_error_button, null)
					.setCancelable(false).show();
			// Returning true marks the error as handled, so the player does not go on to call a
			// completion listener.
			return true;
		}
	};

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			// The player may exist before the surface does, and in that case it gets the display
			// here.
			if (mMediaPlayer != null)
				mMediaPlayer.setDisplay(mSurfaceHolder);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// With the holder cleared, a later setVideoURI skips setDisplay until the surface is
			// made again.
			mSurfaceHolder = null;
			if (mMediaPlayer != null)
				mMediaPlayer.setDisplay(null);
		}
	};
}
