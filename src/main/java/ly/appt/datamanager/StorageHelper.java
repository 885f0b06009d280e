/*
 * Static file helpers for copying, deleting and unpacking, plus shared progress counters.
 * unpackZip, copyAssetsToDir and the asset file copy reset and advance totalNumOfFile and
 * processedNumOfFile, and getProgress turns them into a percentage. finishedCopying is a separate
 * flag that the caller sets. The asset helpers walk the AssetManager tree recursively and treat a
 * path with no listed children as a file. I/O failures are logged, printed or reported by
 * unpackZip's return value rather than passed to the public methods' callers.
 */
package ly.appt.datamanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class StorageHelper {
	private static final String TAG = "StorageHelper";
	private static final int BUFFER_SIZE = 16 * 1024; // in bytes, 16K
	/**
	 * Divisor for getProgress. unpackZip and copyAssetsToDir overwrite it with a real count before
	 * they advance processedNumOfFile.
	 */
	private static int totalNumOfFile = 123;
	private static int processedNumOfFile;
	private static boolean finishedCopying;

	/**
	 * The ratio is computed as a float and multiplied before truncation, e.g. 50 processed of 200
	 * gives 25.
	 */
	public static int getProgress() {
		return (int) ((processedNumOfFile / (float) totalNumOfFile) * 100);
	}

	public static void setFinishedCopying(boolean finished) {
		finishedCopying = finished;
	}

	public static boolean getFinishedCopying() {
		return finishedCopying;
	}

	/**
	 * Cached mount state, refreshed by updateExternalStorageState on each call to
	 * getAvailableStoragePath.
	 */
	private static boolean mExternalStorageAvailable = false;
	private static boolean mExternalStorageWriteable = false;

	private static void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	/**
	 * External storage is used only when it is mounted and writable. A read-only mount falls back
	 * to the internal files directory.
	 */
	public static File getAvailableStoragePath(Context context) {
		updateExternalStorageState();
		// get the dir for file storage
		File filesDir = null;
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			filesDir = new File(Environment.getExternalStorageDirectory(),
					"/Android/data");
		} else {
			filesDir = context.getFilesDir();
		}
		return filesDir;
	}

	/**
	 * dst is overwritten. Any exception is logged, and the copy can stop partway.
	 */
	public static void copyFile(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

		} catch (Exception e) {
			Log.e(TAG, "Exception in copyFile()", e);
		}
	}
	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. For a missing
	 * path, delete simply returns false.
	 */
	public static void deleteRecursive(File f) {
		if(f == null) return;
		if(f.isDirectory())
			if(f.listFiles() != null)
	        for (File child : f.listFiles()) {
	        	if(child != null)
	        	deleteRecursive(child);
	        }

	    f.delete();
		
	}

	/**
	 * A file is copied into dst under its own name. For a directory, each child is passed back in
	 * with the same dst, so files from nested folders all land directly in dst rather than in
	 * matching subfolders.
	 */
	public static void copyDir(File src, File dst) {
		if(src == null || dst == null) return;
		if(src.isFile()){
			File to = new File(dst.getAbsolutePath() + "/" + src.getName());
			copyFile(src, to);
		}else{
		if (dst!=null && !dst.exists()) {
			dst.mkdirs();
		}
		if(src!=null && src.listFiles() != null)
		for (File thisFile : src.listFiles()) {
			if(thisFile != null)
			if(dst != null)
			copyDir(thisFile, dst);
		}
		}
	}

	/**
	 * With skip set, an existing target counts as processed without being copied; otherwise it is
	 * replaced. The progress counter advances only when a file is skipped or copied successfully.
	 */
	private static void copyFileFromAssets(AssetManager assetManager,
			String fromAssetPath, String ToAbsolutePath, boolean skip) {
		File targetDir = new File(ToAbsolutePath);
		
		if(!targetDir.exists()){ targetDir.mkdirs();}

		File newFileName = new File(ToAbsolutePath + "/"
				+ new File(fromAssetPath).getName());
		try {
			if (newFileName.exists() && skip) {
				processedNumOfFile++;
				return;
			}
			if (newFileName.exists()) {
				newFileName.delete();
			}
			InputStream in = assetManager.open(fromAssetPath);
			OutputStream out = new FileOutputStream(newFileName);

			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			in.close();
			out.flush();
			out.close();
			processedNumOfFile++;
		} catch (Exception e) {
			Log.e(TAG, "Exception in copyFileFromAssets() of "
					+ newFileName.toString(), e);
		}
	}

	/**
	 * Opens the asset as a stream and extracts it into toUnzipDir. Exceptions thrown by unzip are
	 * logged here.
	 */
	private static void unzipAssets(AssetManager assetManager,
			String fromAssetPath, String toUnzipDir, boolean skip) {

		try {
			unzip(assetManager.open(fromAssetPath, AssetManager.ACCESS_STREAMING), new File(toUnzipDir));
		} catch (Exception e) {
			Log.e(TAG, "Exception in unzipAssets of "
					+ fromAssetPath.toString(), e);
		}
	}

	private static void unzip(InputStream is, File TargetDir) throws IOException {
		int BUFFER = 1024;
	    
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(is);
			String filename;
			ZipEntry ze;
			byte[] buffer = new byte[BUFFER];
			int count;

			while ((ze = zis.getNextEntry()) != null) {
				// Backslashes in entry names are mapped to the platform separator, so such entries
				// still form nested paths.
				filename = ze.getName().replace('\\', File.separatorChar);

				// Need to create directories if not exists, or it will throw an
				// Exception.
				File file = new File(TargetDir, filename);
				if (ze.isDirectory()) {
					file.mkdirs();
					continue;
				}

				// Open output stream
				BufferedOutputStream out = null;
				try {
					out = new BufferedOutputStream(new FileOutputStream(file));

					// Output
					while ((count = zis.read(buffer, 0, buffer.length)) > 0) {
						out.write(buffer, 0, count);
					}
					out.flush();
					Log.e(TAG, "Extracted " + filename);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}

				}
				zis.closeEntry();
			}
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * path must end with a separator because entry names are appended to it directly, e.g.
	 * ".../blazar/" plus "a/b.dat". Any IOException returns false so the caller can retry, and
	 * entries already written stay on disk.
	 */
	public static boolean unpackZip(String path, String zipname)
	{       
	     InputStream is;
	     ZipInputStream zis;
	     try 
	     {
	         String filename;
	         is = new FileInputStream(path + zipname);
	         zis = new ZipInputStream(new BufferedInputStream(is));          
	         ZipEntry ze;
	         byte[] buffer = new byte[1024];
	         int count;

	         // Opened only to count the entries, so the progress total matches the archive.
	         // Directory entries are counted too and are tallied below, so progress reaches 100
	         // once all entries are read.
	         ZipFile zipFile = new ZipFile(path+zipname);
	         totalNumOfFile = zipFile.size();
	         zipFile.close();
	         processedNumOfFile = 0;
	         while ((ze = zis.getNextEntry()) != null) 
	         {
	             filename = ze.getName();
	            
	             // Need to create directories if not exists, or it will throw an Exception...
	             processedNumOfFile++;
	             if (ze.isDirectory()) {
	                File fmd = new File(path + filename);
	                fmd.mkdirs();
	                continue;
	             }

	             FileOutputStream fout = new FileOutputStream(path + filename);

	             while ((count = zis.read(buffer)) != -1) 
	             {
	                 fout.write(buffer, 0, count);             
	             }

	             fout.close();               
	             zis.closeEntry();
	         }

	         zis.close();
	     }
	     catch(IOException e)
	     {
	         e.printStackTrace();
	         return false;
	     }

	    return true;
	}
	
	/**
	 * An empty listing from AssetManager.list is taken to mean a file. Each directory visited
	 * resets the progress counters to its own child count.
	 */
	public static void copyAssetsToDir(AssetManager assetManager,
			String fromAssetPath, String ToAbsolutePath, boolean skipExistFile) {
		try {
			String[] files = assetManager.list(fromAssetPath);
			boolean isDirectory = false;

			if (files.length == 0) {
				isDirectory = false;
			} else {
				isDirectory = true;
			}
			if (isDirectory) {
				totalNumOfFile = files.length;
				processedNumOfFile = 0;
				File fmd = new File(fromAssetPath);
				File targetDir = new File(ToAbsolutePath + "/" + fmd.getName()
						+ "/");
				if (!targetDir.exists()) {
					targetDir.mkdirs();
				} else if (skipExistFile) {
					// With skipping on, a directory whose target already holds as many entries as
					// the asset directory (e.g. 3 and 3) is left untouched.
					if (targetDir.listFiles().length == files.length) {
						return;
					}
				}
				for (String file : files)
					copyAssetsToDir(assetManager,
							fromAssetPath + "/" + file, targetDir.toString(), skipExistFile);
			} else {
				copyFileFromAssets(assetManager, fromAssetPath, ToAbsolutePath,
						skipExistFile);
			}
		} catch (IOException e) {
			Log.e(TAG, "I/O Exception", e);
		}
	}

	/**
	 * Works like copyAssetsToDir, except that each leaf asset is extracted as a zip into the
	 * target instead of copied. With skipping on, any existing target directory is skipped whole,
	 * without comparing counts.
	 */
	public static void unzipAssetsToDir(AssetManager assetManager,
			String fromAssetPath, String ToAbsolutePath, boolean skipExistFile) {
		try {
			String[] files = assetManager.list(fromAssetPath);
			boolean isDirectory = false;

			if (files.length == 0) {
				isDirectory = false;
			} else {
				isDirectory = true;
			}
			if (isDirectory) {

				File fmd = new File(fromAssetPath);
				File targetDir = new File(ToAbsolutePath + "/" + fmd.getName()
						+ "/");
				if (!targetDir.exists()) {
					targetDir.mkdirs();
				} else if (skipExistFile) {
					return;
				}
				for (String file : files)
					unzipAssetsToDir(assetManager,
							fromAssetPath + "/" + file, targetDir.toString(),
							skipExistFile);
			} else {
				unzipAssets(assetManager, fromAssetPath, ToAbsolutePath,
						skipExistFile);
			}
		} catch (IOException e) {
			Log.e(TAG, "I/O Exception", e);
		}
	}

	/**
	 * These overloads default to overwriting existing files.
	 */
	public static void copyAssetsToDir(AssetManager assetManager,
			String fromAssetPath, String ToAbsolutePath) {
		copyAssetsToDir(assetManager, fromAssetPath, ToAbsolutePath, false);
	}

	public static void copyFileFromAssets(AssetManager assetManager,
			String fromAssetPath, String ToAbsolutePath) {
		copyFileFromAssets(assetManager, fromAssetPath, ToAbsolutePath, false);
	}

}
