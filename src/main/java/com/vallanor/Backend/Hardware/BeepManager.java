/*
 * Plays a short beep from a raw resource at a low fixed volume, but only while the ringer is in
 * normal mode. One MediaPlayer is prepared up front and rewound after each play so it can be
 * started again. On most errors it is released and rebuilt. The ringer mode is read only at
 * construction and after such an error, so later ringer changes are not picked up by
 * playBeepSound.
 */
package com.vallanor.Backend.Hardware;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;

import java.io.IOException;

public class BeepManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private static BeepManager   _instance;

    /**
     * Applied to both left and right channels, on a scale where 1.0 is full volume.
     */
    private static final float BEEP_VOLUME = 0.10f;

    private Context              _context;
    private boolean              _playBeep;
    private MediaPlayer          _mediaPlayer;

    public static synchronized BeepManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new BeepManager();
        }

        return _instance;
    }

    public BeepManager()
    {
        _context = ApplicationUtil.getCommonContext();
        updatePrefs();
    }

    private void updatePrefs()
    {
        _playBeep = shouldBeep();
        // A player is built only when beeping is allowed and none exists yet, so a silent ringer
        // leaves it null and playBeepSound does nothing.
        if (_playBeep && _mediaPlayer == null)
        {
            _mediaPlayer = buildMediaPlayer();
        }
    }

    public void playBeepSound()
    {
        if (_playBeep && _mediaPlayer != null)
        {
            _mediaPlayer.start();
        }
    }

    private boolean shouldBeep()
    {

        AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
        {
            return false;
        }

        return true;
    }

    private MediaPlayer buildMediaPlayer()
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        try
        {
            AssetFileDescriptor file = _context.getResources().openRawResourceFd(R.raw.beep);
            try
            {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());

            }
            finally
            {
                // The descriptor is closed whether or not setting the data source succeeds.
                file.close();
            }

            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();

            return mediaPlayer;
        }
        catch (IOException ioe)
        {
            // On a read or prepare failure the player is released and null is returned, which
            // disables playback.
            mediaPlayer.release();
            return null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // When the beep has finished playing, rewind to queue up another one.
        mp.seekTo(0);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra)
    {
        // A server-died error leaves the player as it is; any other error rebuilds it via
        // updatePrefs, which also rereads the ringer mode.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
        {
           
        }
        else
        {
            // Release the failed player and build a fresh one
            mp.release();
            _mediaPlayer = null;
            updatePrefs();
        }
        // Returning true marks the error as handled, so the completion listener is not invoked for
        // it.
        return true;
    }

}
