/*
 * Maps a numeric sound index to a raw audio resource and plays it through SoundEffects.playSound
 * with the application context. Indices with no mapping play nothing.
 */
package ly.appt.sunface;

import android.content.Context;

import ly.appt.ZaldatixApplication;
import ly.appt.R;
import ly.appt.SoundEffects;

public class SunfaceSoundEffects extends SoundEffects {

    /**
     * The context argument is not stored; makeSound is static and uses the application context.
     */
    public SunfaceSoundEffects(Context context) {
    }

    public static void makeSound(int index, boolean isLooping) {

        // Index 46 is handled before the switch and returns, so it never reaches the res check.
        if(index == 46){
            SoundEffects.playSound(ZaldatixApplication.context(), R.raw.sneeze22050m, index, isLooping);
            return;
        }

        int res = 0;
        switch (index) {
            case 2:
                res = R.raw.geppu2;
                break;
            
            case 3:
                res = R.raw.o2sigh22050m;
                break;
            
            case 4:
                res = R.raw.yawnsm;
                break;
            
            case 5:
                res = R.raw.onara;
                break;
            
            case 6:
                res = R.raw.o2cough22050m;
                break;
            
            case 7:
                res = R.raw.o2clear_throat22050m;
                break;
            
            case 8:
                res = R.raw.efct_out22050m;
                break;
            
            case 9:
                res = R.raw.efct_in22050m;
                break;
            
            case 10:
                res = R.raw.efct_ufat22050m;
                break;

            case 11:
                res = R.raw.forehead22050m;
                break;

            default:
                break;
        }

        // res stays 0 for every index outside 2 to 11 other than 46, and then no sound is played.
        if (res != 0) {
            SoundEffects.playSound(ZaldatixApplication.context(), res, index, isLooping);
        }
    }
}
