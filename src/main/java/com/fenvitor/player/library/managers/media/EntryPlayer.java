package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Base for one player per Stream: subclasses drive playback and call the on* stimuli, which turn
 * state changes into EntryEvents and keep the progress poll and retry messages in step.
 */
public abstract class EntryPlayer {

	/**
	 * Retry window in milliseconds, measured from the first onPlayPrepare since the last
	 * successful start.
	 */
	private static long MAX_RETRY_TIME = 20 * 1000;
	private static int WHAT_PROGRESS = 0;
	private static int WHAT_PLAY = 1;

	/**
	 * Per-entry preferences key; for non-live entries the creation time is appended, so a
	 * re-created entry with the same id does not inherit an old position.
	 */
	private String KEY_LAST_POSITION;
	protected Stream entry; // entry to be played
	protected String TAG = getClass().getSimpleName();
	protected Context context;
	private long playStartTime = -1;
	private long lastInit = -1; // time for first initializing the player
	private Handler handler;
	private long lastPlayPosition = 0;  // seconds at which this entry was last played

	private SharedPreferences sharedPreferences;

	/*
	 * The handler polls the playback position every 500ms from descendant
	 * player classes and sends it as a progress event (with the entry) so
	 * that views can update their progress bars. It also performs delayed
	 * play requests used for retries.
	 */

