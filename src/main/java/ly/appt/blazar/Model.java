/*
 * Holds the state and per-frame control for a face-effect screen built on a native GL library: it
 * prepares face files and meshes, drives the native renderer each frame, and turns one-shot
 * request flags into snapshot, gallery and video exports. Callers such as takeSnapshot, saveVideo
 * and saveImageToGallery only show a progress dialog and set a flag. The next render call (which
 * receives the GL10 context) sees the flag, does the read-back or video encode, clears it, and
 * posts dialog dismissal and toasts back through the shared static handler. The first render picks
 * between rebuilding a saved face (setUpRenderer, when isSetUp is false) and initializing a new
 * one (initRenderer, when shouldResetEvent is true). Many methods are empty hooks that subclasses
 * override with effect-specific UI and behavior.
 */
package ly.appt.blazar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldatix.glJni.Constants;
import com.zaldatix.glJni.GL2JNILib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.R;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.model.FreeEffectException;
import ly.appt.newphoto.NewPhotoActivity;
import ly.appt.newphoto.ProductInterstitialFragment;

@SuppressWarnings("serial")
public abstract class Model {
	protected static final String TAG = "BlazarModel";
	protected Context mContext = null;

	protected boolean doFilesExist = false;
	/**
	 * Starts true, so the first render takes the shouldResetEvent path (new face) unless isSetUp
	 * is cleared to rebuild an existing face through setUpRenderer.
	 */
	protected boolean isSetUp = true;
	/**
	 * While true, the next render runs initRenderer and the writeFiles hook once; setLoaded clears
	 * it so a loaded face skips that path.
	 */
	protected boolean shouldResetEvent = true;
	public boolean shouldStartFullmoon = false;
	
	protected boolean mInitSnapshot = false;
	/**
	 * mTakeSnapshot is the request that render consumes. mTakeSnapshotForShare selects the
	 * watermarked read-back and is cleared inside exportSnapshot. mHasTakenSnapshot turns true
	 * only after render has exported the image.
	 */
	protected boolean mTakeSnapshot = false;
	protected boolean mTakeSnapshotForShare = false;
	protected boolean mHasTakenSnapshot = false;
	
	public boolean shouldLaunchShareMenu = false;
	/**
	 * Frame counter kept modulo 100 while set up. A pending share launch fires only when it
	 * exceeds 30, so the launch comes anywhere from at once to 31 frames after the request.
	 */
	int renderCount = 0;
	
	protected static final int SNAPSHOT_DELAY = 2000;
	protected static final float SNAPSHOT_POINT_X = 0.0f;
	protected static final float SNAPSHOT_POINT_Y = 0.0f;
	
	/**
	 * mSaveVideo is the request flag that render consumes. isSavingVideo stays true from the start
	 * of exportVideo until the posted gallery export has run.
	 */
	protected boolean mSaveVideo = false;
	public boolean isSavingVideo = false;
	
	protected boolean isMale = true;
	protected boolean isLoadingFace = false;
	public boolean didEdit = false;
	public boolean shouldExitEditMode = false;
	
	/**
	 * Request flag consumed by render, which then registers the JPEG currently named by
	 * currentJpegName with the media store.
	 */
	boolean mSaveImageToGallery = false;
	
	/**
	 * Serializable holder with ten int slots; initializeCreate sets every slot to -1.
	 */
	public static class CrossEffects implements Serializable {
		public int[] crossEffects = new int[10];
	};
	
	protected CrossEffects mCrossEffects = new CrossEffects();
	
	public boolean isShowingProductInterstitial = false;
	protected ProductInterstitialFragment productInterstitialFragment;
	protected Effect purchasingEffect;
	/**
	 * Records that prepareEditMode hid the mix list, so exitEditMode can show it again; cleared
	 * when restored.
	 */
	boolean wasShowingMixTab = false;
	
	public boolean shouldUpdateFace = true;
	
	protected Engine engine;
	/**
	 * Video timing in milliseconds. setCurrentVideoParameters resets length and video delay to
	 * 6000 and 2000 before each export. The audio delay is converted to seconds for ffmpeg's
	 * -itsoffset, so 2000 becomes 2.0.
	 */
	protected int currentVideoAction = 0;
	protected int currentVideoLength = 6000;
	protected int currentVideoDelay = 2000;
	protected int currentAudioDelay = 2000;
	/**
	 * Set by exportSnapshot to a timestamped file name. saveImageToGallery refuses to run while it
	 * is null, so a snapshot must be exported first.
	 */
	public String currentJpegName = null;
	public String currentVideoName = null;
	
	protected Effect effect;
	
	public ProgressDialog progressDialog = null;
	
	protected String imageDirPath;
	
	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first touches
	 * Model; every dialog, toast and view change posted below runs on that thread.
	 */
	private static final Handler handler = new Handler();

	/**
	 * Builds the Engine from the shared data path before resetCrossEffects, because that reset
	 * already calls into the engine's native library.
	 */
	protected Model(Context context, String imageDirPath) {
		mContext = context;
		this.imageDirPath = imageDirPath;
		
		engine = new Engine(DataManager.getBlazarPath());
		
		resetCrossEffects();
	}

