/*
 * Gives each thread that reads it its own ToneGenerator, created on that thread's first get and
 * kept until set replaces it.
 */
package com.symefen.codelib.alert;

import android.media.AudioManager;
import android.media.ToneGenerator;

class ToneHolder extends ThreadLocal {

	final BeepPlayer player;

	ToneHolder(BeepPlayer beepPlayer) {
		player = beepPlayer;
	}

	protected ToneGenerator createToneGenerator() {
		// DTMF stream at volume 80 of ToneGenerator's 0 to 100 range.
		return new ToneGenerator(AudioManager.STREAM_DTMF, 80);
	}

	@Override
	protected Object initialValue() {
		return createToneGenerator();
	}

}
