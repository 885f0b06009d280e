package ly.appt.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatix.glJni.Constants;
import com.zaldatix.glJni.GL2JNILib;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.IntentHelper;
import ly.appt.newphoto.NewPhotoActivity;

/**
 * Home screen list of saved image folders. Tapping an item opens NewPhotoActivity to edit it, and
 * the options menu and store button change with ALAppController.getGenMode(). Calls that cast
 * getActivity() to MainActivity require this fragment to be hosted by MainActivity.
 */
public class PhotoListFragment extends Fragment implements AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener {
    public static final String TAG = "PhotoListFragment";
    static final int EDIT_IMAGE_REQUEST = 1;

    private static final int INTENT_CAPTURE_IMAGE = 3;

    static int womFreqCount = 0;

    @BindView(R.id.listview_photos) ListView mListView;

    @BindView(R.id.btn_camera) ImageButton cameraButton;

    PhotoListAdapter mAdapter;

    private Uri mPhotoURI;

    /**
     * Static, so the value is shared by every instance. onViewCreated overwrites it only for the
     * listed gen modes; any other mode keeps whatever value was set before. Null means no ad view
     * is set up.
     */
    private static String AD_UNIT_ID = null;
    private boolean showAds = true;
    Handler handler = new Handler();
    private CountDownTimer timer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The last two arguments ensure LayoutParams are inflated properly.
        View rootView = inflater.inflate(R.layout.fragment_photo_list, container, false);
        ButterKnife.bind(this, rootView);

