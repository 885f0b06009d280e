/*
 * Lays out the app's storage folders and moves one working-image folder to and from timestamped
 * image folders. initialize must run first: it fills the two static root paths that every getter
 * builds on, unpacks the bundled asset zip once per app version, and creates the images and
 * working folders. Editing happens in the working folder. loadWorkingImage fills it from a saved
 * image folder, and saveWorkingImage copies it out to a new folder under images and then empties
 * it. The file work itself is done by StorageHelper.
 */
package ly.appt.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import ly.appt.ALAppController;

public class DataManager {
		
	/**
	 * Both roots stay null until initialize runs, so getters called earlier yield paths that begin
	 * with "null".
	 */
	public static String mainStoragePath;
	public static String internalStoragePath;
	
	
	
	
	/**
	 * Ends with a slash because unpackZip joins this path to file names without adding a
	 * separator.
	 */
	public static String getBlazarPath(){
		return getInternalStoragePath() + "/blazar/";
	}
	public static String getMainStoragePath(){
		return mainStoragePath;
	}
	public static String getInternalStoragePath(){
		return internalStoragePath;
	}
	
	public static String getImagesPath(){
		return getMainStoragePath()+ "/images";			
		
	}
	public static String getExportPath(){
		return getMainStoragePath()+ "/"+ ALAppController.getAppName();	
	}
	public static String getWorkingImagePath() {
		return getMainStoragePath() + "/workingImage";
	}
/**
 * Pads a value from 0 to 99 to two digits, e.g. 7 gives "07", so the ending is always exactly two
 * characters.
 */
private static String getRandomFileEnding() {
		
		return  String.format("%02d", (new Random()).nextInt(100));
	}			
	
	/**
	 * The folder passed in is deleted, and the copy goes to a sibling path whose last two
	 * characters are a fresh random ending. The returned path, not the argument, therefore names
	 * the saved folder. The working folder is then emptied by deleting it and making it again.
	 */
	public static String saveWorkingImage(File file){
		File workingDir = new File(getWorkingImagePath()); 
		String pathWorking = file.getPath();
		// replaces the last two characters of the path with a new random ending
		String pathImage = pathWorking.substring(0, pathWorking.length()-2) +getRandomFileEnding();
		
		//copies the working folder to the new image folder
		StorageHelper.deleteRecursive(file); //if there's already something there, delete it 
		Log.d("debug", "copying " + workingDir + " to " + file);
		StorageHelper.copyDir(workingDir, new File(pathImage));
		StorageHelper.deleteRecursive(workingDir); // delete the old folder
		workingDir.mkdirs(); //remake that folder
		
		return pathImage;
	}
	public static void loadWorkingImage(String path){
		File workingDir = new File(getWorkingImagePath());
		Log.d("debug", "copying " + path + " to " + workingDir);
		
		// Clearing first keeps files from the previously loaded image out of the working folder.
		StorageHelper.deleteRecursive(workingDir); //remove anything previously there
		workingDir.mkdirs();
		File imageFile = new File(path); 
		StorageHelper.copyDir(imageFile, workingDir);
		
	}
	/**
	 * Unlike saveWorkingImage, this leaves the working folder's contents in place.
	 */
	public static void saveWorkingFeaturePoints(File path){
		File workingDir = new File(getWorkingImagePath()); 
		Log.d("debug", "copying " + workingDir + " to " + path);
		StorageHelper.deleteRecursive(path);
		path.mkdirs();  
		StorageHelper.copyDir(workingDir, path);
	} 															
	public static String saveWorkingImage(){			
		// The pattern yyyy-MM-dd_HH-mm-ss_NN makes name order match creation time, which
		// getAllImageDirs relies on.
		File file = new File(getImagesPath() +"/" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date())+"_" + getRandomFileEnding());
		file.mkdirs();

		return saveWorkingImage(file);
	}
	public static File[] getAllImageDirs(){
		try{
			File[] listOfDirs = new File(getImagesPath()).listFiles();
			
			// Reverse name order puts the newest timestamped folders first. If the folder cannot
			// be listed, listFiles gives null, sort throws, and the method returns null.
			Arrays.sort(listOfDirs, Collections.reverseOrder());
			return listOfDirs;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static void initialize(Context context){
		// The external or internal root from StorageHelper, plus the package name as a subfolder.
		mainStoragePath = StorageHelper.getAvailableStoragePath(context)+"/"+context.getPackageName();	
		internalStoragePath = context.getFilesDir().toString();
		
		
		// The key is the app name plus the version name, so each new version reads an unset flag
		// and unpacks the assets again. If the package lookup fails, the fixed key "UPDATE" is
		// used instead.
		String uPKey = "UPDATE";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			uPKey = pInfo.versionName;
			uPKey = ALAppController.getAppName()+uPKey;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		

		Log.d(uPKey, "preference key for update");
		
		SharedPreferences sharedPref = ALAppController.getSharedPreference();
		boolean wasUpdated = sharedPref.getBoolean(uPKey, false);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The flag is set to what unpackZip returns, so a failed unpack is tried again on the next
		// start.
		if (!wasUpdated) {
						
			String blazarDir = getBlazarPath();
			
		
				StorageHelper.deleteRecursive( new File(blazarDir));
				Log.e(uPKey, "deleted dirs");
				// The zip is copied out of the assets first because unpackZip reads from a file
				// path. The delete before it clears files left by a previous version.
				StorageHelper.copyFileFromAssets(context.getAssets(), "assets.zip", blazarDir);
				boolean unpacked = StorageHelper.unpackZip(blazarDir,"assets.zip");
			
									
			editor.putBoolean(uPKey, unpacked);
			editor.commit();	
	    }
		// Set whether or not this start unpacked anything, so getFinishedCopying turns true either
		// way.
		StorageHelper.setFinishedCopying(true);
		mkdirsForUserData();
	}
	
	/**
	 * Only folders that are missing get created, so calling this again changes nothing.
	 */
	public static void mkdirsForUserData(){
		File imagesPath = new File(getImagesPath());
		if(!imagesPath.exists()){
			imagesPath.mkdirs();
		}
		File workingImagePath = new File(getWorkingImagePath());
		if(!workingImagePath.exists())
			workingImagePath.mkdirs();
	}
}
