/*
 * Java binding for the native library gl2jni, with every method implemented natively. The static
 * initializer loads the library when the class is first initialized. Three methods are static and
 * callable without an instance; the others are instance methods, so native code receives the
 * calling object. JNI derives symbol names from the package, class and method names, so renaming
 * or moving any of them breaks linking at call time.
 */
package com.zaldatix.glJni;

import android.content.res.AssetManager;

public class GL2JNILib {

	static {
		// Runs once at class initialization; if the library can't be loaded, UnsatisfiedLinkError
		// is thrown there, and later uses of the class fail with NoClassDefFoundError.
		System.loadLibrary("gl2jni");
	}

	/**
	 * Static natives receive the class, not an object, so they work before any GL2JNILib instance
	 * exists.
	 */
	public static native void init(int width, int height);

	public static native void step();

	public static native void robotAllBgStop();

	/**
	 * From here on each native is an instance method, and its JNI function gets this object as the
	 * jobject argument.
	 */
	public native void setViewport(int width, int height);

	public native void faceDraw(int width, int height);

	public native void faceAnimate();

	public native void drawLibrary();

	/**
	 * The AssetManager crosses JNI as a local reference, valid in native code only for the
	 * duration of the call unless promoted to a global reference.
	 */
	public native void setAssetManager(AssetManager assetManager);

	public native void reloadTextures();

	public native void setLibraryImagePath(String path);

	public native void libraryCom(int Id, float px, float py);

	public native boolean selectClip(int s1, int s2);

	public native int getLibraryFace(float px, float py);

	public native void resetLibrary();

	public native int loadTexture(String fd, int blur);

	public native int loadmodify(String fd, int id);

	public native void initJNI();

	/**
	 * Java String arrays arrive as a jobjectArray whose elements native code fetches one at a
	 * time.
	 */
	public native void setPointGroupPath(String[] str);

	public native void setFacePath(String[] str);

	public native int setFaceArrayElement(String data, int faceId);

	/**
	 * All twelve arguments are Strings passed by position, so swapping two of them at a call site
	 * still compiles.
	 */
	public native int faceInitialize(String emotionPath, String gPath, String mPath, String oPath, String rPath, String shadePath, String dataPath,
			String uPath, String eyeMaskPath, String lipmapPath, String dst, String facesPath);

	/**
	 * Takes the same twelve strings as faceInitialize plus an int array; nothing on the Java side
	 * ties the array length to width and height.
	 */
	public native int faceInitializeRaw(String emotionPath, String gPath, String mPath, String oPath, String rPath, String shadePath, String dataPath,
			String uPath, String eyeMaskPath, String lipmapPath, String dst, String facesPath, int[] rawValues, int width, int height);

	public native void setDeviceParam(int shouldLoadImagesAsRGB);

	public native void handleActionDown(float x, float y);

	public native void handleActionMove(float x, float y);

	public native void handleActionUp(float x, float y);

	public native void enterToEditMode();

	public native void toggleDeleteMode();

	/**
	 * Mixes int and float position arguments, so the two pairs are not interchangeable.
	 */
	public native void pointGroupEdit(int face_id,int type, int x, int y, float px, float py);

	public native void applyEditResult();

	public native void cancelEditResult();

	public native void setEditMode(int mode);

	public native boolean didEditEnough();

	public native void setMuteUriAudioPlayer(boolean p);

	public native void setPlayingAssetAudioPlayer(boolean p);

	/**
	 * final on a native method's parameters changes neither the JNI signature nor the callee; with
	 * no Java body it has no effect.
	 */
	public native void setRobot(final int param);

	public native void robotFaceTap();

	public native void lookTapPosition(int faceId, float x, float y);

	public native void setStache(final int param,final int value);

	public native void setWolfMode(final int value);

	public native void setZombieMode(final int param, final int modifiedMode);

	public native void zombifyElectrocutionStart();

	public native void zombifyElectrocutionStop();

	public native void zombifyPiranhaStart();

	public native void zombifyPiranhaStop();

	public native void zombifyFireStart();

	public native void zombifyFireStop();

	public native void zombifyGunshotStart(final int param);

	public native void zombifyGunshotStop();

	public native boolean isFullMoon();

	public native boolean checkWolfifyFullMoonFinished();

	public native void startWolfifyFullMoon();

	public native void stopWolfifyFullMoon();

	/**
	 * Seven positional arguments of which six are ints, so argument order is not checked by the
	 * compiler.
	 */
	public native void ffmpegPipe(String ffmpegCommand, int width, int height, int direction, int end_direction, int frame_cnt, int vid_cnt);

	public native int daysUntilFullMoon();

	public native void applyRipVanWinkle();

	public native void toggleSunfaceCarcinoma();

	public native void toggleSunfaceMelanoma();

	public native void setSunfaceCarcinoma(final int param);

	public native void setSunfaceMelanoma(final int param);

	/**
	 * Returns int rather than boolean, unlike isErupting and isSweating, so callers compare the
	 * value instead of testing it directly.
	 */
	public native int isSunfaceCarcinomaOn();

	public native int isSunfaceMelanomaOn();

	public native void cheekStart(float x, float y);

	public native void setSunfaceLevel(final int param);

	public native boolean isErupting();

	public native boolean isSweating();

	public native void toggleErupt();

	public native void toggleSweat();

	public native void setFatMode(final int param);

	public native void setBaldMode(final int param);

	public native void setOldMode(final int param);

	public native void setCrossEffect(int id, boolean on);

	public native void setGenMode(final int param);

	public native void exportVideo(int animationcode,int faceId);

	public native void ffmpeg(String command);

	public native void makeFatFace();

	public native void makeFatReq();

	public native void setPurchasedUltrafat();

	public native void setCurrFace(int c);

	public native void setLibAnim(final int param);

	public native void saveFeaturePoints(final String filePath);

	public native boolean isGrowingBeard();

	public native void initAnimate(final int action);

	public native void setFrameBuffer();

	public native void deleteFrameBuffer();

	public native void vampifySmokeStart();

	public native void vampifySmokeStop();

	public native void vampifyTouchOfSunStart();

	public native void vampifyTouchOfSunStop();

	public native void vampifyTearsStart();

	public native void vampifyTearsStop();

	public native void vampifyExplosionStart();

	public native void vampifyExplosionStop();

	/**
	 * Returns a jboolean result, unlike the void create and init calls around it.
	 */
	public native boolean createAssetAudioPlayer(AssetManager assetManager, String filename);

	public native void createBufferQueueAudioPlayer();

	public native void createEngine();

	public native void setVolumeUriAudioPlayer(int param);

	public native void initACP();

	public native void initEffects();

	public native void playVideoPreview(final int vid_index);

	public native void shutdown();

	public native void doAction();

	public native void stopAllEvents();

	public native void updateThumbnail();

	public native void makeAction(final int param);

	public native boolean isPerformingZombifyEvent();

	public native void setPrinceSunglass(final int param);

	public native void setPrinceMustache(final int param);

	public native void setPrinceAfro(final int param);

	public native void setPrinceThirdEye(final int param);

	public native void setSmokerLevel(final int param1, final boolean flag);

	public native void setZombieTongueMode(final int param);

}
