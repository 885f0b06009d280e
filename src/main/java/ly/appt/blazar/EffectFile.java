package ly.appt.blazar;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.sunface.SunfaceEffectFactory;
import ly.appt.model.Effect;

/**
 * Reads and write information about a face/Effect association to the file system.
 * @see Effect
 */
public class EffectFile {
	/**
	 * Falls back to the last Effect when fewer than three are available.
	 */
	private static final int defaultEffectIndex = 2; //Index of the Effect selected by default
	
	public Effect effect;
	protected boolean isMale;
	
	public EffectFile(Effect effect, boolean isMale) {
		this.effect = effect;
		this.isMale = isMale;
	}
	
	/**
	 * @return The Effect descriptor associated to the face file
	 */
	public Effect getEffect () {
		return effect;
	}
	
	/**
	 * @return true if face is male, false if face is female
	 */
	public boolean isMale () {
		return isMale;
	}
	
	/**
	 * Writes the face and Effect to an output file.
	 * 
	 * @param filename Path to the file
	 */
	public void writeFile (String filename) {
		File f = new File(filename);
		// Any existing file is removed first. A failed write below is only logged, so the file may
		// end up missing or partial.
		if (f.exists()) {
			f.delete();
		}
		
		ObjectOutputStream objOut = null;
		FileOutputStream out = null;
		
		try {
			out = new FileOutputStream(f);
			objOut = new ObjectOutputStream(out);
			// The Effect must be serializable. The write order (object, then boolean) must match
			// the read order in read().
			objOut.writeObject(effect);
			objOut.writeBoolean(isMale);
			objOut.flush();
		} catch(Exception exception) {
			Log.e("EffectFile", "Could not record effect", exception);
		} finally {
			if (objOut != null) {
				try {
					objOut.close();
				} catch (Exception exception) {
					Log.e("EffectFile", "Could not close ObjectInputStream", exception);
				}
			} else if (out != null) {
				try {
					out.close();
				} catch (Exception exception) {
					Log.e("EffectFile", "Could not close FileOutputStream", exception);
				}
			}
		}
	}
	
	private static EffectFile createDefaultEffectFile (String filename) {
		// Needs at least one Effect. The default is always male, and it is written to disk
		// straight away.
		Effect[] defaultEffects = SunfaceEffectFactory.getEffects();
		
		int effectIndex;
		if (defaultEffects.length <= defaultEffectIndex) {
			//Not enough Effects for the default index: use the last one
			
			effectIndex = defaultEffects.length - 1;
		} else {
			effectIndex = defaultEffectIndex;
		}
		
		EffectFile effectFile = new EffectFile(defaultEffects[effectIndex], true);
		effectFile.writeFile(filename);
		return effectFile;
	}
	
	/**
	 * Reads a face and Effect from an input file and creates an EffectFile instance,
	 * or creates a default EffectFile instance if input file does not exist
	 * 
	 * @param filename Path to a face/Effect file, or to a new file to be created
	 * @return An EffectFile instance associating a face to an Effect descriptor
	 */
	public static EffectFile read (String filename) {
		EffectFile result;
		File file = new File(filename);
		if (!file.exists()) {
			Log.i("EffectFile", "Could not find an effect file. Setting defaults from Wolfify V1");
			return createDefaultEffectFile(filename);
		}
		
		ObjectInputStream objIn = null;
		FileInputStream fileStream = null;
		
		try {
			fileStream = new FileInputStream(file);
			objIn = new ObjectInputStream(fileStream);
			
			Effect effect = (Effect)objIn.readObject();
			boolean isMale = objIn.readBoolean();
			
			result = new EffectFile(effect, isMale);
		} catch (Exception exception) {
			Log.e("EffectFile", "Could not read effect file", exception);
			result = createDefaultEffectFile(filename);
		} finally {
			if (objIn != null) {
				try {
					objIn.close();
				} catch (Exception exception) {
					Log.e("EffectFile", "Could not close ObjectInputStream", exception);
				}
			} else if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception exception) {
					Log.e("EffectFile", "Could not close FileInputStream", exception);
				}
			}
		}
		
		return result;
	}
}
