/*
 * Plays short raw sound resources only when the ringer is in normal mode, so nothing plays in
 * silent or vibrate mode. Each call creates its own MediaPlayer, which releases itself on
 * completion.
 */
package com.alvivo.android.ligaapp.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.alvivo.android.ligaapp.R;

public class AudioControl
{
  MediaPlayer player;

  public void playLigaLiga(Context context)
  {
    playSound(R.raw.ligaliga2, context);
  }

  public void playRugido(Context context)
  {
    playSound(R.raw.rugido2, context);
  }

  private void playSound(int resource, Context context)
  {
    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT && AudioManager.RINGER_MODE_VIBRATE != audio.getRingerMode())
    {
      try
      {
        // Any failure, including a null player from create, is caught and printed, so the sound is
        // skipped.
        player = MediaPlayer.create(context, resource);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
          @Override
          public void onCompletion(MediaPlayer mp)
          {
            mp.release();
          }
        });
        player.start();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
}
