/*
 * Runs the photo flow: capture or choose a photo, mark the face, then apply effects. The activity
 * swaps fragments into android.R.id.content: a camera fragment or an external camera/gallery app
 * first, then EyesAndMouthFragment, and EffectsFragment when started with EXTRA_KEY_IMAGE.
 * External results come back through onActivityResult, which decodes, squares and rotates the
 * image and stores it with setCurrentBitmap before the face-marking fragment is shown. Fragments
 * share state through the getters and setters for the current bitmap, face vectors and gender.
 * Purchases go through the Amazon purchasing listener, which is registered in onCreate and
 * activated between onResume and onPause; unlocks are stored as SKU flags in SharedPreferences.
 */
package ly.appt.newphoto;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaldatix.glJni.Constants;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.amazon.sample.iap.entitlement.SampleIapManager;
import com.amazon.sample.iap.entitlement.SamplePurchasingListener;
import com.zaldatix.glJni.GL2JNILib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.IAB.IABSupport;
import ly.appt.R;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.helper.ByteImageToSquareBitmapConverter;
import ly.appt.home.BaseActivity;
import ly.appt.home.MainActivity;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

/**
 * Hosts the camera, face-marking and effects fragments, and handles
 * photo capture, gallery selection and in-app purchases.
 */
public class NewPhotoActivity extends BaseActivity implements ProductInterstitialFragment.OnFragmentInteractionListener {

    /**
     * Set either in onCreate or by the fragment through setEffectsFragment; many methods below
     * call it without a null check, so they assume the effects screen exists.
     */
    public EffectsFragment mEffectsFragment;
    /**
     * The square bitmap currently being worked on; owned here and recycled when replaced in
     * setCurrentBitmap.
     */
    private Bitmap mBitmap;
    /**
     * A second ARGB_8888 decode of the same photo, built next to the square bitmap in both the
     * camera and gallery paths.
     */
    public Bitmap mBitmap_tmp;
    private boolean mIsMale;
    /**
     * Face coordinates set by the face-marking step; saved with the bitmap so a recreated activity
     * can resume.
     */
    private FaceVectors mFaceVectors;
    ProgressBar progressBar;
    static final int REQUEST_TAKE_PHOTO = 1;

    private SampleIapManager sampleIapManager;

    private Effect mEffect;
    private EffectView mEffectView;
    /**
     * Absolute path of the temp file the camera app writes to; set by createImageFile, kept across
     * recreation, cleared once the photo is decoded.
     */
    String mCurrentPhotoPath;

    private static final int SELECT_IMAGE = 2;
    private static final String TAG = "NewPhotoActivity";

    // If we start this Activity with this extra, the share menu is launched
    public final static String EXTRA_KEY_SHARE = "share_image";
    // If we start this Activity with this extra, the effects screen is opened directly
    public final static String EXTRA_KEY_IMAGE = "load_image";
    // If we start this Activity with this extra, the effects list scrolls to the store
    public  final static String EXTRA_KEY_STORE = "show_store";
    
    public final static String EXTRA_KEY_TRANSFORM = "transform";
    public final static String EXTRA_KEY_TRANSFORM_FULLMOON = "transform_fullmoon";

    
    /**
     * Makes onWindowFocusChanged act on the first focus gain only.
     */
    boolean didJustLoad = true;
    static final int REWARD_VIDEO=1;

    
    /**
     * Static flag that outlives the activity; every new instance resets it to false at the end of
     * onCreate.
     */
    public static boolean shouldGoHome = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        /**
         * START IAB STUFF
         */
        IABSupport.getInstance().initialize();

        // Restores the pending camera path and, if one was saved, the working bitmap and its face
        // coordinates; onSaveInstanceState writes these keys.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");

            if (savedInstanceState.containsKey("bitmap")) {
                mBitmap = savedInstanceState.getParcelable("bitmap");
            }

