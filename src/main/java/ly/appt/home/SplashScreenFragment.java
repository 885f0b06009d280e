/*
 * Shows copy progress on a splash screen, then replaces itself with the photo list. onCreateView
 * starts a thread that polls StorageHelper and moves the progress bar. onActivityCreated gives
 * some modes a dark background, then runs a task that initializes DataManager off the main thread
 * and reads the image dirs. When the task ends and the fragment is still added, it puts a
 * PhotoListFragment into the activity's content view. If no photos were found and
 * MainActivity.shouldLaunchCamera is set, it clears that flag and starts NewPhotoActivity with
 * REQUEST_CODE_NO_PHOTOS.
 */
package ly.appt.home;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zaldatix.glJni.Constants;

import java.io.File;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

public class SplashScreenFragment extends Fragment {
    private static final String TAG = "SplashScreenFragment";

    /**
     * PhotoListFragment.onActivityResult also checks this code, and finishes the activity when
     * this request ends without RESULT_OK.
     */
    public static final int REQUEST_CODE_NO_PHOTOS = 5;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_splash_screen, container, false);

        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        // The bar runs from 0 to 100, and StorageHelper.getProgress() values are set on it as they
        // are.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // Polls every 100 ms until StorageHelper reports the copy finished or the fragment is no
        // longer added. Interrupts are swallowed.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Poll the copy progress until StorageHelper has finished copying.
                while (!StorageHelper.getFinishedCopying() && isAdded()) {
                    try{
                        Thread.sleep(100);
                    }
                    catch (Exception e) {}
                    // Progress is read after each sleep, so the bar moves about every 100 ms. It
                    // gets no final update after the loop ends.
                    progressBar.setProgress(StorageHelper.getProgress());
                }
            }
        };

        thread.start();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.splash_linearlayout);

        // Zombify, Wolfify, Robotify and Vampify get a dark splash background.
        if (ALAppController.getGenMode() == Constants.ZOMBIFY || ALAppController.getGenMode() == Constants.WOLFIFY
                || ALAppController.getGenMode() == Constants.ROBOTIFY || ALAppController.getGenMode() == Constants.VAMPIFY) {
            linearLayout.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
        }

        new AsyncTask<Void, Void, File[]>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected File[] doInBackground(Void... arg0) {
                if (isAdded()) {
                    // DataManager.initialize needs getActivity(), so it runs only while the
                    // fragment is added. getAllImageDirs is still called either way.
                    DataManager.initialize(getActivity());
                }
                return DataManager.getAllImageDirs();
            }

            @Override
            protected void onPostExecute(File[] list) {
                // The isAdded check keeps getFragmentManager and getActivity from being used after
                // the fragment is detached. commitAllowingStateLoss lets the replace go ahead even
                // after the activity has saved its state.
                if (isAdded()) {
                    // Replace this fragment with the PhotoListFragment.
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new PhotoListFragment(), PhotoListFragment.TAG)
                            .commitAllowingStateLoss();

                    // Launch the new photo activity right away if there are no photos and it was requested.
                    if ((list == null || list.length == 0) && MainActivity.shouldLaunchCamera) {
                        // The flag is cleared before launching, so one request opens the new photo
                        // screen only once.
                        MainActivity.shouldLaunchCamera = false;

                        final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
                        // This is started on the activity rather than on this fragment, so the
                        // result goes to the activity's onActivityResult.
                        getActivity().startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
                    }
                }

            }
        }.execute();

    }
}