        mListView.setOnItemClickListener(this);
        mListView.setDividerHeight(0);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Each listed mode picks the ad unit, or null for none. Vampify, Robotify, Dead Yourself,
        // Zombify and Wolfify also turn the promo and shop labels white. Wolfify hides the regular
        // camera and store buttons and shows the wolfify camera button instead.
        switch (ALAppController.getGenMode()){
                case Constants.FATIFY:
                    AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
                    break;
                case Constants.BALDIFY:
                    AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
                    break;
                case Constants.OLDIFY:
                    AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";
                    break;

                case Constants.BEARDIFY:
                    AD_UNIT_ID = null;
                    break;
                case Constants.VAMPIFY:
                case Constants.ROBOTIFY:
                case Constants.DEADYOURSELF:
                    AD_UNIT_ID = null;
                    TextView promoText = (TextView)view.findViewById(R.id.promo_text);
                    promoText.setTextColor(Color.WHITE);
                    TextView shopText = (TextView)view.findViewById(R.id.shop_text);
                    shopText.setTextColor(Color.WHITE);
                    break;

                case Constants.ZOMBIFY:
                    AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000004";
                    TextView promotext = (TextView)view.findViewById(R.id.promo_text);
                    promotext.setTextColor(Color.WHITE);
                    TextView shoptext = (TextView)view.findViewById(R.id.shop_text);
                    shoptext.setTextColor(Color.WHITE);
                    break;

                case Constants.WOLFIFY:
                    AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000005";
                    view.findViewById(R.id.btn_camera).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.btn_store).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.btn_camera_wolfify).setVisibility(View.VISIBLE);
                    TextView wolftext = (TextView)view.findViewById(R.id.promo_text);
                    wolftext.setTextColor(Color.WHITE);
                    TextView wolfstoretext = (TextView)view.findViewById(R.id.shop_text);
                    wolfstoretext.setTextColor(Color.WHITE);
                    break;
        }

        int genMode = ALAppController.getGenMode();
        // Set the adView.
        FrameLayout adContainer = (FrameLayout)view.findViewById(R.id.layout_top_adview);

        // An ad view is set up only when a unit id exists and ZaldatixApplication.isAmazonApp() is
        // false.
        if((AD_UNIT_ID != null) && !ZaldatixApplication.isAmazonApp()) {
            initAdView(adContainer);
        }
        else {
            // Sunface and Smokerface keep the container's layout. All other modes shrink it to 0x0 so it
            // takes no space but stays in the hierarchy. The params type assumes a LinearLayout
            // parent.
            if ((genMode != Constants.SUNFACE)&&(genMode != Constants.SMOKERFACE))
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
                adContainer.setLayoutParams(params);
            }
        }

        showWom();
    }

    void showWom() {
        ALAppController.getGenMode();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);

        // Add the path to the image so that it can be opened to view or edit the image.
        intent.putExtra("load_image", mAdapter.getItem(position).toString());

        startActivityForResult(intent, EDIT_IMAGE_REQUEST);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);//fade in and fade out
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EDIT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Reload the image list after an edit.
            ((MainActivity) getActivity()).imagesChanged();
        }

        // If the new photo launched for an empty list didn't finish with a result, close the app.
        else if (requestCode == SplashScreenFragment.REQUEST_CODE_NO_PHOTOS  &&  resultCode != Activity.RESULT_OK) {
            getActivity().finish();
            return;
        }

        // If there are no images to show, launch the new photo activity.
        File[] fileList = DataManager.getAllImageDirs();
        if (fileList.length == 0) {
            // Makes the next list load scroll back to the first item.
            MainActivity.shouldScrollToTop = true;

            final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
            startActivityForResult(intent, SplashScreenFragment.REQUEST_CODE_NO_PHOTOS);
            ((MainActivity) getActivity()).newPhotoOpened = true;
        }

        getActivity().overridePendingTransition (R.anim.fadein,R.anim.fadeout);//fade in and fade out
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check for any new photos to display.
        new LoadPhotoListTask().execute();

        resumeAdView();
        showWom();
    }

    @Override
    public void onPause() {
        // The ad view is paused before super.onPause; on destroy, it is torn down before
        // super.onDestroy.
        pauseAdView();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        destroyAdView();

        super.onDestroy();
    }

    @OnClick(R.id.btn_camera)
    public void onCameraClicked() {
        boolean shouldLaunchDeviceCamera = ALAppController.shouldLaunchDeviceCamera();
        if (shouldLaunchDeviceCamera) {
            showCameraGalleryMenu();
        } else {
            MainActivity.shouldScrollToTop = true;

            final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
            startActivity(intent);
        }
    }

    void showCameraGalleryMenu() {
        // setup the popup camera/gallery menu
        PopupMenu popup = new PopupMenu(getActivity(), cameraButton);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions_camera_gallery, popup.getMenu());

        // Force the menu icons to show through the popup's internal helper.
        try {
            Field field = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_camera:
                ALAppController.shouldLaunchPhotoGallery = false;
                ALAppController.isImageCaptured = true;
                break;

            case R.id.action_photo:
                ALAppController.shouldLaunchPhotoGallery = true;
                ALAppController.isImageCaptured = false;
                break;

            default:
                return false;
        }

        MainActivity.shouldScrollToTop = true;

        final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
        startActivity(intent);

        return true;
    }

    @OnClick(R.id.btn_promo)
    public void onPromoClicked() {
        ((BaseActivity)getActivity()).showMoreApps();
    }

    @OnClick(R.id.btn_store)
    public void onStoreClicked() {
        int genMode = ALAppController.getGenMode();

        // Wolfify routes the store button to the full-moon and potion dialog.
        if (genMode != Constants.WOLFIFY) {
            handleStoreButton();
         }
        else
            handleWolfifyStoreButton();
    }

    @OnClick(R.id.btn_camera_wolfify)
    public void onCameraWolfifyClicked() {
        final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.photo_list, menu);

        // Smokerface hides the hashtag and more-apps entries. Both ids must exist in
        // R.menu.photo_list, or findItem returns null.
        if (ALAppController.getGenMode() == Constants.SMOKERFACE) {
            menu.findItem(R.id.action_hashtag).setVisible(false);
            menu.findItem(R.id.action_more_apps).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int genMode = ALAppController.getGenMode();

        switch (item.getItemId()) {
            case R.id.action_more_apps:
                ((BaseActivity)getActivity()).showMoreApps();
                return true;
            case R.id.action_hashtag: {
                // Without the fixed page, the tag URL is built from the app name lowercased with
                // the default locale. For example, "Sunface" becomes ".../tags/sunface".
                if (ALAppController.shouldShowZaldatixInstagramPage()) {
                    IntentHelper.startIntentWithURL(getActivity(), "https://instagram.com/example");
                } else {
                    final String appName = ALAppController.getAppName();

                    IntentHelper.startIntentWithURL(getActivity(), "https://instagram.com/explore/tags/" + appName.toLowerCase());
                }
                return true;
            }

            case R.id.action_support: {
                // Smokerface and Sunface open an email chooser; every other mode opens the support URL.
                if (genMode == Constants.SMOKERFACE) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{"info@customer.example"});
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Smokerface");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Please describe issues or feedback in detail here:\n\n\n");
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                }

               else if (genMode == Constants.SUNFACE) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{"info@customer.example"});
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sunface");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Please describe issues or feedback in detail here:\n\n\n");
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                }

                else {
                    IntentHelper.startIntentWithURL(getActivity(), "https://support.example/home");
                }
                return true;
            }

            case R.id.action_termofuse:
                // Smokerface and Sunface get their own terms and privacy pages; all other modes share one
                // pair.
                if (genMode  == Constants.SMOKERFACE || genMode == Constants.SUNFACE ){
                    IntentHelper.startIntentWithURL(getActivity(), "http://customer.example/tos/");
                }
                else {
                    IntentHelper.startIntentWithURL(getActivity(), "http://www.maker.example/terms-of-service/");
                }
                return true;

            case R.id.action_privacypolicy:
                if (genMode  == Constants.SMOKERFACE || genMode == Constants.SUNFACE ){
                    IntentHelper.startIntentWithURL(getActivity(), "http://customer.example/privacy/");
                }
                else {
                    IntentHelper.startIntentWithURL(getActivity(), "http://www.maker.example/privacy-policy/");
                }
                return true;

        }

        // Items not handled above fall through to the framework.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the first list item with the store shown. Does nothing if the adapter has not been
     * created yet or has no first item.
     */
    void handleStoreButton() {
        Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
        if (intent == null) return;

        if (mAdapter == null || mAdapter.getItem(0) == null) return;
        
        // Add the path to the image so that it can be opened with the store shown.
        intent.putExtra("load_image", mAdapter.getItem(0).toString());
        intent.putExtra("show_store", true);

        startActivityForResult(intent, EDIT_IMAGE_REQUEST);

        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);//fade in and fade out
    }

    /**
     * daysUntilFullMoon() comes from the native GL2JNILib; 0 means today is the full moon. Both
     * dialogs are non-cancelable, so the user must press a button. Every path opens list item 0
     * with one of the extras "transform_fullmoon", "transform" or "show_store", so, as in
     * handleStoreButton, nothing happens until the adapter has a first item.
     */
    void handleWolfifyStoreButton() {
        if (mAdapter == null || mAdapter.getItem(0) == null) return;

        // At full moon the store button offers a free transform; otherwise it offers
        // a potion transform, or the store if the user has no potions.
        GL2JNILib glJni = new GL2JNILib();
        final int daysUntilFullMoon = glJni.daysUntilFullMoon();

        // It's full moon! Transform for free.
        if (daysUntilFullMoon == 0) {
            String positiveText = "Transform!";

            new AlertDialog.Builder(getActivity())
                    .setTitle("It's the full moon!")
                    .setMessage("It's the full moon! Transform now for FREE?")
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
                            intent.putExtra("load_image", mAdapter.getItem(0).toString());
                            intent.putExtra("transform_fullmoon", true);

                            startActivityForResult(intent, EDIT_IMAGE_REQUEST);
                        }
                    })
                    .setNegativeButton(ZaldatixApplication.context().getString(R.string.not_now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ZaldatixApplication.context());
            // Potion count from the default preferences, 0 when unset. A count of 0 turns the
            // positive button into a store link instead of a transform.
            final int nPotion = prefs.getInt("PREFERENCE_WOLFIFY_POTION_NUM", 0);
            String positiveText = "Transform!";

            if (nPotion == 0) {
                positiveText = "Get Potions!";
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle("Full moon in " + daysUntilFullMoon + " days!")
                    .setMessage("Use 10 Wolf Potions to transform now, or wait for the full moon?")
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
                            intent.putExtra("load_image", mAdapter.getItem(0).toString());

                            if (nPotion == 0) {
                                intent.putExtra("show_store", true);
                                startActivityForResult(intent, EDIT_IMAGE_REQUEST);
                            }
                            else {
                                intent.putExtra("transform", true);
                                startActivityForResult(intent, EDIT_IMAGE_REQUEST);
                            }
                        }
                    })
                    .setNegativeButton("Wait", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    // Ad view hooks; left empty here.
    void initAdView(FrameLayout adContainer) {
    }

    void resumeAdView() {
    }

    void pauseAdView() {
    }

    void destroyAdView() {
    }

    public void reloadListView() {
        // Uses the thread-pool executor so this reload is not queued behind other serial
        // AsyncTasks.
        new LoadPhotoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the image folders off the main thread. isAdded() is checked at each stage because the
     * fragment may be detached while the load runs. A null result means the fragment was not
     * added, and the adapter is left untouched.
     */
    private class LoadPhotoListTask extends AsyncTask<Void, Void, File[]> {

        @Override
        protected void onPreExecute() {
            if (!isAdded()) return;
        }

        @Override
        protected File[] doInBackground(Void... arg0) {
            if (isAdded()) {
                return DataManager.getAllImageDirs();
            }

            return null;
        }

        @Override
        protected void onPostExecute(File[] list) {
            if (mListView == null) return;
            if (!isAdded()) return;

            MainActivity activity = (MainActivity)getActivity();
            if (activity == null) return;

            // Only make a new adapter and hook it to the listview if there is no listview adapter already set up.
            if (mAdapter == null) {
                mAdapter = new PhotoListAdapter(getActivity());
                mListView.setAdapter(mAdapter);
            }

            // Updates the listview if the number of files has changed, or if a photo was edited.
            if (list != null  &&  (mAdapter.getCount() != list.length || activity.haveImagesChanged())) {
                mAdapter.swapData(list);
                activity.photoListUpdated();
            }

            // The flag is cleared before posting, so one request produces exactly one scroll, run
            // 1000 ms later.
            if (MainActivity.shouldScrollToTop) {
                MainActivity.shouldScrollToTop = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.smoothScrollToPositionFromTop(0, 0);
                    }
                }, 1000); //time is in milliseconds;
            }

            if (showAds && (getActivity() != null)  &&  mAdapter.getCount() > 0){
                showAds = false;
            }
        }
    }
}