	/**
	 * Brings the native library to a base state (device parameter 0, current face 1) and marks
	 * every cross-effect slot -1. It also zeroes the frame counter, so a pending share launch
	 * waits its 31 frames again.
	 */
	protected void initializeCreate(Bitmap faceBitmap) {
		GL2JNILib g = engine.getGl2jniLib();
		g.initJNI();
		g.setDeviceParam(0);
		g.initACP();
		g.setCurrFace(1);

		for (int i = 0; i < mCrossEffects.crossEffects.length; i++) {
			mCrossEffects.crossEffects[i] = -1;
		}
		
		renderCount = 0;
	}

	public String getJPGName() {
		return mContext.getResources().getString(R.string.snapshot_image_name);
	}
	
	public String getVideoName() {
		return mContext.getResources().getString(R.string.video_name);
	}

	public boolean hasTakenSnapshot() {
		return mHasTakenSnapshot;
	}

	/**
	 * Starts a new thread only to post to the shared handler, so the dialog is built on the
	 * handler's looper. Any earlier dialog is dismissed first, so the field refers to just one.
	 * The dialog is made non-cancellable.
	 */
	public void showProgressDialog(final String msg) {
		new Thread() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						progressDialog = ProgressDialog.show(mContext, "", msg, true, true);
				        progressDialog.setCancelable(false);
						progressDialog.show();
						
					}
				});
			}
		}.start();
	}
	
	/**
	 * Any exception from dismiss, such as one from a window already gone, is printed and
	 * swallowed. The field is cleared, so repeated calls do nothing.
	 */
	public void dismissProgressDialog() {
		try {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only raises the request flag; the next render registers the exported JPEG, then posts the
	 * toast and the dialog dismissal.
	 */
	public void saveImageToGallery() {
		//We do not need to call exportSnapshot when we choose "Save to Camera Roll"
		showProgressDialog(ZaldatixApplication.context().getString(R.string.saving_image_to_gallery));
		mSaveImageToGallery = true;
	}

	public void takeSnapshot() {
		showProgressDialog(ZaldatixApplication.context().getResources().getString(R.string.please_wait));
		// Resetting mHasTakenSnapshot makes hasTakenSnapshot report false until the next render
		// has written the image.
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = false;
		mTakeSnapshot = true;
	}
	
	/**
	 * Same as takeSnapshot, but the capture goes through getPixels, which adds the watermark.
	 */
	public void takeSnapshotForShare() {
		showProgressDialog(ZaldatixApplication.context().getResources().getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = true;
		mTakeSnapshot = true;
	}

	/**
	 * Sounds and native events are stopped before the flag is set, so nothing still playing
	 * overlaps the export the next render starts.
	 */
	public void saveVideo() {
		//We do not need to call exportVideo here; the render loop picks up mSaveVideo
		SoundEffects.stopSound();
		engine.getGl2jniLib().stopAllEvents();
		showProgressDialog(ZaldatixApplication.context().getString(R.string.saving_video_to_gallery));
		mSaveVideo = true;
	}
	
	/**
	 * Restores effect and gender from the "effect" file in imageDirPath, the same file saveEffect
	 * writes.
	 */
	protected void readEffectFile() {
		EffectFile ef = EffectFile.read(imageDirPath + "/effect");
		effect = ef.effect;
		isMale = ef.isMale;
	}
	
	/**
	 * Stores the effect together with the current isMale value, so isMale must already hold the
	 * wanted gender.
	 */
	protected void saveEffect(Effect effect) {
		this.effect = effect;
		EffectFile ef = new EffectFile(effect, isMale);
		ef.writeFile(imageDirPath + "/effect");
	}
	
	/**
	 * Besides saving, it cancels any pending snapshot request and marks none as taken, so
	 * hasTakenSnapshot stays false until a new export.
	 */
	public void setEffect(Effect effect) {
		saveEffect(effect);
		mInitSnapshot = true;
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}
	
	/**
	 * Same flag reset as setEffect, without rewriting the effect file.
	 */
	public void setEffectNoSave() {
		mInitSnapshot = true;
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}
	
	public Effect getEffect() {
		return effect;
	}
	
	public boolean isMale() {
		return isMale;
	}
	
	public Engine getEngine() {
		return engine;
	}

	public void resetSnapshot() {
		mInitSnapshot = true;
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	/**
	 * Returns early on a null bitmap. The coordinates file is written first because its path is
	 * one of faceInitializeRaw's inputs; the conversion is given the bitmap height. A 0 result is
	 * only logged, and makeFatReq runs either way.
	 */
	public void writeFiles(Bitmap faceBitmap, FaceVectors faceVectors) {
		if(faceBitmap == null)
			return;

		FaceVectorsFile fc = FaceVectorsFile.CreateFromFaceVectors(faceVectors, faceBitmap.getHeight());
		fc.writeFile(imageDirPath + "/FaceCoordinates.txt");


		// One int per pixel in row-major order with stride equal to the width; for example,
		// 640x480 gives 307200 entries.
		int size = faceBitmap.getWidth() * faceBitmap.getHeight();
		int pixels[] = new int[size];

		faceBitmap.getPixels(pixels, 0, faceBitmap.getWidth(), 0, 0,
				faceBitmap.getWidth(), faceBitmap.getHeight());

		GL2JNILib gl2jniLib = engine.getGl2jniLib();
		int ret = gl2jniLib.faceInitializeRaw(engine.getFace_meshpath(),
				engine.getFatb_mesh_path(), engine.getMrph_mesh_path(), engine.getMrph_point_path(),
				engine.getTeeth_texture_path(),
				imageDirPath + "/fatb.png", imageDirPath + "/fats.png",
				imageDirPath + "/Ufat.png", imageDirPath + "/wig2.png",
				imageDirPath + "/face.png", engine.getTeeth2_texture_path(), imageDirPath + "/FaceCoordinates.txt",
				pixels, faceBitmap.getWidth(), faceBitmap.getHeight());

		if (ret == 0) {
			Log.e(TAG,"Error in Creating Face");
		}

		gl2jniLib.makeFatReq();
	}

	final static String FACE_NAME = "/face";
	final static String FATB_NAME = "/fatb";
	final static String FATS_NAME = "/fats";
	final static String UFAT_NAME = "/Ufat";
	final static String WIG2_NAME = "/wig2";
	
	/**
	 * Has the native library save the feature points to FaceCoordinates.txt, the same path
	 * setUpRenderer reads when it rebuilds a saved face.
	 */
	public void saveFeaturePoints() {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();
		gl2jniLib.saveFeaturePoints(imageDirPath + "/FaceCoordinates.txt");
	}

	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Subclass hook returning the audio file that exportVideo passes to ffmpeg as its first input;
	 * the base returns an empty string.
	 */
	protected String getVideoSoundPath(int videoAction) {
		return "";
	}
	
	/**
	 * Sets the viewport and runs the native init sequence, then reapplies the current effect
	 * through setEffect, which also rewrites the effect file and resets the snapshot flags. In
	 * wolf generation mode the effect's mode for the current gender is pushed to native code, so
	 * effect must be set before the first render.
	 */
	public void initRenderer (int width, int height) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();		
		screenWidth = width;
		screenHeight = height;
		gl2jniLib.setViewport(width, height);
		gl2jniLib.initJNI();
		gl2jniLib.loadmodify(engine.getFaceModifyPath(), 0);
		gl2jniLib.setDeviceParam(0);
		gl2jniLib.initACP();
		gl2jniLib.setCurrFace(1);		
		gl2jniLib.initAnimate(1);
		setEffect(effect);
		
		if(ALAppController.getGenMode() == Constants.WOLFIFY) {
			gl2jniLib.setWolfMode(effect.getEffectMode(isMale));
		}
	}
	
	/**
	 * Runs the same native init sequence as initRenderer, but rebuilds a saved face from files in
	 * imageDirPath instead of pixel data, and does not call setEffect.
	 */
	public void setUpRenderer(int width, int height) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();		
		screenWidth = width;
		screenHeight = height;
		gl2jniLib.setViewport(width, height);
		gl2jniLib.initJNI();
		gl2jniLib.loadmodify(engine.getFaceModifyPath(), 0);
		gl2jniLib.setDeviceParam(0);
		gl2jniLib.initACP();
		gl2jniLib.setCurrFace(1);		
		gl2jniLib.initAnimate(1);
		// Only face.png is checked. When it is missing, all five face textures load as .tga, so
		// the saved set must share one format.
		String extension = ".png";
		File f = new File(imageDirPath + "/face.png");
		if (!f.exists()) {
			extension = ".tga";
		}
		int ret = gl2jniLib.faceInitialize(engine.getFace_meshpath(),
				engine.getFatb_mesh_path(), engine.getMrph_mesh_path(), engine.getMrph_point_path(),
				engine.getTeeth_texture_path(),
				imageDirPath + "/fatb" + extension, imageDirPath + "/fats" + extension,
				imageDirPath + "/Ufat" + extension, imageDirPath + "/wig2" + extension,
				imageDirPath + "/face" + extension, engine.getTeeth2_texture_path(), imageDirPath + "/FaceCoordinates.txt");
		if (ret == 0) {
			Log.e(TAG,"Error in initializing existing face");
		}
		
		// As in initRenderer, effect must be non-null.
		if(ALAppController.getGenMode() == Constants.WOLFIFY) {
			gl2jniLib.setWolfMode(effect.getEffectMode(isMale));
		}
	}
	
	/**
	 * Called once per frame. Each setup branch runs once per reset and sets shouldDoAction. The
	 * face is drawn before any export, so the read-back captures the current frame.
	 */
	public void render(final Context context, GL10 gl, int width, int height) {
		
		handleRevealActions();
		
		if (!isSetUp) {
			isSetUp = true;
			shouldResetEvent = false;
			setUpRenderer(width, height);
			shouldDoAction = true;
		} else if (shouldResetEvent) {
			shouldResetEvent = false;
			isSetUp = true;
			initRenderer(width, height);
			writeFiles();
			shouldDoAction = true;
			
			// Re-enables touches on the activity window, on the handler's thread, once the new
			// face is initialized.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					((NewPhotoActivity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			});
		}
		
		GL2JNILib g = engine.getGl2jniLib();
		g.faceDraw(width, height);
		
		if (isSetUp) {
			
			// Snapshot and video sizes come from the full display width and the activity's effect
			// view height, not from the width and height passed to render.
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			int snapshotWidth = metrics.widthPixels;
			int snapshotHeight = ((NewPhotoActivity) mContext).getEffectViewHeight();
			
			// A snapshot takes priority: when both are requested in one frame, the video save
			// waits for a later frame.
			if (mTakeSnapshot) {
				exportSnapshot(gl, snapshotWidth, snapshotHeight);
				mTakeSnapshot = false;
				mHasTakenSnapshot = true;
				
				//The exportSnapshot function copies the GPU framebuffer into CPU memory (main memory).
				//We are done with the framebuffer. So we can dismiss the progress dialog, on the
				//handler after the posted dialog-show task, and let the app respond to the touches
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						((NewPhotoActivity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					}
				});
			} else if (mSaveVideo) {
				// Cleared before the export begins, so it starts only once.
				mSaveVideo = false;
				isSavingVideo = true;
				exportVideo(snapshotWidth, snapshotHeight);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mContext, R.string.video_saved, Toast.LENGTH_LONG).show();
					}
				});
			}
			
			// Checked apart from the snapshot/video chain, so it can run in the same frame as a
			// snapshot; it then registers the file exportSnapshot has just named.
			if(mSaveImageToGallery) {
				mSaveImageToGallery = false;
				saveImageToGallery(gl, width, height);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mContext, R.string.image_saved, Toast.LENGTH_LONG).show();
						dismissProgressDialog();
					}
				});
			}
			// Both this flag and the fragment's copy are cleared before shareButtonClick runs, so
			// the menu opens once per request.
			if (shouldLaunchShareMenu && renderCount > 30) {
				shouldLaunchShareMenu = false;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						((NewPhotoActivity) mContext).mEffectsFragment.shouldLaunchShareMenu = false;
						((NewPhotoActivity) mContext).mEffectsFragment.shareButtonClick();
					}
				});
			}
			renderCount++;
			// Wrapping at 100 makes the > 30 test repeat: counts 31 to 99 pass, 0 to 30 wait.
			renderCount %= 100;
		}
		
		handlePostRenderingActions();
	}
	
	/**
	 * Output is always 512 pixels wide, with the height scaled to keep the given aspect ratio and
	 * forced even because yuv420p halves chroma in both directions. For example, width 1080 and
	 * height 1500 give 512/1080*1500 = 711.1, cast to 711, then 710.
	 */
	void exportVideo(final int width, final int height) {
		
		String name = null;
		final int videoHeight;
		int videoWidth = 512;
		videoHeight = (int)((float) videoWidth / width * height);
		int evenVideoHeight = videoHeight;
		if (videoHeight % 2 != 0) {
			evenVideoHeight = videoHeight - 1;
		}
		
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		name = s.format(new Date()) + ".mp4";
		currentVideoName = name;
		final String export_path = DataManager.getExportPath();
		final String output_path = export_path + "/" + name;
		final File of = new File(export_path);
		of.mkdirs();
		final int fpsRate = 20;
		setCurrentVideoParameters(currentVideoAction);
		String audio_path = getVideoSoundPath(currentVideoAction);
		float audioDelay = currentAudioDelay / 1000.0f;
		// Arguments are separated by newlines, one per line, in the form ffmpegPipe takes. The
		// audio input comes first, shifted by -itsoffset. Raw RGBA frames then arrive on stdin
		// ("-") at 20 fps, are flipped vertically because GL read-back starts at the bottom row,
		// and are encoded to yuv420p with AAC audio.
		String cmd = new String("ffmpeg\n");
		cmd += "-y\n";
		cmd += "-itsoffset\n" + audioDelay + "\n";
		cmd += "-i\n" + audio_path + "\n";
		cmd += "-r\n" + fpsRate + "\n";
		cmd += "-f\n" + "rawvideo\n";
		cmd += "-pix_fmt\n" + "rgba\n";
		cmd += "-s\n" + videoWidth + "x" + evenVideoHeight + "\n";
		cmd += "-i\n" + "-\n";
		cmd += "-preset\n" + "ultrafast\n";
		cmd += "-vf\n" + "vflip\n";
		cmd += "-pix_fmt\n" + "yuv420p\n";
		cmd += "-c:a\n" + "aac\n" + "-strict\n" + "experimental\n";
		cmd += "-async\n" + "1\n";
		cmd += output_path;
		GL2JNILib g = engine.getGl2jniLib();
		// The native side produces the frames from the action, length and delay (milliseconds) set
		// above. Gallery registration and dialog dismissal are posted only after this call
		// returns.
		g.ffmpegPipe(cmd, videoWidth, evenVideoHeight, currentVideoAction, currentVideoLength, currentVideoDelay, fpsRate);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				exportToGallery(output_path);
				
				//We want to dismiss the progress dialog after this point
				dismissProgressDialog();
				isSavingVideo = false;
			}
		});
	}
	
	/**
	 * Reads the real duration from the encoded file, keeping 6000 ms when the file cannot be
	 * opened or has no duration metadata. It then inserts a MediaStore video row that points at
	 * the file path and asks the media scanner to scan that path. With no application context it
	 * shows a failure toast and returns null.
	 */
	private Uri exportToGallery(String path) {
		//We want to return null if context is null.
		Context context = ZaldatixApplication.context();
		if(context == null) {
			Toast.makeText(mContext, "Failed to export video.", Toast.LENGTH_LONG).show();
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		File videoFile = new File(path);
		long duration = 6000;
		if(retriever != null) {
			try (FileInputStream inputStream = new FileInputStream(videoFile.getAbsolutePath())) {
				retriever.setDataSource(inputStream.getFD());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if(durationString != null) {
				duration = Long.parseLong(durationString);
			}
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATA, path);
		values.put(MediaStore.Video.Media.SIZE, videoFile.length());
		values.put(MediaStore.Video.Media.DURATION, duration);
		values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
		
		Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		context.sendBroadcast(new Intent(
		        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
		        Uri.parse("file://" + path)));
		return uri;
	}
	
	/**
	 * Hook keyed by effect. The base resets length and delay to 6000 and 2000 ms on every export,
	 * overwriting earlier changes to those fields.
	 */
	protected void setCurrentVideoParameters(int effect) {
		currentVideoLength = 6000;
		currentVideoDelay = 2000;
		
	}

	/**
	 * Set true by render after either setup branch has prepared the face.
	 */
	protected boolean shouldDoAction = false;
	
	/**
	 * Hook run at the very start of every render, before any setup; empty here.
	 */
	public void handleRevealActions() {
		
	}

	/**
	 * Runs after every frame. In wolf mode a pending full-moon request starts the native
	 * transformation at once. A posted task meanwhile shows a centered prompt, prepares the
	 * activity and starts a poller that ends in finishWolfifyTransformation.
	 */
	void handlePostRenderingActions() {
			if(ALAppController.getGenMode() == Constants.WOLFIFY) {
				if (shouldStartFullmoon) {
					shouldStartFullmoon = false;
					
					try {
						new Thread() {
							public void run() {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast toast = Toast.makeText(mContext, "Tap!", Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										
										((NewPhotoActivity)mContext).prepareWolfifyTransformation();
										
										new Thread() {
											public void run() {
												boolean finished = false;
												try {
													// Polls every 500 ms. An interrupt or any exception
													// ends the loop early, and
													// finishWolfifyTransformation is still posted.
													while(!finished) {
														boolean isFinished = engine.getGl2jniLib().checkWolfifyFullMoonFinished();
														if(isFinished) {
															finished = true;
															break;
														}
														Thread.sleep(500);
														Log.e(TAG, "Waiting to finish transformation");
													}
												} catch (Exception ex) {
													
												}
												
												handler.post(new Runnable() {
													
													@Override
													public void run() {
														if(mContext != null)
															((NewPhotoActivity)mContext).finishWolfifyTransformation();
													}
												});
											};
										}.start();
									}
								});
							}
						}.start();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					engine.getGl2jniLib().startWolfifyFullMoon();
				}
		}
		
		// A pending face-load completion, raised through hideProgressBar, hides the activity's
		// progress bar, leaves edit mode when shouldExitEditMode asks for it, and re-enables
		// touches, all on the handler's thread.
		if (isLoadingFace) {
			isLoadingFace = false;
			
			try {
				new Thread() {
					public void run() {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								((NewPhotoActivity)mContext).hideProgressBar();
								if (shouldExitEditMode) {
									shouldExitEditMode = false;
									exitEditMode();
								}
								((NewPhotoActivity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							}
						});
					}
				}.start();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * The new thread only posts, so the activity's progress bar is shown on the handler's looper.
	 */
	public void showProgressBar() {
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						((NewPhotoActivity)mContext).showProgressBar();
					}
				});
			}
		}.start();
	}
	
	/**
	 * Does not hide the bar itself. After about 100 ms it sets isLoadingFace, and the post-render
	 * step of the next frame does the hiding, so the bar stays up until a frame has been drawn.
	 */
	public void hideProgressBar() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						isLoadingFace = true;
					}
				});
			}
		}.start();
	}

	/**
	 * Hides the share button and effect tab, shows the edit controls with a tinted apply button,
	 * and swaps the mix list for the effect list, noting that in wasShowingMixTab. Only then is
	 * the native library switched into edit mode.
	 */
	public void prepareEditMode() {
		((NewPhotoActivity)mContext).findViewById(R.id.shareButton).setVisibility(View.INVISIBLE);
		((ImageView)((NewPhotoActivity)mContext).findViewById(R.id.edit_apply_button)).setColorFilter(Color.parseColor("#7E796D"));
		
		((NewPhotoActivity)mContext).findViewById(R.id.edit_control_view).setVisibility(View.VISIBLE);
		((NewPhotoActivity)mContext).findViewById(R.id.effect_tab).setVisibility(View.INVISIBLE);
		if (((NewPhotoActivity)mContext).findViewById(R.id.mix_scrolls).getVisibility() == View.VISIBLE) {
			wasShowingMixTab = true;
			((NewPhotoActivity)mContext).findViewById(R.id.effect_scrolls).setVisibility(View.VISIBLE);
			((NewPhotoActivity)mContext).findViewById(R.id.mix_scrolls).setVisibility(View.GONE);
		}
		engine.getGl2jniLib().enterToEditMode();
	}
	
	
	
	/**
	 * Reverses the view changes of prepareEditMode, skipping any view that is not found. Native
	 * edit state is handled separately, for example by cancelEditResult in
	 * prepareToGoBackToScrollView.
	 */
	public void exitEditMode() {
		ImageButton btn = (ImageButton)((NewPhotoActivity)mContext).findViewById(R.id.shareButton);
		if (btn != null) {
			btn.setVisibility(View.VISIBLE);
		}
		
		View control = ((NewPhotoActivity)mContext).findViewById(R.id.edit_control_view);
		if (control != null) {
			control.setVisibility(View.INVISIBLE);
		}
		
		View effectTab = ((NewPhotoActivity)mContext).findViewById(R.id.effect_tab);
		if (effectTab != null) {
			effectTab.setVisibility(View.VISIBLE);
		}
			
		if (wasShowingMixTab) {
			wasShowingMixTab = false;
			View effectButtons = ((NewPhotoActivity)mContext).findViewById(R.id.effect_scrolls);
			if (effectButtons != null) {
				effectButtons.setVisibility(View.GONE);
			}
			
			View mixButtons = ((NewPhotoActivity)mContext).findViewById(R.id.mix_scrolls);
			if (mixButtons != null) {	
				mixButtons.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Marks the face as already loaded: the snapshot counts as taken, and shouldResetEvent is
	 * cleared so render will not run initRenderer.
	 */
	protected void setLoaded() {
		doFilesExist = true;
		mInitSnapshot = false;
		mTakeSnapshot = false;
		mHasTakenSnapshot = true;
		shouldResetEvent = false;
	}

	public void handleActionDown() {
		
	}
	
	public void handleActionUp() {
		
	}
	
	/**
	 * Normalizes the touch to 0..1 with y flipped so that 0 is the bottom, as in GL. For example,
	 * a tap at (540, 300) in a 1080x1200 view gives x 0.5 and y 0.75. Any other action,
	 * ACTION_CANCEL included, is ignored.
	 */
	public void handleAction(Context context, MotionEvent event, float width, float height) {
		float x = event.getX() / width;
		float y = 1 - event.getY() / height;
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			engine.getGl2jniLib().handleActionDown(x, y);
			handleActionDown();
			break;
		case MotionEvent.ACTION_MOVE:
			engine.getGl2jniLib().handleActionMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			engine.getGl2jniLib().handleActionUp(x, y);
			handleActionUp();
			break;
		default:
		}
	}

	
	
	/**
	 * Reads no pixels: it only inserts a MediaStore image row pointing at the JPEG that
	 * exportSnapshot already wrote under the export path. It returns false when no name is set or
	 * the insert throws.
	 */
	public boolean saveImageToGallery(GL10 gl, int width, int height) {
		final String path = DataManager.getExportPath();
		
		if(currentJpegName == null) {
			Log.e(TAG, "error: currentJpegName is null");
			return false;
		}
		
		ContentValues values = new ContentValues();
		
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.DATA, path + "/" + currentJpegName);
		
		ContentResolver cr = ZaldatixApplication.context().getContentResolver();
		
		try {
			// Register the already exported JPEG in the media store
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
			return true;
		} catch (Exception e) {
			Log.e(TAG, "error: failed to insert URI");
			return false;
		}
	}
	
	/**
	 * Passes (height - width) / 2 as the helper's first coordinate; for example, 1080 wide and
	 * 1500 high give 210. The image is written as a timestamped JPEG, replacing a file of the same
	 * name. The method returns the full path, or null if writing fails.
	 */
	public String exportSnapshot(GL10 gl, int width, int height) {
		int offsetY = height - width;
		offsetY /= 2;
		Bitmap b = null;
		
		// The share flag is consumed here, so only the one capture after takeSnapshotForShare gets
		// the watermark.
		if(mTakeSnapshotForShare) {
			mTakeSnapshotForShare = false;
			b = getPixels(offsetY, 0, width, height, gl);
		} else {
			b = GLSnapshotHelper.savePixels(offsetY, 0, width, height, gl);
		}
		
		final String path = DataManager.getExportPath() + "/";

		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		currentJpegName = s.format(new Date()) + ".jpg";
		
		final String imageName = currentJpegName;
		File directory = new File(path);
		if (!directory.exists())
			directory.mkdirs();
		File file = new File(directory, imageName);
		if (file.exists()) {
			file.delete();

		}
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			// JPEG quality 50 on the 0 to 100 scale.
			b.compress(Bitmap.CompressFormat.JPEG, 50, fout);
			fout.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		return path + imageName;
	}
	
	/**
	 * Reads the region once. If the watermark drawable decodes, it returns the result of the
	 * helper overload given that bitmap and the watermark; otherwise it returns the plain
	 * read-back.
	 */
	public Bitmap getPixels (int x, int y, int width, int height, GL10 gl) {
		Bitmap b = GLSnapshotHelper.savePixels(x, y, width, height, gl);
		Bitmap watermark = BitmapFactory.decodeResource(ZaldatixApplication.context().getResources(), R.drawable.watermark);
		if (watermark != null) {
			return GLSnapshotHelper.savePixels(x, y, width, height, gl, b, watermark);
		}
		return b;
	}

	/**
	 * Count kept in shared preferences; 0 when never stored.
	 */
	public static int getNumberOfPotions() {
		SharedPreferences sp = ALAppController.getSharedPreference();
		return sp.getInt("PREFERENCE_WOLFIFY_POTION_NUM", 0);
	}
	
	/**
	 * num may be negative, and the stored result is clamped at 0, so 2 stored plus -5 stores 0.
	 * commit writes synchronously.
	 */
	public static void addNumberOfPotions(int num) {
		SharedPreferences sp = ALAppController.getSharedPreference();
		int last = sp.getInt("PREFERENCE_WOLFIFY_POTION_NUM", 0);
	 	
		SharedPreferences.Editor spe = sp.edit();
		last += num;
		if(last < 0)
			last = 0;
		spe.putInt("PREFERENCE_WOLFIFY_POTION_NUM", last);
		spe.commit();
	}
	
	/**
	 * Only raises the flag; handlePostRenderingActions does the work after the next frame, and
	 * only in wolf generation mode.
	 */
	public void startFullMoon() {
		shouldStartFullmoon = true;
	}
	
	/**
	 * Marks the effect as bought by storing true under its SKU key in shared preferences, then
	 * calls the list refresh hook. When getSKU throws FreeEffectException the key stays empty and
	 * an error is logged.
	 */
	public void unlockEffect(Effect effect) {
		String sku = "";
		try {
			sku = effect.getSKU();
		} catch (FreeEffectException e) {
			e.printStackTrace();
		}
		if(sku.equals("")) {
			Log.e("Model", "sku is null!");
		}
		SharedPreferences sp = ALAppController.getSharedPreference();
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(sku, true);
		spe.commit();
		
		updateEffectsHorizontalScrollView();		
	} 

	public void addCousumables() {
		
	}

	/**
	 * Defaults for models without a smoking option: not smoking, zero years.
	 */
	public boolean isSmoking() {
		return false;
	}

	public int getSmokingYears() {
		return 0;
	}

	public void consumeConsumableProducts() {
		
	}

	/**
	 * Clears all twelve on flags and their twelve Org copies, then switches off twelve cross
	 * effects in the native library. The constructor calls it, so the engine must already exist.
	 */
	public void resetCrossEffects() {
		GL2JNILib g = engine.getGl2jniLib();

		bSantaOn = false;
		bRobotOn = false;
		bSketchOn = false;
		bVampireOn = false;
		bWolfOn = false;
		bZombieOn = false;
		bBrowOn = false;
		bBeardOn = false;
		bStacheOn = false;
		bBaldOn = false;
		bOldOn = false;
		bFatOn = false;
		bSantaOnOrg = false;
		bRobotOnOrg = false;
		bSketchOnOrg = false;
		bVampireOnOrg = false;
		bWolfOnOrg = false;
		bZombieOnOrg = false;
		bBrowOnOrg = false;
		bBeardOnOrg = false;
		bStacheOnOrg = false;
		bBaldOnOrg = false;
		bOldOnOrg = false;
		bFatOnOrg = false;
		g.setCrossEffect(Constants.CROSSEFFECT_OLDIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_FATIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_BALDIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_BEARDIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_BROWIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_ZOMBIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_WOLFIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_VAMPIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_ROBOTIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_SKETCHIFY, false);
		g.setCrossEffect(Constants.CROSSEFFECT_STACHEIFY, false);
		g.setCrossEffect(Constants.SANTIFY, false);

	}

	/**
	 * On/off state per cross effect, cleared together with the native state by resetCrossEffects.
	 */
	public boolean bSantaOn = false;
	public boolean bRobotOn = false;
	public boolean bSketchOn = false;
	public boolean bVampireOn = false;
	public boolean bWolfOn = false;
	public boolean bZombieOn = false;
	public boolean bBrowOn = false;
	public boolean bBeardOn = false;
	public boolean bStacheOn = false;
	public boolean bBaldOn = false;
	public boolean bOldOn = false;
	public boolean bFatOn = false;
	public boolean bSantaOnOrg = false;
	public boolean bRobotOnOrg = false;
	public boolean bSketchOnOrg = false;
	public boolean bVampireOnOrg = false;
	public boolean bWolfOnOrg = false;
	public boolean bZombieOnOrg = false;
	public boolean bBrowOnOrg = false;
	public boolean bBeardOnOrg = false;
	public boolean bStacheOnOrg = false;
	public boolean bBaldOnOrg = false;
	public boolean bOldOnOrg = false;
	public boolean bFatOnOrg = false;

	/**
	 * Whether enough editing has happened is decided in native code.
	 */
	public boolean didEditEnough() {
		return engine.getGl2jniLib().didEditEnough();
	}
	
	/**
	 * No-argument hook that render calls right after initRenderer; empty here, unlike the bitmap
	 * overload that writes the face files.
	 */
	public void writeFiles() {
	
	}
	
	// update in the fragment
	public void setSelectedEffect() {
		
	}
	
	//update in the model
	public void updateEffectViews(int effect) {
		
	}
	
	public void updateEffectsHorizontalScrollView() {
		
	}
	
	public void switchFragments() {
		
	}
	
	/**
	 * Confirming opens the store page for url through showAppPage, and cancelling just closes.
	 * hideProgressBar is called right after show, so the bar goes away on a later frame while the
	 * dialog is up.
	 */
	protected void showCrossEffectDialog(final String title, final String message, final String url) {
		new AlertDialog.Builder(mContext)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(ZaldatixApplication.context().getString(R.string.filter_purchase_confirm_button),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showAppPage(url);
				}
			})
			.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
		}).create().show();
		hideProgressBar();
	}
	
	/**
	 * url is used as a package id appended to a store URI whose scheme depends on the app build.
	 * ActivityNotFoundException is swallowed, so the tap does nothing when no app handles the URI.
	 */
	protected void showAppPage(String url) {
		try
		{
			if(ZaldatixApplication.isAmazonApp()) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + url)));
			} else {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
			}
			
		}
		catch (ActivityNotFoundException anfe)
		{
		}
	}
	
	public void onViewCreated() {
		
	}
	
	public void closeDetailView() {
		
	}

	public void scrollToStore() {
		
	}

	public void showEffectDemo(Effect effect) {

	}
	
	/**
	 * Restores the views, discards native edits, then sets the controller's shouldShowInterstitial
	 * flag.
	 */
	public void prepareToGoBackToScrollView() {
		exitEditMode();
		//exit from editing mode
		getEngine().getGl2jniLib().cancelEditResult();
		
		ALAppController.shouldShowInterstitial = true;
	}
	
	public boolean isShowingProductInterstitial() {
		return isShowingProductInterstitial;
	}
	
	public boolean showProductInterstitial(Effect effect) {
		return false;
	}
	
	/**
	 * Removes the interstitial fragment and clears the showing flag. Only the yes button starts a
	 * purchase of purchasingEffect; any other id just closes.
	 */
	public void onFragmentInteraction(int buttonId) {
		((NewPhotoActivity)mContext).getFragmentManager().beginTransaction().remove(productInterstitialFragment).commit();
		isShowingProductInterstitial = false;
		
		if(buttonId == R.id.yesbutton) {
			((NewPhotoActivity)mContext).purchaseEffect(purchasingEffect);
		}
	}
	
	public boolean didChangeEffect() {
		return false;
	}

	/**
	 * After each of these three handlers exactly one list is visible; each one then calls the
	 * update hook.
	 */
	public void effectRadioButtonTapped() {
		((NewPhotoActivity)mContext).findViewById(R.id.effect_scrolls).setVisibility(View.VISIBLE);
		((NewPhotoActivity)mContext).findViewById(R.id.mix_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity)mContext).findViewById(R.id.video_scrolls).setVisibility(View.GONE);
		updateEffectsHorizontalScrollView();
	}

	public void crossEffectRadioButtonTapped() {
		((NewPhotoActivity)mContext).findViewById(R.id.effect_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity)mContext).findViewById(R.id.mix_scrolls).setVisibility(View.VISIBLE);
		((NewPhotoActivity)mContext).findViewById(R.id.video_scrolls).setVisibility(View.GONE);
		updateEffectsHorizontalScrollView();
	}

	public void videoEffectRadioButtonTapped() {
		((NewPhotoActivity)mContext).findViewById(R.id.effect_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity)mContext).findViewById(R.id.mix_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity)mContext).findViewById(R.id.video_scrolls).setVisibility(View.VISIBLE);
		updateEffectsHorizontalScrollView();
	}

	/**
	 * Default share text is empty; subclasses supply their own.
	 */
	public String getCustomShareText() {
		return "";
	}
	
	public void postAmazonBuy(String sku) {
		
	}
}
