/*
 * Saves the selected effect and five integer settings to a file with Java serialization, and loads
 * them back. The file is read in the exact order it was written. When the file is missing or can't
 * be parsed, a default record is built, written to disk and returned instead.
 */
package ly.appt.sunface;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.ALAppController;
import ly.appt.blazar.EffectFile;
import ly.appt.model.Effect;

class SunfaceEffectFile extends EffectFile {
    protected int sunfaceLevel, protectionLevel, skinTone, melanoma, carcinoma;

    SunfaceEffectFile(Effect inputEffect, int inputSunfaceLevel,
                      int inputProtectionLevel, int inputSkinTone,
                      int inputMelanoma, int inputCarcinoma) {
        super(inputEffect, true);
        sunfaceLevel = inputSunfaceLevel;
        protectionLevel = inputProtectionLevel;
        skinTone = inputSkinTone;
        melanoma = inputMelanoma;
        carcinoma = inputCarcinoma;
    }

    @Override
    public void writeFile(String filePath) {
        File file = new File(filePath);
        if(file.exists()) file.delete();
        ObjectOutputStream out = null;
        FileOutputStream fileOut = null;
        try {
            // fileOut is kept so that it can still be closed if the ObjectOutputStream constructor
            // throws after the file has been opened.
            out = new ObjectOutputStream(fileOut = new FileOutputStream(file));
            // The file holds the effect object first, then sunfaceLevel, protectionLevel,
            // skinTone, melanoma and carcinoma. read() depends on this order.
            out.writeObject(effect);
            out.writeInt(sunfaceLevel);
            out.writeInt(protectionLevel);
            out.writeInt(skinTone);
            out.writeInt(melanoma);
            out.writeInt(carcinoma);
            out.flush();
        } catch (Exception e) {
            Log.e("SunfaceEffectFile", "Could not record effect", e);
        } finally {
            try {
                // Closing the object stream also closes fileOut, so fileOut is closed directly
                // only when out was never created.
                if(out != null) out.close();
                else if(fileOut != null) fileOut.close();
            } catch (Exception e) {
                Log.e("SunfaceEffectFile", "Could not close ObjectInputStream", e);
            }
        }
    }

    private static SunfaceEffectFile createDefaultEffectFile(String filePath) {
        SunfaceEffectFile defaultFile = new SunfaceEffectFile(
                SunfaceEffectFactory.getEffects()[0], 2, ALAppController.ProtectionLevel.NO_SUN_PROTECTION.ordinal(),
                ALAppController.SkinTone.LIGHT.ordinal(), 0, 0 );
        defaultFile.writeFile(filePath);
        return defaultFile;
    }

    public static SunfaceEffectFile read(String filePath) {
        File file = new File(filePath);
        if(!file.exists()) {
            Log.i("SunfaceEffectFile", "Could not find an effect file. Setting defaults.");
            return SunfaceEffectFile.createDefaultEffectFile(filePath);
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            in = new ObjectInputStream(fileIn = new FileInputStream(file));
            // Java evaluates arguments left to right, so the five ints are read in the same order
            // that writeFile wrote them.
            return new SunfaceEffectFile((Effect) in.readObject(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt(), in.readInt());

        } catch (Exception e) {
            Log.e("SunfaceEffectFile", "Could not read effect file", e);
            // An unreadable file is replaced with the defaults, so the next read finds a valid
            // file.
            return createDefaultEffectFile(filePath);
        } finally {
            try {
                if(in != null) in.close();
                else if(fileIn != null) fileIn.close();
            } catch (Exception e) {
                Log.e("SunfaceEffectFile", "Could not close ObjectInputStream", e);
            }
        }
    }

}
