/*
 * Completes a sound-pool beep request once the beep sample has loaded, since the worker cannot
 * play a sample before its id is known.
 */
package com.symefen.codelib.alert;

import android.media.SoundPool;

class LoadListener implements android.media.SoundPool.OnLoadCompleteListener {

	final BeepPlayer player;

	LoadListener(BeepPlayer beepPlayer) {
		player = beepPlayer;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Status 0 means the load succeeded; a failed load leaves loadReady and the request
		// untouched.
		if (status == 0) {
			BeepPlayer.loadReady = true;
			if (player.useTone && player.playPending) {
				// Stores the id for the worker's later plays and plays now; the request is cleared
				// even when the id is 0.
				BeepPlayer.soundId = sampleId;
				if (BeepPlayer.soundId != 0) {
					LicenseConfig.logDebug("play " + BeepPlayer.soundId);
					player.streamId = player.soundPool.play(BeepPlayer.soundId,
							player.getVolume(), player.getVolume(), 1, 0, 2.0F);
				}
				player.playPending = false;
			}
		}
	}

}