	EntryPlayer(Context context, Stream entry) {
		this.entry = entry;
		this.context = context;
		sharedPreferences = context.getSharedPreferences(EntryPlayer.class.getSimpleName(), Context.MODE_PRIVATE);
		KEY_LAST_POSITION = "last_position_" + entry.getId();
		if (!entry.getLive()) {
			if (entry.getCreationTime() != null) {
				KEY_LAST_POSITION += "_" + entry.getCreationTime().getTime();
			}
		}
		TAG = TAG + "-" + this.entry.getId();

		// Bound to the main looper, so progress polling and delayed play retries always run on the
		// main thread whatever thread posts them.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);

				if (message.what == WHAT_PROGRESS) {
					long progress = getProgress();
					long progressInSeconds = progress / 1000;
					// getProgress is in milliseconds; the cached value and the event carry whole
					// seconds (e.g. 12,750 ms gives 12), while preferences keep the raw
					// milliseconds.
					lastPlayPosition = progressInSeconds;
					updateLastPosition(progress);
					PlayerManager.getInstance().updateProgress(
							new ProgressEvent(entry, (int)progressInSeconds));
					// Re-arms itself, so one WHAT_PROGRESS keeps polling every 500 ms until a
					// stop, pause, end or error removes it.
					sendEmptyMessageDelayed(WHAT_PROGRESS, 500);
				} else if (message.what == WHAT_PLAY) {
					play();
				}
			}
		};

	}

	public abstract void play();

	public abstract void pause();

	public abstract void stop();

	public void stopStream() { pause(); }

	protected abstract long getProgress();

	protected abstract void seekToPosition(int seconds);

	public Stream getEntry() {
		return entry;
	}

	/**
	 * stimulus for saying the player is being initialized
	 */
	synchronized void onPlayPrepare() {
		// Set only once, so repeated prepares during retries do not push the retry deadline
		// forward.
		if (lastInit == -1) {
			lastInit = SystemClock.elapsedRealtime();
		}

		// check if it was already in preparing mode, i.e. this is a restart
		EntryEvent entryEvent = PlayerManager.getInstance().getLastEvent();
		// A prepare for the same entry while the last event is already PREPARING counts as a
		// restart and emits no second PREPARING event.
		if (null != entryEvent // null on startup
				&& entryEvent.getEntry() != null
				&& entryEvent.getEntry().getId() != null
				&& entryEvent.getEntry().getId().equals(entry.getId())
				&& entryEvent.getState() == EntryEvent.State.PREPARING) {
			Log.d(TAG, "onRestart");
		}
		else {
			Log.d(TAG, "onPlayPrepare");
			PlayerManager.getInstance().updateEntry(
					new EntryEvent(entry, EntryEvent.State.PREPARING, 0));
		}
	}

	/**
	 * stimulus for saying the player is being started
	 */
	synchronized void onPlayStart() {
		Log.d(TAG, "onPlayStart");
		// Clearing the timestamp gives a later failure a fresh 20 second retry window.
		lastInit = -1;
		// Kept from the first start until a stop, pause, end or final error resets it, so duration
		// spans the whole session.
		if (playStartTime < 0) {
			playStartTime = SystemClock.elapsedRealtime();
		}
		// Starts the progress poll; the pending retry is dropped because playback is already
		// running.
		handler.removeMessages(WHAT_PROGRESS);
		handler.sendEmptyMessage(WHAT_PROGRESS);
		handler.removeMessages(WHAT_PLAY);
		PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.STARTED, 0));
	}

	/**
	 * stimulus for a playback stop
	 */
	synchronized void onPlayStop() {
		stopRecording();
		handler.removeMessages(WHAT_PROGRESS);
		handler.removeMessages(WHAT_PLAY);

		long duration = getDuration();
		PlayerManager.getInstance().updateEntry(
				new EntryEvent(entry, EntryEvent.State.STOPPED, duration));
		// Reset after getDuration so the reported duration still uses the old start time.
		playStartTime = -1;
	}

	/**
	 * stimulus for a playback pause
	 */
	synchronized void onPlayPause() {
		Log.d(TAG, "onPlayPause");
		stopRecording();
		handler.removeMessages(WHAT_PROGRESS);
		handler.removeMessages(WHAT_PLAY);

		long duration = getDuration();
		PlayerManager.getInstance().updateEntry(
				new EntryEvent(entry, EntryEvent.State.PAUSED, duration));
		playStartTime = -1;
	}

	/**
	 * stimulus for a playback end
	 */
	synchronized void onPlayEnd() {
		Log.d(TAG, "onPlayEnd");
		stopRecording();
		handler.removeMessages(WHAT_PROGRESS);
		handler.removeMessages(WHAT_PLAY);

		long duration = getDuration();
		PlayerManager.getInstance().updateEntry(
				new EntryEvent(entry, EntryEvent.State.END, duration));
		playStartTime = -1;

		// clear last position property as we read the entire stream
		updateLastPosition(0);

	}

	/**
	 * stimulus for errors in playback
	 */
	synchronized void onPlayError() {
		Log.d(TAG, "onPlayError " + lastInit);
		stopRecording();
		handler.removeMessages(WHAT_PROGRESS);
		handler.removeMessages(WHAT_PLAY);

		// keep retrying within 20 seconds of the first initialization
		if (shouldRetryOnError()
				&& (lastInit == -1
				|| SystemClock.elapsedRealtime() - lastInit < MAX_RETRY_TIME)) {
			onPlayPrepare();
			// Replays after one second through the handler; onPlayStart or the next stop or error
			// cancels the pending request.
			handler.sendEmptyMessageDelayed(WHAT_PLAY, 1000);
		} else {
			// final error
			Log.d(TAG, "final error");
			long duration = getDuration();
			PlayerManager.getInstance().updateEntry(
					new EntryEvent(entry, EntryEvent.State.ERROR, duration));
			playStartTime = -1;
		}

	}

	// Methods to manage last position of read stream
	/**
	 * Store the last position of the current stream playback
	 */
	private void updateLastPosition(long lastPosition) {
		// apply writes asynchronously, which matters because this runs every 500 ms on the main
		// thread.
		sharedPreferences.edit().putLong(KEY_LAST_POSITION, lastPosition).apply();
	}

	/**
	 * Return the last position of play the current stream,
	 * or 0 if no previous data detected
	 * @return Last position read
	 */
	protected long getLastPosition() {
		return sharedPreferences.getLong(KEY_LAST_POSITION, 0);
	}

	// stream url to play, or the local file if the entry was downloaded
	protected String getUrl() {
		if (entry.getLive()) {
			return Util.getEncodedUrl(entry.getUrl());
		} else {
			// Personal recordings use their URL as is, without encoding or a downloaded-file
			// lookup.
			if (entry.getChannel().getId().startsWith("personal_recordings_")) {
				return entry.getUrl();
			} else {
				if (RecordingsManager.getInstance().isDownloaded(entry)) {
					return RecordingsManager.getInstance().getStreamFile(entry).getAbsolutePath();
				} else {
					return Util.getEncodedUrl(entry.getUrl());
				}
			}
		}
	}

	/* Notify recording operations to be defined in each player implementation */
	public void startRecording() {
	}

	public void stopRecording() {
	}

	/* last played position in seconds */
	public long getLastPlayPosition() {
		return lastPlayPosition;
	}



	private long getDuration() {
		long now = SystemClock.elapsedRealtime();

		long duration;
		// Zero when playback never started, so a pause or error before start reports 0.
		if (playStartTime > 0) {
			duration = now - playStartTime;
		} else {
			duration = 0;
		}

		// handle negative duration
		if (duration < 0) {
			AnalyticsManager.getInstance().trackExtraErrorPlayerEvent(
					now, playStartTime, new EntryEvent(entry, EntryEvent.State.ERROR, duration));
		}

		return duration;
	}

	protected boolean shouldRetryOnError() {
		return false;
	}
}
