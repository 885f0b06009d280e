/*
 * Hosts the app's start screen. onCreate sets up crash reporting, the ad IDs, the Nordaro SDK and
 * the Facebook SDK for the current generation mode, then shows a splash fragment full screen.
 * After each resume, if no image folders exist and copying has finished, it opens NewPhotoActivity
 * for a result. onActivityResult then either closes this activity on cancel or reopens the photo
 * screen while the folder list is still empty. The newPhotoOpened field links the two, so a reopen
 * in onActivityResult is not followed by a second launch in onPostResume.
 */
package ly.appt.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.zaldatix.glJni.Constants;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.profileexpression.FacebookProfileMediaUtils;
import com.nordaro.sdk.Config;
import com.nordaro.sdk.Nordaro;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

	/**
	 * Static, so the value outlives this activity instance. onPostResume sets it true while
	 * storage copying is still running, and false when it launches the new photo screen itself.
	 */
	public static boolean shouldLaunchCamera = false;
    /**
     * Set true by onCreate and before each launch of the new photo screen. Like
     * shouldLaunchCamera, it is static and public for other classes to read.
     */
    public static boolean shouldScrollToTop = false;
	/** Set when a result handler has just opened the new photo screen, so onPostResume opens no second one. */
	boolean newPhotoOpened = false;

	private static final String TAG = "MainActivity";
	private static final Handler handler = 	new Handler();
	private static boolean shouldExitApp = false;

	/**
	 * Both launches of NewPhotoActivity use this code, so every result from that screen, first or
	 * repeated, reaches the same branch of onActivityResult.
	 */
	public static final int REQUEST_CODE_NO_PHOTOS = 5;

	private static String CHARTBOOST_APP_ID = "";
	private static String CHARTBOOST_APP_SIGNATURE = "";

	String appFireworksAPIKey;
	String interstitialAdId;

    private boolean haveImagesChanged = false;                                            	// hint indicating if image list has changed externally
	SoundEffects mSoundEffects = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The title bar for this Activity. Request before setContentView
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	// request indeterminate progress

		super.onCreate(savedInstanceState);

		// Crash reporting starts before the other SDK setup, so a crash in the steps below can be
		// recorded.
		Fabric.with(this, new Crashlytics());

		initChartboost();


		// Read once here for the Nordaro choice. initChartboost reads the mode again on its own.
		int genMode = ALAppController.getGenMode();

		// Smokerface and Sunface get the second Nordaro config and every other mode, including
		// unlisted ones, gets the first. initChartboost also has its own branches for Smokerface and
		// Sunface, so adding a mode may mean editing both places.
		if (genMode != Constants.SMOKERFACE && genMode != Constants.SUNFACE){
			Config config = new Config("YOUR_NORDARO_ACCOUNT_A", "YOUR_NORDARO_SECRET_A");
			Nordaro.create(this.getApplication(), config);
		}else {
			Config config = new Config("YOUR_NORDARO_ACCOUNT_B", "YOUR_NORDARO_SECRET_B");
			Nordaro.create(this.getApplication(), config);
		}

		FacebookSdk.sdkInitialize(this.getApplicationContext());
		// The action is null-checked first because a launch intent may carry none. Only the
		// profile media action passes its extras to the Facebook helper, and that happens after
		// sdkInitialize.
		if (getIntent().getAction() != null && getIntent().getAction().equals("facebook.intent.action.PROFILE_MEDIA_CREATE")) {
			FacebookProfileMediaUtils.onDeepLinkFromFacebook(getIntent().getExtras());
		}

		getFragmentManager().addOnBackStackChangedListener(this);
		// Called once by hand so the listener also runs for the initial state, not only after the
		// first back stack change.
		onBackStackChanged();
		// Runs on every onCreate, including recreation with saved state, so the splash fragment
		// always replaces whatever the content area holds. It is not added to the back stack.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SplashScreenFragment()).commit();

		// full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		

		// A failure to create the sound player is only logged. The field stays null, and onResume
		// and onPause then skip the sound.
		if (mSoundEffects == null) {
			try {
				mSoundEffects = SoundEffects.create(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        shouldScrollToTop = true;
	}

	/**
	 * The IDs are static, so a mode with no branch here keeps the values from an earlier run,
	 * which start as empty strings. Smokerface, Sunface and Dead Yourself ignore isAmazonApp.
	 * createChartboost always runs last, after the values are set.
	 */
	void initChartboost(){
		// The first matching mode wins. For example, WOLFIFY with isAmazonApp true takes the
		// second pair of that branch, and with it false takes the first pair.
		if (ALAppController.getGenMode() == Constants.WOLFIFY) {
			if ( !ZaldatixApplication.isAmazonApp() ) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_10";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_10";
			} else {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_10_AMAZON";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_10_AMAZON";
			}
		} else if (ALAppController.getGenMode() == Constants.ZOMBIFY) {
			if (!ZaldatixApplication.isAmazonApp()) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_13";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_13";
			} else {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_13_AMAZON";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_13_AMAZON";
			}
		} else if (ALAppController.getGenMode() == Constants.OLDIFY) {
			if (!ZaldatixApplication.isAmazonApp()) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_2";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_2";
			} else {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_2_AMAZON";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_2_AMAZON";
			}
		} else if (ALAppController.getGenMode() == Constants.FATIFY) {
			if (!ZaldatixApplication.isAmazonApp()) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_0";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_0";
			} else {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_0_AMAZON";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_0_AMAZON";
			}
		} else if (ALAppController.getGenMode() == Constants.BALDIFY) {
			if (!ZaldatixApplication.isAmazonApp()) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_1";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_1";
			} else {
				CHARTBOOST_APP_ID = "";
				CHARTBOOST_APP_SIGNATURE = "";
			}
		} else if (ALAppController.getGenMode() == Constants.BEARDIFY) {
			if (!ZaldatixApplication.isAmazonApp()) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_6";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_6";
			} else {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_6_AMAZON";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_6_AMAZON";
			}
		} else if (ALAppController.getGenMode() == Constants.STACHEIFY) {
			if (!ZaldatixApplication.isAmazonApp()) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_3";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_3";
			} else {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_3_AMAZON";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_3_AMAZON";
			}
		} else if (ALAppController.getGenMode() == Constants.ROBOTIFY) {
			if (!ZaldatixApplication.isAmazonApp()) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_15";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_15";
			} else {
				CHARTBOOST_APP_ID = "";
				CHARTBOOST_APP_SIGNATURE = "";
			}
		} else if (ALAppController.getGenMode() == Constants.PRINCEIFY) {
			if (!ZaldatixApplication.isAmazonApp()) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_16";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_16";
			} else {
				CHARTBOOST_APP_ID = "";
				CHARTBOOST_APP_SIGNATURE = "";
			}
		} else if (ALAppController.getGenMode() == Constants.VAMPIFY) {
			if (!ZaldatixApplication.isAmazonApp()) {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_5";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_5";
			} else {
				CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_5_AMAZON";
				CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_5_AMAZON";
			}
		} else if (ALAppController.getGenMode() == Constants.SMOKERFACE) {
			CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_17";
			CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_17";
		} else if (ALAppController.getGenMode() == Constants.SUNFACE) {
			CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_33";
			CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_33";
		}else if (ALAppController.getGenMode() == Constants.DEADYOURSELF) {
			CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID_18";
			CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE_18";
		}
		createChartboost();
	}

    /**
     * Reads the flag with true as the default and writes false with a blocking commit. The first
     * call on fresh preferences returns true, and every later call returns false, across restarts
     * too.
     */
    private boolean isFirstRun() {
		final SharedPreferences sharedPreference = ALAppController.getSharedPreference();
        boolean isFirstLaunch = sharedPreference.getBoolean("ISFIRSTLAUNCH2", true);
        SharedPreferences.Editor editor = sharedPreference.edit();
		if (isFirstLaunch) {
			editor.putBoolean("ISFIRSTLAUNCH2", false);
			editor.commit();
			return true;
		}
		return false;
	}

	public void displayInterstitialAd(){
		try {
			new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
						}
					});
				}
			}).start();

		} catch (Exception e) {
		    try {
                e.printStackTrace();
            } catch (Exception ex) {
            }
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result from the new photo screen ends this activity instead of
		// leaving the user on an empty list.
		if (requestCode == REQUEST_CODE_NO_PHOTOS) {
			if (resultCode != Activity.RESULT_OK) {
				finish();
			} else {
				File[] installedDirs = DataManager.getAllImageDirs();
				// Null is treated like an empty folder list. For example, if the user returns OK
				// but added nothing, length is 0 and the screen opens again. This repeats until a
				// folder exists or the user cancels.
				if (installedDirs == null || installedDirs.length <= 0) {
					shouldScrollToTop = true;
					startActivityForResult(new Intent(MainActivity.this, NewPhotoActivity.class), REQUEST_CODE_NO_PHOTOS);
					// onActivityResult runs before onResume and onPostResume, so this flag is
					// already set when onPostResume checks it.
					newPhotoOpened = true;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		chartboostOnDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The launch sound plays on each resume and onPause stops it, so returning from another
		// screen plays it again.
		if (mSoundEffects != null)
			mSoundEffects.playLaunchSound();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Read on every resume, even when the flag below short-circuits the check.
		File[] installedDirs = DataManager.getAllImageDirs();
		if (newPhotoOpened) {
			newPhotoOpened = false;
		} else if (installedDirs == null || installedDirs.length <= 0) {
			// Launches the new photo screen only once storage copying has finished. While copying
			// still runs, it just sets shouldLaunchCamera and waits for a later resume. For
			// example, zero folders with copying done gives a launch with request code 5, while
			// zero folders with copying unfinished gives no launch.
			if (StorageHelper.getFinishedCopying()) {
				// if image list is empty, show the new photo screen on start-up
				shouldLaunchCamera = false;
                shouldScrollToTop = true;
				startActivityForResult(new Intent(MainActivity.this, NewPhotoActivity.class), REQUEST_CODE_NO_PHOTOS);
            } else {
				shouldLaunchCamera = true;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mSoundEffects != null)
			mSoundEffects.stopLaunchSound();
	}
	
	public void onBackPressed() {
		if (ZaldatixApplication.isAmazonApp()) {
			super.onBackPressed();
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * imagesChanged raises the flag and photoListUpdated lowers it. Nothing here clears it on its
	 * own, so a reader that refreshes must call photoListUpdated.
	 */
	public boolean haveImagesChanged(){
		return haveImagesChanged;
	}

	public void imagesChanged() {
		haveImagesChanged = true;
	}

	public void photoListUpdated(){
		haveImagesChanged = false;
	}

	public void updatePhotoList() {
		// The fragment is looked up by the tag PhotoListFragment. If it is not added or is hidden,
		// the call does nothing and no reload is kept for later.
		PhotoListFragment plf = (PhotoListFragment)getFragmentManager().findFragmentByTag("PhotoListFragment");
		if (plf != null && plf.isVisible()){
			plf.reloadListView();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean onCreateOptionsMenu(Menu menu) {
	    // From Ice Cream Sandwich up the menu stays empty, and below it one untitled item is
	    // added. Returning true lets the menu be shown.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        menu.add("")
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
	    return true;
	}
	
	public void onBackStackChanged() {
		getFragmentManager().getBackStackEntryCount();
	}

	/**
	 * onStart and onStop forward to the ad hooks in matching pairs, and onDestroy does the same
	 * after super.onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		chartboostOnStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		chartboostOnStop();
	}

	/*
	 * Chartboost hooks
	 * ----------------------------------------------------------------------------
	 */

	void chartboostOnDestroy() {

	}

	public void initExitAd() {
	}

	public void displayExitAd() {
	}

	void chartboostOnStart() {
	}

	void chartboostOnStop() {

	}

	void createChartboost() {

	}

	/* ---------------------------------------------------------------------------- */
	
}
