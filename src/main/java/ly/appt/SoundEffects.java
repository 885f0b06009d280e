/*
 * Plays raw resources through a shared, fixed table of MediaPlayer slots, one sound per slot. It
 * also builds a SoundEffects subclass whose class name comes from a string resource, using
 * reflection.
 */
package ly.appt;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Implements sounds effects
 */
public class SoundEffects {
  public static final int NUM_PLAYER = 200;
  /**
   * Callers' slot indices must lie from 0 to 199; a stopped player stays in its slot until it is
   * replaced.
   */
  static MediaPlayer[] mediaPlayer = new MediaPlayer[NUM_PLAYER];
  public static void playSound(Context ctx, int resid, int player, boolean loop) {
    Uri uri = Uri.parse("android.resource://"+ctx.getPackageName()+"/"+resid);
    // Replaying a slot releases that slot's previous player first.
    if(mediaPlayer[player] != null) {
      mediaPlayer[player].release();
      mediaPlayer[player] = null;
    }
    mediaPlayer[player] = new MediaPlayer();
    if(mediaPlayer[player] == null) {
      return;
    }
    mediaPlayer[player].setLooping(loop); // looping sound
    // prepare runs synchronously; on any caught failure the error is printed and the player is
    // stopped but left in its slot.
    try {
      mediaPlayer[player].setDataSource(ctx, uri);
      mediaPlayer[player].prepare();
      mediaPlayer[player].start();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      mediaPlayer[player].stop();
    } catch (SecurityException e) {
      e.printStackTrace();
      mediaPlayer[player].stop();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      mediaPlayer[player].stop();
    } catch (IOException e) {
      e.printStackTrace();
      mediaPlayer[player].stop();
    }
  }

  public static void stopSound() {
    for (int player=0; player<NUM_PLAYER;player++) {
      stopSound(player);
    }
  }

  public static void stopSound(int player) {
    if (mediaPlayer[player] != null) {
      try {
        mediaPlayer[player].stop();
      } catch (Exception ex) {
      }
    }
  }

    public SoundEffects() {

    }

    /* non-static methods to be overridden for variants */

    public void playLaunchSound() {
    }

    public void stopLaunchSound() {
    }

    private static Class<?> getImplementation(Context context) throws Exception {
        String classname = context.getResources().getString(R.string.soundeffect_implementation);
        return Class.forName(classname);
    }

    /**
     * The named class needs a public constructor taking a Context; reflection failures propagate
     * to the caller.
     */
    static public SoundEffects create(Context context) throws Exception {
        return (SoundEffects) getImplementation(context).getConstructor(Context.class).newInstance(context);
    }



}
