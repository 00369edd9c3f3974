/*
 * Plays a short alert as a tone, a sound-pool sample and/or a vibration on a background worker
 * thread that polls shared volatile flags. Callers get the shared player through getInstance and
 * request a beep with startBeep, which only sets flags; the worker picks the request up within
 * about a millisecond. LoadListener completes a sound-pool request whose sample had not loaded
 * yet, and ToneHolder supplies the worker's own ToneGenerator. stop raises the static quitting
 * flag, so the worker releases its audio resources and exits, and it clears the cached instance so
 * the next getInstance builds a new player and thread.
 */
package com.symefen.codelib.alert;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

public class BeepPlayer {

	/**
	 * Cached player returned by getInstance; stop sets it back to null.
	 */
	private static BeepPlayer instance = null;

	private Context context;
	/**
	 * Per-thread ToneGenerator: the worker's first get creates the generator on that thread.
	 */
	private ThreadLocal toneHolder;
	/**
	 * Static sample id that the worker plays; it stays 0 until LoadListener stores the id of a
	 * completed load.
	 */
	static int soundId;
	SoundPool soundPool;
	/**
	 * Static, so it is shared by every player; the constructor resets it to false and stop sets it
	 * to true.
	 */
	private static volatile boolean quitting;
	/**
	 * Written by startBeep, the worker and LoadListener; volatile so each thread sees the others'
	 * writes.
	 */
	volatile boolean playPending;
	volatile boolean useTone;
	private volatile boolean useVibrate;
	static volatile boolean loadReady;
	private AssetFileDescriptor beepFd;
	int streamId;

	BeepPlayer(Context context) {
		playPending = false;
		useTone = false;
		streamId = 0;
		toneHolder = new ToneHolder(this);
		this.context = context;
		setQuitting(false);
		useVibrate = false;

		// Starting the worker here means each new player owns one polling thread until quitting is
		// set.
		Thread mThread = new Thread(new BeepWorker());
		mThread.setName("Thread_BeepWorker");
		mThread.start();

	}

	public static BeepPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new BeepPlayer(context);
		}
		return instance;
	}

	private void setQuitting(boolean quitting) {
		BeepPlayer.quitting = quitting;
	}

	private void initSoundPool() {
		if (soundPool == null) {
			// At most 20 simultaneous streams on the music stream; initSoundPool does nothing
			// while a pool exists, so a fresh pool is built only after release sets this to null.
			soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			try {
				beepFd = context.getAssets().openFd("beep.ogg");
				soundPool.load(beepFd, 1);
			} catch (IOException e) {
				// A missing asset is only logged, and the pool and listener are still set up.
				e.printStackTrace();
			}
			soundPool.setOnLoadCompleteListener(new LoadListener(this));
		}
	}

	final float getVolume() {
		int mStreamType = AudioManager.STREAM_MUSIC;
		AudioManager mgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int volumeLevel = mgr.getStreamVolume(mStreamType);
		// Example: volume 7 of a maximum 15 gives about 0.47, which play uses for both channels.
		return (float) volumeLevel / mgr.getStreamMaxVolume(mStreamType);
	}

	private void release() {
		instance = null;
	}

	/**
	 * useTone is cleared before quitting is raised, so the worker's last pass plays no tone before
	 * it releases everything.
	 */
	public void stop() {
		useTone = false;
		setQuitting(true);
		release();
	}

	/**
	 * Only records the request for the worker, so calls made faster than the worker loop merge
	 * into one beep.
	 */
	public void startBeep(boolean useTone, boolean useVibrate) {
		playPending = true;
		this.useTone = useTone;
		this.useVibrate = useVibrate;
	}

	private class BeepWorker implements Runnable {

		int playCount = 0;

		BeepWorker() {
		}

		@Override
		public void run() {

			Log.e("Beep start",
					"BeepToneGenerator_start"
							+ Thread.currentThread().getName());

			try {
				// Called on the worker thread, so the ThreadLocal creates this thread's own
				// generator here; any exception from here on ends the loop and the worker.
				ToneGenerator mToneGenerator = (ToneGenerator) toneHolder.get();
				LicenseConfig.logDebug("init " + quitting);
				initSoundPool();
				while (true) {
					// quitting also enters this branch, so the release code below runs even with
					// no pending beep.
					if (playPending || quitting) {
						beep: {
							if (useTone) {
								if (mToneGenerator != null) {
									// Stopping first restarts the 100 ms tone instead of
									// overlapping it.
									mToneGenerator
											.stopTone();
									mToneGenerator
											.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 100);
									LicenseConfig
											.logDebug("tone generate ");
									playPending = false;
								} else if (soundPool != null) {

									if (streamId != 0)
										soundPool.stop(streamId);
									LicenseConfig.logDebug("loadready "
											+ loadReady);
									soundPool.load(beepFd, 1);
									// Rate 2.0 plays the sample at double speed, at the current
									// music volume.
									streamId = soundPool.play(soundId, getVolume(),
											getVolume(), 1, 0, 2.0F);
									// Until the first load completes soundId is 0; LoadListener then plays and clears it.
									if (soundId != 0)
										playPending = false;
									loadReady = false;
									playCount++;
									// Recreate the sound pool every 100 plays
									if (playCount % 100 == 0) {
										if (soundPool != null) {
											LicenseConfig.logDebug("release");
											soundPool.release();
											soundPool = null;
											beepFd.close();
											initSoundPool();
										}
									}
								} else {
									playPending = false;
									// Without any sound source the vibration is skipped too
									break beep;
								}
							}
							if (useVibrate) {
								Vibrator mVibrator = (Vibrator) context
										.getSystemService(Context.VIBRATOR_SERVICE);
								mVibrator.vibrate(50l);
								playPending = false;
							}
						}
						// Clears a request that asked for neither output, so the loop stops
						// re-entering this branch.
						if (!useTone && !useVibrate)
							playPending = false;
						if (quitting) {
							if (soundPool != null) {
								LicenseConfig.logError("quit and release");
								soundPool.release();
								soundPool = null;
								beepFd.close();
							}
							if (mToneGenerator != null) {
								mToneGenerator
										.stopTone();
								mToneGenerator
										.release();
								toneHolder.set(null);
							}
							// Leaves the loop after releasing; the thread then logs its end and
							// finishes.
							break;
						}
					} else {
						// Polls every millisecond while idle.
						Thread.sleep(1L);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("Beep start",
					"BeepToneGenerator_end"
							+ Thread.currentThread().getName());
		}
	}
}