            if (savedInstanceState.containsKey("coordinates")) {
                mFaceVectors = (FaceVectors) savedInstanceState.getSerializable("coordinates");
            }
        }

        // An image-load extra skips capture and opens the effects screen directly, optionally with
        // the share menu.
        if (getIntent().hasExtra(EXTRA_KEY_IMAGE)) {
            mEffectsFragment = new EffectsFragment();

            if (getIntent().hasExtra(EXTRA_KEY_SHARE)) {
                mEffectsFragment.shouldLaunchShareMenu = true;
            }

            getFragmentManager().beginTransaction().replace(android.R.id.content, mEffectsFragment).commit();
            // A photo path restored from the saved state means the camera app is still open and its
            // result is awaited, so no camera is started again.
        } else if (mCurrentPhotoPath == null) {

            // The device-camera mode hands off to an external app (camera or gallery picker);
            // otherwise an in-app camera fragment is shown. On Marshmallow and later, if
            // permission is missing, the launch moves to onRequestPermissionsResult.
            if (ALAppController.shouldLaunchDeviceCamera()) {
                if (ALAppController.shouldLaunchPhotoGallery) {
                	galleryClicked();
                } else {
                	if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                		if (shouldAskCameraPermission()) {
                			askCameraPermission();
                		} else {
                			dispatchTakePictureIntent();
                		}
                	} else {
                		dispatchTakePictureIntent();
                	}
                }
            } else {
        		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        			if (shouldAskCameraPermission()){
        				askCameraPermission();
        			} else {
        				launchCamera();
        			}
        		} else {
        			launchCamera();
        		}
            }
        }
        // Runs on every creation, whichever screen was chosen above, so the purchase listener is
        // registered before onResume activates it.
        setupIAPOnCreate();

        ALAppController.getGenMode();
        shouldGoHome = false;
    }


    /**
     * Uses the Camera2-based fragment from Lollipop on unless the controller disables it; older
     * devices get the legacy camera fragment.
     */
    void launchCamera() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !ALAppController.shouldNotUseCamera2()) {
    		getFragmentManager().beginTransaction().replace(android.R.id.content, new CameraFragment2()).commit();
    	} else {
    		getFragmentManager().beginTransaction().replace(android.R.id.content, new CameraFragment()).commit();
    	}
	}


	public static final int ZALDATIX_PERMISSIONS_REQUEST = 99;
	
    /**
     * True if either camera or external-storage write permission is missing; both are needed
     * before the camera or temp-file path can be used.
     */
    @TargetApi(Build.VERSION_CODES.M)
	boolean shouldAskCameraPermission() {
        //check for camera and storage permissions
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }
	
    @TargetApi(Build.VERSION_CODES.M)
	void askCameraPermission() {
        // Asks for both permissions in one request; the answer arrives in
        // onRequestPermissionsResult with ZALDATIX_PERMISSIONS_REQUEST.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                ZALDATIX_PERMISSIONS_REQUEST);
		
	}

	@Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults){
        switch (requestCode) {
            case ZALDATIX_PERMISSIONS_REQUEST:
                // Continues only when both permissions were granted. A denial of either one leaves
                // the activity as it is, with no camera started.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED 
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
                    //We have permissions, continue
                	DataManager.mkdirsForUserData();
                	// Try to launch camera
                	if (ALAppController.shouldLaunchDeviceCamera()){
                		// This path ignores shouldLaunchPhotoGallery, so after a permission grant
                		// the device camera opens, not the gallery.
                		dispatchTakePictureIntent();
                	} else {
                		launchCamera();
                	}
                }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Builds a chooser over content providers (GET_CONTENT) and adds the media-store picker as an
     * extra choice; the picked image comes back under SELECT_IMAGE.
     */
    public void galleryClicked(){
    	  try {
  	        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
  	        photoPickerIntent.setType("image/*");
  	        Intent galleryIntent = new Intent(
  	        	  Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
  	      	      	 galleryIntent.setType("image/*");
  	        // Chooser of filesystem options.
  	        final Intent chooserIntent = Intent.createChooser(photoPickerIntent, "Select Image");

  	        // Add the gallery picker.
  	        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{
  	                galleryIntent
  	        });

  	        startActivityForResult(chooserIntent, SELECT_IMAGE);
  	    } catch (ActivityNotFoundException e) {
  	        // Thrown when no app can handle the chooser; the user only sees a toast.
  	        Toast.makeText(this, "No gallery found", Toast.LENGTH_LONG).show();
  	    }

    }

    /*
    pop-up camera intent
     */
    private void dispatchTakePictureIntent() {

        // Sends the capture to an external camera app that writes the full-size photo into a temp
        // file; the result arrives as REQUEST_TAKE_PHOTO. If no camera app resolves or the file
        // can't be created, no intent is sent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The app-private file is exposed through a content URI from the app's
                // FileProvider, using the package name plus ".fileprovider" as authority.
                Uri photoURI = FileProvider.getUriForFile(this,
                        ZaldatixApplication.context().getPackageName() + ".fileprovider",
                        photoFile);
                
                Context context = ZaldatixApplication.context();
                // Every activity that can handle the capture intent gets read and write access to
                // the URI, so whichever camera app the user picks can write the photo.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(
                    		packageName,
                    		photoURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                }
         
                
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                
            }
        }
    }

    /**
     * File.createTempFile appends a generated number to the timestamped prefix, so two captures in
     * the same second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;

        image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
        );


        // Remember the path for decoding the captured photo
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    
    /**
     * Decodes the captured file downsampled, fixes its EXIF rotation, deletes the temp file, then
     * builds the square and ARGB_8888 bitmaps from one PNG byte copy and moves on to face marking.
     */
    private void sendToEyesAndMouthView(){

            /*
            Normalize the image size
             */
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mCurrentPhotoPath, options);
            int picWidth = options.outWidth;
            int picHeight = options.outHeight;
            // Integer division picks the sample size: a 4000x3000 photo gives 3 and 2, so sample
            // is 2 and the decode is about 2000x1500. Photos under 1024 on a side give 0, which
            // BitmapFactory treats as 1.
            int widthScale = picWidth/1024;
            int heightScale = picHeight/1024;
            int sample = Math.min(widthScale, heightScale);
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            
            /*
            Decode the image
             */

            Bitmap bm = BitmapFactory.decodeFile(mCurrentPhotoPath, options);

            try {
				// Reads EXIF from the still-present file, which is why deletion waits until after
				// this step.
				bm = rotateImageIfRequired(bm, mCurrentPhotoPath);
			} catch (IOException e) {
				e.printStackTrace();
                showMessage("Failed to get image.");
				return;
			}
            
            // A failed decode leaves bm null, and rotateImage passes the null through, so this
            // check covers both.
            if(bm==null){
                Log.d(TAG,"ERROR: bitmap is null");
                return;
            }
                
                /*
                Delete the temporary image
                 */

                File file = new File(mCurrentPhotoPath);
                file.delete();
                
                /*
                Save a copy of the bitmap into a byte[]
                 */

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // PNG is lossless, so quality 100 is ignored; the bytes are an exact copy for the
                // converter.
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                /*
                Create a square bitmap
                 */
                Bitmap image = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(0,byteArray);

                // Built before addNextFragment so it is ready when the face-marking fragment
                // starts.
                mBitmap_tmp = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes_ARGB8888(0,byteArray);
                addNextFragment(image);
    }
    

    /**
     * Stores the image as the current bitmap, recycling any previous one, and posts the fragment
     * swap so it runs after the current callback returns.
     */
    private void addNextFragment(Bitmap image){
        setCurrentBitmap(image);
        Handler h=new Handler();
        h.post(new Runnable()
        {
            @Override
            public void run()
            {
        		getFragmentManager().beginTransaction().replace(android.R.id.content,
                        new EyesAndMouthFragment()).commit();
            }
        });
    }


    /**
     * Maps the EXIF orientation tag to a clockwise rotation; a missing tag counts as normal and
     * returns the same bitmap.
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, String selectedImagePath) throws IOException {

        ExifInterface ei = new ExifInterface(selectedImagePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Recycles the input and returns a new bitmap, so callers must use only the returned one.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        if (img == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }




    /**
     * Called by the effects fragment to register itself, for example when it was created elsewhere
     * than in onCreate.
     */
    public void setEffectsFragment(EffectsFragment effectsFragment) {
        mEffectsFragment = effectsFragment;

    }

    public void selectMixTab() {
        mEffectsFragment.crossEffectRadioButton.setChecked(true);
    }

    public void selectVideoTab() {
        mEffectsFragment.videoEffectRadioButton.setChecked(true);
    }

    /**
     * Hides the effect list and tabs while the transformation runs; finishWolfifyTransformation
     * makes them visible again.
     */
    public void prepareWolfifyTransformation(){
    	findViewById(R.id.effects_scroll_view).setVisibility(View.INVISIBLE);
    	findViewById(R.id.effect_tab).setVisibility(View.INVISIBLE);
    }
    
    public void finishWolfifyTransformation(){
    	findViewById(R.id.effects_scroll_view).setVisibility(View.VISIBLE);
    	findViewById(R.id.effect_tab).setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before Ice Cream Sandwich, an empty item shown as an action is added to the menu; later
        // versions get an empty menu.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            menu.add("").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The path is always saved, so a camera result that arrives after recreation can still
        // find the file.
        outState.putString("photoPath", mCurrentPhotoPath);
        // A recycled bitmap can't be written to a parcel, so bitmap and coordinates are saved only
        // while it is still usable.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            outState.putParcelable("bitmap", mBitmap);
            outState.putSerializable("coordinates", mFaceVectors);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches by request code: camera capture, gallery pick, and request code 10001 for
        // purchase results.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // Decoding needs the path recorded in createImageFile; clearing it afterwards
                // means a later recreation won't start decoding again.
                if (mCurrentPhotoPath != null){
                    sendToEyesAndMouthView();
                    mCurrentPhotoPath = null;
                }

            } else {
            	// cancel out and do nothing
            	MainActivity.shouldScrollToTop = false;
                 // A cancelled capture ends the whole activity with RESULT_CANCELED and tells
                 // MainActivity not to scroll to top.
                 setResult(RESULT_CANCELED, new Intent());
                 finish();

            }
        } else if (requestCode == SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
            	try {
	            	// Marks the image as picked, not captured, before it is processed.
	            	ALAppController.isImageCaptured = false;
	            	byte[] byteArray = ByteImageToSquareBitmapConverter.readBytesFromInputStream(
							getContentResolver().openInputStream(data.getData()));
	            	// The square image is rotated below with rotateBitmap, while the ARGB_8888
	            	// copy gets the orientation passed to the converter.
	            	Bitmap image = ByteImageToSquareBitmapConverter.scaleAndCropBytes(byteArray);
	            	// TODO: check if scaled (just rotate) has correct orientation, the take this into account
					int orientation = getOrientation(this, data.getData());
	            	mBitmap_tmp=ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes_SelectedImage_ARGB8888(orientation,byteArray);
	            	// getOrientation returns -1 when the media store has no value; Math.max turns
	            	// that into 0, so no rotation is applied.
	            	image = rotateBitmap(image, Math.max(orientation, 0));
		            addNextFragment(image);		            
            	}
            	catch (FileNotFoundException e) {
            		Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
            		showMessage("Failed to get image.");
	            }
            } else {
            	// A cancelled pick closes the activity only when it was opened straight into
            	// gallery mode.
            	if (ALAppController.shouldLaunchDeviceCamera() && ALAppController.shouldLaunchPhotoGallery){
                	MainActivity.shouldScrollToTop = false;
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
            }
        } 
        /**
         * START IAB STUFF
         */
        else if(requestCode == 10001){
            // On success the effect selected in onEffectClick is unlocked and consumables are
            // added; for any result code the fragment then allows IAP prompts again.
            switch (resultCode){
                case Activity.RESULT_OK: {

                    Log.e(TAG,"purchase success");
                    if(mEffect != null){
                        mEffectsFragment.getModel().unlockEffect(mEffect);
                    }else{
                        Log.e(TAG,"No item to unlock");
                    }

                    mEffectsFragment.getModel().addCousumables();

                }
            }
            mEffectsFragment.enableShowingIAP();

        }
        /*
         * END IAB STUFF
         */
    }
    
    /**
     * Asks the content provider for the media-store orientation column. Returns -1 when the query
     * gives no cursor or does not give exactly one row, for example a URI from a provider without
     * that column.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        /* it's on the external media. */
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        if (cursor == null) {
            return -1;
        }

        try {
            if (cursor.getCount() != 1) {
                return -1;
            }

            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            // Closed in finally so the early -1 return does not leak the cursor.
            cursor.close();
        }
    }
    
    /**
     * Unlike rotateImage, this leaves the original alone and, on OutOfMemoryError or any other
     * exception, returns it unrotated.
     */
    public static Bitmap rotateBitmap(Bitmap original, int degrees) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);

            Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            return rotatedBitmap;
        } catch (OutOfMemoryError e) {
            return original;
        } catch (Exception e) {
        }
        return original;
    }

    @Override
    public void onBackPressed() {
        // Back unwinds step by step: first it leaves edit mode, cancelling the native edit result,
        // then it closes the detail view, and only then does it leave the screen.
        if(mEffectsFragment != null){
            if (findViewById(R.id.edit_control_view) != null && findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
                mEffectsFragment.getModel().getEngine().getGl2jniLib().cancelEditResult();
                mEffectsFragment.getModel().exitEditMode();
                return;
            }
            if (mEffectsFragment.mDetailHorizontalScrollView.getVisibility() == View.VISIBLE) {
                mEffectsFragment.getModel().closeDetailView();
                return;
            }
        }
        // Set before goBack so the fragment's exit path can show an interstitial. Without an
        // effects fragment the flag is cleared and the activity finishes cancelled.
        ALAppController.shouldShowInterstitial = true;
        if (mEffectsFragment != null){
            mEffectsFragment.goBack();
        } else {
        	ALAppController.shouldShowInterstitial = false;
        	MainActivity.shouldScrollToTop = false;
    		setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // stop the robot background:
        if(ALAppController.getGenMode()==Constants.ROBOTIFY)
          GL2JNILib.robotAllBgStop();
        
        /*
        Setup amazon IAP listener:
         */
        if(ZaldatixApplication.isAmazonApp()){
            // Amazon builds reactivate the manager and re-query user data and purchase updates on
            // each resume; false asks only for updates since the last query, not the full history.
            sampleIapManager.activate();
            Log.d(TAG, "onResume: call getUserData");
            PurchasingService.getUserData();

            Log.d(TAG, "onResume: getPurchaseUpdates");
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(ZaldatixApplication.isAmazonApp()){
            // Pairs with the activate call in onResume so the listener ignores callbacks while
            // paused.
            sampleIapManager.deactivate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SoundEffects.stopSound();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mEffectsFragment == null)
            return;

        // Runs once, on the first focus gain after the effects fragment exists, when the
        // fragment's views can be scrolled and selected.
        if(didJustLoad==true && hasFocus==true){
            didJustLoad = false;

            // For any intent event:
            if(getIntent().hasExtra(EXTRA_KEY_STORE)){
                mEffectsFragment.getModel().scrollToStore();
            }else{
                mEffectsFragment.getModel().setSelectedEffect();
            }

        }
    }
    
    public void setCurrentFaceVectors(FaceVectors coordinateVectors){
        mFaceVectors = coordinateVectors;
    }

    public FaceVectors getCurrentFaceVectors(){
        return mFaceVectors;
    }
    
    /**
     * Recycles the previous bitmap, so nothing may keep using the old reference after this call.
     */
    public void setCurrentBitmap(Bitmap b){
        // free up current memory
        if(mBitmap != null){
            mBitmap.recycle();
        }
        mBitmap = b;
    }

    public Bitmap getCurrentBitmap(){
        return mBitmap;
    }

    public void setIsMale(boolean male){
        this.mIsMale = male;
    }

    public boolean isMale(){
        return this.mIsMale;
    }

    /**
     * Must be called once the layout holding the progress bar is in place; until then show and
     * hide do nothing.
     */
    public void createProgressBar(){
        progressBar = (ProgressBar) findViewById(R.id.progressbarLoadFace);
    }

    public void showProgressBar(){
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        if(progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFragmentInteraction(int buttonId) {
        mEffectsFragment. getModel().onFragmentInteraction(buttonId);
    }

    public void purchaseEffect(Effect effect){
        mEffectsFragment.purchaseEffect(effect);
    }

    public void showReviewPrompt(){
        if(mEffectsFragment != null) {
            mEffectsFragment.showReviewPrompt();
        }
    }

    /**
     * Amazon builds open the publisher page in the Amazon app store and ignore failure; other
     * builds try the Play Store app, then fall back to the web page.
     */
    @Override
    public void showMoreApps() {
        if(ZaldatixApplication.isAmazonApp()){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s=example.publisher")));
            } catch (ActivityNotFoundException anfe) {

            }
        }else{
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://dev?id=DEVELOPER_ID")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
            }
        }
    }
    
    public void checkRewardVideo(){
    }

    public void showMessage(String message){
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the effects placeholder size, which is 0 until that view has been laid out.
     */
    public int getEffectViewWidth(){
        return mEffectsFragment.mPlaceHolder.getWidth();
    }

    public int getEffectViewHeight(){
        return mEffectsFragment.mPlaceHolder.getHeight();
    }


    /*
    In App Purchase
     */
    private void setupIAPOnCreate(){
        // Always created and activated here, even on non-Amazon builds; the lifecycle methods
        // activate or deactivate it only on Amazon builds.
        sampleIapManager = new SampleIapManager(this);
        sampleIapManager.activate();

        SamplePurchasingListener purchasingListener = new SamplePurchasingListener(sampleIapManager);
        Log.d(TAG, "onCreate: registering PurchasingListener");
        PurchasingService.registerListener(getApplicationContext(), purchasingListener);
    }

    /**
     * Only starts the request; the outcome reaches the registered purchasing listener, which may
     * call unlockAmazonSku.
     */
    public void startAmazonPurchase(String sku){
        RequestId requestId = PurchasingService.purchase(sku);
        Log.d(TAG, "startAmazonPurchase: requestId (" + requestId + ")");
    }

    //Callback when we click on a effect
    public boolean onEffectClick(Effect effect, EffectView effectView){
        // Remembers the effect and its view so a later purchase result or entitlement can update
        // them.
        mEffect = effect;
        mEffectView = effectView;
        String sku;
        try{
            // An effect whose SKU lookup throws is reported as locked.
            sku = effect.getSKU();
        }catch(Exception e){
            return false;
        }
        SharedPreferences pref = ALAppController.getSharedPreference();

        // Unlocked only when the preferences hold true for this SKU; missing entries default to
        // false.
        if(pref.getBoolean(sku,false) == true)
            return true;
        else
            return false;
    }

    /**
     * This actually unlocks the effect internally
     * @param sku
     */
    public void unlockAmazonSku(final String sku) {
        // The entitlement is written first, so the view refreshes posted below already see it as
        // unlocked.
        enableEntitlementForSKU(sku);

        //Run on UI thread to be able to create views
        Handler mainHandler = new Handler(this.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if(mEffectsFragment != null){
                    mEffectsFragment.getModel().updateEffectsHorizontalScrollView();
                    mEffectsFragment.getModel().updateEffectViews(-1);
                }
            }
        };
        mainHandler.post(myRunnable);

        //Post success
        if(ZaldatixApplication.isAmazonApp() && mEffectsFragment != null){
            Runnable postAmazonRunnable = new Runnable() {
                @Override
                public void run() {
                    mEffectsFragment.getModel().postAmazonBuy(sku);

                }
            };
            mainHandler.post(postAmazonRunnable);
        }
    }


    public void onPurchaseUpdatesResponseFailed(String requestId) {
        Log.i(TAG, "onPurchaseUpdatesResponseFailed: for requestId ("
                + requestId + ")");
    }


    /**
     * Stores the SKU as unlocked in the Amazon preferences file; commit writes synchronously
     * before any view update is posted.
     */
    private void enableEntitlementForSKU(String sku) {
        SharedPreferences sharedPrefs =
                ZaldatixApplication.context().getSharedPreferences(ALAppController.getAmazonSharedPreferenceName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putBoolean(sku, true);
        editor.commit();

        // Amazon builds return here because unlockAmazonSku already refreshes all effect views;
        // other builds refresh only the view remembered from the last click.
        if(ZaldatixApplication.isAmazonApp())
            return;

        if(mEffectView != null){
            Handler mainHandler = new Handler(this.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    mEffectView.setEffect(mEffect);
                }
            };
            mainHandler.post(myRunnable);

        }

    }
}
