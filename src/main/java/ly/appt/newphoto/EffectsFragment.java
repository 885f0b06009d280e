/*
 * Shows a photo with a face effect in a GL view and lets the user choose effects from horizontal
 * strips, unlock paid ones, adjust face points, save the result, share it through a custom app
 * chooser and answer a review prompt. onCreateView loads or builds the Model and starts the GLView
 * renderer. onViewCreated wires the tab radio buttons to the model, and onActivityCreated fills
 * the effect strip. Most later actions call into mModel. mPathFromIntent (null for a new photo)
 * decides where saves go. Background threads poll the model for snapshot or video completion and
 * post their UI work back through the shared handler.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatix.glJni.Constants;
import com.zaldatix.glJni.GL2JNILib;
import com.facebook.profileexpression.FacebookProfileMediaUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.GLView;
import ly.appt.IAB.IABSupport;
import ly.appt.IAB.IABSupportCallback;
import ly.appt.R;
import ly.appt.blazar.AppModelFactory;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.home.BaseActivity;
import ly.appt.sunface.SunfaceEffectFactory;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

/**
 * Acts as the click listener for every effect strip and for the share popup menu. Effect taps go
 * through onEffectClick, and share-menu choices go through onMenuItemClick and then
 * launchShareMenu.
 */
public class EffectsFragment extends LargeViewFragment implements EffectsHorizontalScrollView.OnEffectClickListener, PopupMenu.OnMenuItemClickListener {

    private final static String TAG = EffectsFragment.class.getSimpleName();

    /**
     * Holds the saved-image path from the "load_image" intent extra and stays null for a photo
     * taken in this session. isNewFace, goBack, editApplyButtonClick and buttonSaveClick branch on
     * it to decide whether to write back into that file or create a new one.
     */
    private String mPathFromIntent = null;
    /**
     * Loaded or created in onCreateView. It stays null if that setup throws, and the radio
     * listeners, onViewCreated and onResume check for that before using it.
     */
    private Model mModel;

    /**
     * Comes from SunfaceEffectFactory. It stays null if setup threw before that call, and
     * onActivityCreated then skips filling the strips.
     */
    private Effect[] mEffects;
    /**
     * The entry of mEffects whose class exactly matches the loaded model's effect or the
     * default_effect resource. It is replaced on each accepted effect tap and stays null when no
     * class matches.
     */
    private Effect mSelectedEffect;
    /**
     * Set when the image is handed to another app. The share dialog's Done button and its cancel
     * path show the review prompt only while this is true, and clear it first, so the prompt is
     * considered once per share.
     */
    public boolean mShared = false;
    /**
     * Blocks a second in-app purchase flow from starting while one is open. purchaseEffect sets
     * it, and enableShowingIAP clears it 500 ms after any billing callback.
     */
    private boolean isShowingIAP = false;

    /**
     * All four strips get this fragment as their click listener in onActivityCreated, but only
     * this one is filled with mEffects here.
     */
    @BindView(R.id.effects_scroll_view)
    EffectsHorizontalScrollView mEffectsHorizontalScrollView;
    @BindView(R.id.detail_scroll_view)
    EffectsHorizontalScrollView mDetailHorizontalScrollView;
    @BindView(R.id.mix_scroll_view)
    EffectsHorizontalScrollView mMixHorizontalScrollView;
    @BindView(R.id.video_scroll_view)
    EffectsHorizontalScrollView mVideoHorizontalScrollView;
    /**
     * Scaled with scaleBlazarView in onCreateView and given the model's renderer once the model
     * exists.
     */
    @BindView(R.id.glTestView)
    GLView mGlView;
    /**
     * Scaled in onActivityCreated, after the activity exists, in the same way the GL view is
     * scaled during view creation.
     */
    @BindView(R.id.preview)
    public View mPlaceHolder;

    @BindView(R.id.shareButton)
    ImageButton shareButton;
    @BindView(R.id.edit_apply_button)
    ImageButton editApplyButton;
    @BindView(R.id.buttonDelete)
    ImageButton buttonDelete;
    @BindView(R.id.buttonSave)
    Button buttonSave;
    @BindView(R.id.effectRadioButton)
    RadioButton effectRadioButton;
    @BindView(R.id.crossEffectRadioButton)
    RadioButton crossEffectRadioButton;
    @BindView(R.id.videoEffectRadioButton)
    RadioButton videoEffectRadioButton;
    @BindView(R.id.infoImageView)
    ImageView infoImageView;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and binds the layout, sizes the info image, then sets up the model. Every step
     * after binding sits in one try block, so any failure is logged and toasted, the view is still
     * returned, and mModel may be left null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_effects, container, false);

        // Must run before any bound field is used: scaleBlazarView and infoImageView below would
        // otherwise see null views.
        ButterKnife.bind(this, rootView);

        scaleBlazarView(mGlView);

        ViewGroup.LayoutParams imageViewLayoutParams = infoImageView.getLayoutParams();

        // The display size is in pixels, so on a 1080x1920 screen the info image becomes 1080 px
        // wide while its height keeps the layout value.
        Point screenDimensions = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(screenDimensions);
        imageViewLayoutParams.width = screenDimensions.x;

        infoImageView.setLayoutParams(imageViewLayoutParams);

        try {
            Class<? extends Effect> effectClass = null;

            // Saved-image path: the file is first made the working image, and the Model is then
            // loaded from the working path, not from the extra directly.
            if (null != getActivity().getIntent().getExtras() && getActivity().getIntent().getExtras().containsKey("load_image")) {
                mPathFromIntent = getActivity().getIntent().getExtras().getString("load_image");
                DataManager.loadWorkingImage(mPathFromIntent);
                mModel = AppModelFactory.load(getActivity(), DataManager.getWorkingImagePath());

                // The class of the loaded model's effect is kept so the matching instance in the
                // fresh mEffects array can be selected below.
                if (null != mModel.getEffect()) {
                    effectClass = mModel.getEffect().getClass();
                }
                // The flag must be set on the fragment before its view is created, because it is
                // copied only here and only for loaded models.
                mModel.shouldLaunchShareMenu = shouldLaunchShareMenu;

            } else {
                effectClass = null;
                // New photo: an empty default_effect string means no effect starts selected.
                // Otherwise the string is resolved as a class name, and an unknown name throws
                // ClassNotFoundException into the catch below.
                String defaultEffectName = getResources().getString(R.string.default_effect);
                if (!defaultEffectName.equals("")) {
                    effectClass = (Class<? extends Effect>) Class.forName(defaultEffectName);
                }
            }

            mEffects = SunfaceEffectFactory.getEffects();
            mSelectedEffect = null;

            // if a class was defined, then we have to set the selected effect for the given app
            if (null != effectClass) {
                // Matches by exact class, so subclasses do not count. The first match wins, and
                // with no match mSelectedEffect stays null.
                for (Effect effect : mEffects) {
                    if (effect.getClass().equals(effectClass)) {
                        mSelectedEffect = effect;
                        break;
                    }
                }
            }

            // no saved image was loaded, so create a new model from the current photo
            if (null == mPathFromIntent) {
                // A new model needs the current bitmap, face vectors and gender from the hosting
                // NewPhotoActivity. Any other host makes this cast throw, which is caught below.
                NewPhotoActivity activity = ((NewPhotoActivity) getActivity());
                mModel = AppModelFactory.create(
                        getActivity(),
                        DataManager.getWorkingImagePath(),
                        activity.getCurrentBitmap(),
                        activity.getCurrentFaceVectors(),
                        mSelectedEffect,
                        activity.isMale());
            }

            // Runs only after mModel is assigned on either path. Passing the model earlier would
            // hand the renderer null.
            mGlView.initRenderer(mModel);

        } catch (Exception ex) {
            Log.e(TAG, "Could not initialize Blazar rendering", ex);
            Toast.makeText(getActivity(), "An error occurred setting up the animation effect", Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    /**
     * mModel can be null if setup failed in onCreateView. The radio listeners below then leave the
     * model alone.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (mModel != null) {
            mModel.onViewCreated();
        }

        ((NewPhotoActivity) getActivity()).createProgressBar();

        // These five gen modes recolour the share icon white and the delete icon red. Every other
        // mode keeps the tints from the layout.
        if (ALAppController.getGenMode() == Constants.ZOMBIFY || ALAppController.getGenMode() == Constants.WOLFIFY ||
                ALAppController.getGenMode() == Constants.ROBOTIFY || ALAppController.getGenMode() == Constants.VAMPIFY ||
                ALAppController.getGenMode() == Constants.SMOKERFACE) {
            shareButton.setColorFilter(Color.parseColor("#FFFFFFFF"));
            buttonDelete.setColorFilter(Color.parseColor("#FFFF0000"));
        }

        // The three checked-change listeners make the radio buttons behave as tabs. The checked
        // one gets tab_bg, the other two lose their background, and the model is told which strip
        // to show. Uncheck events, where isChecked is false, are ignored, so each tap triggers one
        // model call.
        effectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    effectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    crossEffectRadioButton.setBackgroundResource(0);
                    videoEffectRadioButton.setBackgroundResource(0);
                    if (mModel != null) mModel.effectRadioButtonTapped();
                }
            }
        });

        crossEffectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    effectRadioButton.setBackgroundResource(0);
                    crossEffectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    videoEffectRadioButton.setBackgroundResource(0);
                    if (mModel != null) mModel.crossEffectRadioButtonTapped();
                }
            }
        });

        videoEffectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    effectRadioButton.setBackgroundResource(0);
                    crossEffectRadioButton.setBackgroundResource(0);
                    videoEffectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    if (mModel != null) mModel.videoEffectRadioButtonTapped();
                }
            }
        });

        // Gives press feedback: a highlight colour on ACTION_DOWN, then on ACTION_UP or
        // ACTION_CANCEL either tab_bg if checked or fully transparent. Returning false leaves the
        // event unconsumed, so the button still handles the click and checks itself.
        effectRadioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    effectRadioButton.setBackgroundColor(Color.parseColor("#ff33b5e5"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (effectRadioButton.isChecked()) {
                        effectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    } else {
                        effectRadioButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    }
                }
                return false;
            }
        });

        crossEffectRadioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    crossEffectRadioButton.setBackgroundColor(Color.parseColor("#ff33b5e5"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (crossEffectRadioButton.isChecked()) {
                        crossEffectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    } else {
                        crossEffectRadioButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    }
                }
                return false;
            }
        });

        // Checking the first tab fires its listener, which sets the tab backgrounds and calls
        // effectRadioButtonTapped. When the button is already checked, setChecked(true) would not
        // fire the listener, so the call is skipped.
        if (!effectRadioButton.isChecked()) {
            effectRadioButton.setChecked(true);
        }

    }

    /**
     * Inflates the more-apps action menu and hides the more-apps item in SMOKERFACE mode only.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actions_more_apps, menu);
        super.onCreateOptionsMenu(menu, inflater);
        if (ALAppController.getGenMode() == Constants.SMOKERFACE) {
            menu.findItem(R.id.action_more_apps).setVisible(false);
        }
    }

    /**
     * Delete goes through ConfirmDialog, and edit puts the model into edit mode. Share shows a
     * toast and returns false, so the framework keeps offering the item to other handlers. Home
     * returns whatever goBack reports.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                DialogFragment df = new ConfirmDialog();
                df.show(getFragmentManager(), "confirm_delete_dialog");
                return true;
            case R.id.action_more_apps:
                ((BaseActivity) getActivity()).showMoreApps();
                return true;
            case R.id.action_edit_face:
                mModel.prepareEditMode();
                return true;
            case R.id.action_share:
                Toast.makeText(getActivity(), R.string.notice_taking_snapshot, Toast.LENGTH_LONG).show();
                return false;
            case android.R.id.home:
                return goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return true if editing a picture that was not loaded from a saved file.
     */
    public boolean isNewFace() {
        return (null == mPathFromIntent);
    }

    /**
     * Unwinds one layer per call: an open edit mode first, then a visible detail strip, then
     * leaving the screen. For example, with edit mode open over a visible detail strip, the first
     * back cancels the edit, the second closes the strip and the third leaves. It returns true
     * when handling ends here and false while a save is still running.
     */
    boolean goBack() {
        Activity parent = getActivity();
        // Edit mode is detected from the visibility of edit_control_view in the activity's layout.
        // The engine's pending edit is cancelled before the model leaves edit mode.
        if (parent != null && parent.findViewById(R.id.edit_control_view) != null && parent.findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
            mModel.getEngine().getGl2jniLib().cancelEditResult();
            mModel.exitEditMode();
            return true;
        }
        if (mDetailHorizontalScrollView.getVisibility() == View.VISIBLE) {
            mModel.closeDetailView();
            return true;
        }
        // Captured before prepareToGoBackToScrollView runs, so the save-or-skip decision uses the
        // effect state as it was when back was pressed.
        boolean effectChanged = mModel.didChangeEffect();
        mModel.prepareToGoBackToScrollView();
        if (parent != null) {
            // Loaded from a saved image with an unchanged effect: nothing to save
            if (null != mPathFromIntent && !effectChanged) {
                // Finishes with RESULT_OK, an empty result Intent and a fade transition, without
                // writing anything.
                Intent resultData = new Intent();
                parent.setResult(Activity.RESULT_OK, resultData);
                parent.finish();
                parent.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else {
                // Blocks all touches on the window while the save runs. buttonSaveClick finishes
                // the activity afterwards, so this path never clears the flag.
                parent.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);



                // save after a short delay
                Thread progressThread = new Thread() {
                    public void run() {
                        try {
                            // The 50 ms pause runs on a worker thread, and an interrupted sleep is
                            // ignored so the save still happens.
                            sleep(50);
                        } catch (Exception e) { }

                        // buttonSaveClick touches the GL model and the activity, so it is posted
                        // through handler, which is bound to the looper of the thread that
                        // constructed the fragment.
                        handler.post(new Runnable() {
                            public void run() {
                                buttonSaveClick();
                            }
                        });
                    }
                };
                progressThread.start();
                return false; // go back transaction is not done yet
            }
        }
        return true; // go back transaction is done
    }

    /**
     * Scales the placeholder, then fills the effect strip only when setup got as far as building
     * mEffects. The selection is highlighted only for a non-empty list, and the model then syncs
     * the strip and its selected effect.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        scaleBlazarView(mPlaceHolder);

        if (null != mEffects) {
            mEffectsHorizontalScrollView.addEffects(mEffects);
            mEffectsHorizontalScrollView.setOnEffectClickListener(this);
            mDetailHorizontalScrollView.setOnEffectClickListener(this);
            mMixHorizontalScrollView.setOnEffectClickListener(this);
            mVideoHorizontalScrollView.setOnEffectClickListener(this);

            if (mEffects.length > 0) {
                mEffectsHorizontalScrollView.setSelectedEffect(mSelectedEffect);
            }

            mModel.updateEffectsHorizontalScrollView();
            mModel.setSelectedEffect();
        }
    }

    /**
     * Returns true when the effect is applied and false when it is withheld. Free effects skip all
     * checks. A paid effect passes if billing reports it purchased or the activity's own
     * onEffectClick returns true. Otherwise a product interstitial is tried, and only if none is
     * showing and none could be shown does the purchase flow start.
     */
    @Override
    public boolean onEffectClick(final Effect effect, EffectView view) {

        IABSupport iabSupport = IABSupport.getInstance();
        final NewPhotoActivity activity = ((NewPhotoActivity) getActivity());

        if (!effect.isFree()) {
            if (!ZaldatixApplication.isAmazonApp()) {

                try {
                    // Short-circuit order: a purchased effect never reaches the activity callback,
                    // and the interstitial and purchase steps run only when both checks say no.
                    if (!iabSupport.isPurchased(effect) && !activity.onEffectClick(effect, view)) {
                        if(!mModel.isShowingProductInterstitial() && !mModel.showProductInterstitial(effect)) {
                            purchaseEffect(effect);
                        }
                        return false;
                    }
                } catch (Exception ex) {
                    return false;

                }

            // amazon store purchase
            } else {
                Log.i(TAG, "Amazon");
                try {
                    if (!activity.onEffectClick(effect, view)) {
                        if(!mModel.isShowingProductInterstitial() && !mModel.showProductInterstitial(effect)) {
                            purchaseEffect(effect);
                        }
                        return false;
                    }
                } catch(Exception ex) { }


            }
        }

        // Reached for free effects, purchased ones and those the activity accepted. The model
        // switches to the tapped effect.
        mSelectedEffect = effect;
        mModel.setEffect(effect);

        // Calling onResume directly resets the model's snapshot, so the next save or share
        // captures the new effect. It also runs super.onResume again.
        onResume();  // reset the snapshot for the new effect

        return true;
    }

    /**
     * In the alternate-store build, the effect's SKU is handed to the activity, and a
     * FreeEffectException from getSKU is only printed. Otherwise, guarded by isShowingIAP, a demo
     * of the effect is shown and the billing purchase starts. Each callback, and a failure to
     * start, schedules the guard's release, and success or already_purchased unlocks the effect in
     * the model.
     */
    void purchaseEffect(final Effect effect) {

        if (ZaldatixApplication.isAmazonApp()) {
            NewPhotoActivity activity = ((NewPhotoActivity) getActivity());

            try {
                activity.startAmazonPurchase(effect.getSKU());
            } catch (FreeEffectException ex) {
                ex.printStackTrace();
            }

        } else {

            // A second tap while the billing UI is open is dropped here, before the demo is shown
            // again.
            if(isShowingIAP) return;
            isShowingIAP = true;
            mModel.showEffectDemo(effect);

            IABSupport iabSupport = IABSupport.getInstance();

            try {
                // The callbacks run whenever billing answers. All three release the guard, but
                // only success and already_purchased unlock the effect, and success also shows a
                // thank-you toast.
                iabSupport.purchaseEffect(getActivity(), effect, new IABSupportCallback() {
                    @Override
                    public void success() {
                        Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_LONG).show();
                        enableShowingIAP();
                        mModel.unlockEffect(effect);
                    }

                    @Override
                    public void error() {
                        enableShowingIAP();
                    }

                    @Override
                    public void already_purchased() {
                        enableShowingIAP();
                        mModel.unlockEffect(effect);
                    }

                });
            } catch (Exception ex) {
                ex.printStackTrace();
                enableShowingIAP();
            }

        }
    }

    /**
     * Bound to the looper of the thread that constructed the fragment. Every worker thread in this
     * class posts its UI work through it.
     */
    Handler handler = new Handler();
    /**
     * The guard is cleared 500 ms after the call, on the handler's thread, so paid-effect taps in
     * that window still do not start a new purchase. An interrupted sleep skips the post and
     * leaves the guard set.
     */
    public void enableShowingIAP() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // wait for safety
                    Thread.sleep(500);

                    // do work on UI thread
                    handler.post(new Runnable() {
                        public void run() {
                            isShowingIAP = false;
                        }
                    });
                } catch(Exception ex) {}
            }
        }).start();
    }

    /**
     * Static, so the framework can recreate it without an outer fragment instance. Delete removes
     * the saved item recursively at the path in the "load_image" extra, then finishes the activity
     * with RESULT_OK. Cancel does nothing.
     */
    public static class ConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.delete_title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.delete_message);

            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion is attempted only when the intent carries an extras bundle, and it
                    // reads the path from the "load_image" key.
                    if (null != getActivity().getIntent().getExtras()) {
                        StorageHelper.deleteRecursive(new File(getActivity().getIntent().getExtras().get("load_image").toString()));
                    }
                    if (getActivity() != null) {
                        Intent resultData = new Intent();
                        getActivity().setResult(Activity.RESULT_OK, resultData);
                        getActivity().finish();
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            return builder.create();
        }
    }

    /**
     * Shows the same confirmation as the delete menu action, under the same fragment tag.
     */
    @OnClick(R.id.buttonDelete)
    public void buttonDeleteClick() {
        DialogFragment df = new ConfirmDialog();
        df.show(getFragmentManager(), "confirm_delete_dialog");
    }

    /**
     * If the model judges the edit sufficient, the feature points are saved and the engine applies
     * the edit. A loaded image also gets its points written to its file and didEdit set. Exit is
     * then requested through shouldExitEditMode rather than done here. Otherwise edit mode is
     * left, the engine's edit is cancelled and window touches are re-enabled.
     */
    @OnClick(R.id.edit_apply_button)
    public void editApplyButtonClick() {
        if (mModel.didEditEnough()) {
            // The progress bar is shown and hidden around these synchronous calls, all inside this
            // one click handler.
            mModel.showProgressBar();
            mModel.saveFeaturePoints();
            mModel.getEngine().getGl2jniLib().applyEditResult();
            // Only an image loaded from a file has a saved location to write the feature points
            // into.
            if (null != mPathFromIntent) {
                DataManager.saveWorkingFeaturePoints(new File(mPathFromIntent));
                mModel.didEdit = true;
            }
            mModel.shouldExitEditMode = true;
            mModel.hideProgressBar();

        } else {
            mModel.exitEditMode();
            mModel.getEngine().getGl2jniLib().cancelEditResult();
            // Re-enables touches that goBack may have blocked with FLAG_NOT_TOUCHABLE.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @OnClick(R.id.buttonSave)
    public void buttonSaveClick() {
        GL2JNILib gl2JNILib = mModel.getEngine().getGl2jniLib();
        // some modes update the thumbnail to the processed image before saving and wait longer for the snapshot
        int takeSnapshotDelay = 50;
        // Beardify and Stacheify update the thumbnail and poll every 1000 ms instead of every 50 ms.
        // Wolfify stops its full-moon effect before the snapshot.
        switch (ALAppController.getGenMode()) {
            case Constants.BEARDIFY:
            case Constants.STACHEIFY:
                gl2JNILib.updateThumbnail();
                takeSnapshotDelay = 1000;
                break;
            case Constants.WOLFIFY:
                gl2JNILib.stopWolfifyFullMoon();
                break;
            default:
                break;
        }

        // Requested only after the mode-specific thumbnail update or full-moon stop above, so the
        // snapshot reflects those changes.
        mModel.takeSnapshot();

        // Wait for the snapshot and save in background
        final int sleepTimeFinal = takeSnapshotDelay;
        Thread progressThread = new Thread() {
            public void run() {
                try {
                    // The loop has no timeout and ends only when the model reports a snapshot. An
                    // interrupted sleep drops out of it, and the save still runs.
                    while (!mModel.hasTakenSnapshot()) {
                        sleep(sleepTimeFinal);
                    }
                } catch (Exception e) {
                }

                // A loaded image is written back to its own path. A new photo goes to whatever
                // location the no-argument saveWorkingImage picks.
                if (null != mPathFromIntent) {
                    DataManager.saveWorkingImage(new File(mPathFromIntent));
                } else {
                    DataManager.saveWorkingImage();
                }

                handler.post(new Runnable() {
                    public void run() {
                        // The fragment may have been detached while the worker waited, in which
                        // case the result and finish are skipped.
                        if (getActivity() != null) {
                            Intent resultData = new Intent();
                            getActivity().setResult(Activity.RESULT_OK, resultData);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    }
                });
            }
        };
        progressThread.start();
    }

    @OnClick(R.id.shareButton)
    public void shareButtonClick() {
        mModel.takeSnapshotForShare();
        Thread thread = new Thread() {
            public void run() {
                try {
                    while (!mModel.hasTakenSnapshot()) {
                        sleep(50);
                    }
                } catch (Exception e) {
                }

                handler.post(new Runnable() {
                    public void run() {
                        PopupMenu popup = new PopupMenu(EffectsFragment.this.getActivity(), shareButton);

                        // The dismiss listener is empty, so closing the popup without a choice has
                        // no effect.
                        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                            @Override
                            public void onDismiss(PopupMenu menu) {
                            }

                        });
                        popup.setOnMenuItemClickListener(EffectsFragment.this);

                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.actions, popup.getMenu());

                        try {
                            // Uses reflection to reach the PopupMenu's internal helper held in the
                            // "mPopup" field and call its setForceShowIcon(true), so the action
                            // icons appear. Any failure is printed and the menu is shown without
                            // icons.
                            Field mFieldPopup= popup.getClass().getDeclaredField("mPopup");
                            mFieldPopup.setAccessible(true);
                            Object menuPopupHelper = mFieldPopup.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        popup.show();
                    }
                });

            }
        };
        thread.start();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.action_share_video :
                saveVideo();
                new Thread() {
                    public void run() {
                        try {
                            // The one-second wait comes before the first check of isSavingVideo.
                            // An interrupted sleep skips straight to opening the share sheet.
                            sleep(1000);
                            while (mModel.isSavingVideo) {
                                sleep(1000);
                            }
                        } catch (Exception e) {
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                launchShareMenu(ShareMode.VIDEO);
                            }
                        });
                    }
                }.start();
                return true;

            case R.id.action_share:
                launchShareMenu(ShareMode.PHOTO);
                return true;

            case R.id.action_save:
                saveImage();
                launchShareMenu(ShareMode.PHOTO);
                return true;

        }

        return false;
    }

    void saveImage() {
        mModel.saveImageToGallery();
    }

    void saveVideo() {
        mModel.saveVideo();
    }

    /**
     * Picks the dialog title, the exported file name and the MIME type used by launchShareMenu.
     */
    enum ShareMode {
        PHOTO, VIDEO, GIF
    }


    /**
     * Copied into a loaded model only during onCreateView, so it must be set before the view is
     * created.
     */
    public boolean shouldLaunchShareMenu = false;

    /**
     * State shared by launchShareMenu and its listeners: appInfo holds the listed apps in row
     * order, and shareIntent and imgUri are reused by startShareIntent and the profile deep link.
     * Each launch replaces all of them.
     */
    List<ResolveInfo> appInfo;
    String shareBody, shareSubject;
    AlertDialog shareDialog;
    Uri imgUri;
    Intent shareIntent;

    /**
     * Builds an ACTION_SEND intent for the exported file and lists the apps that accept it in a
     * custom dialog. Tapping a row targets that app's package, adds share text and starts the
     * intent. For GIF, every "mp4" in the video name becomes "gif", so "clip.mp4" is shared as
     * "clip.gif".
     */
    public void launchShareMenu(ShareMode mode){

        // Launch share menu
        final Activity activity = getActivity();
        // A detached fragment has no activity to show the dialog on, so nothing happens.
        if(activity == null) return;

        int title;
        String mimetype = "", filename = "";

        // Select mime type
        switch(mode) {
            case PHOTO :
                title = R.string.share_image;
                filename = mModel.currentJpegName;
                mimetype = "image/*";
                break;
            case VIDEO :
                title = R.string.share_video;
                filename = mModel.currentVideoName;
                mimetype = "video/*";
                break;
            case GIF :
                title = R.string.share_gif;
                filename = mModel.currentVideoName.replace("mp4", "gif");
                mimetype = "image/gif";
                break;
            default :
                title = 0;
                break;
        }


        imgUri = Uri.parse("file://" + DataManager.getExportPath() + "/" + filename);
        final String finalMimetype = mimetype;
        final Resources resources = ZaldatixApplication.context().getResources();
        final int finalTitle = title;
        // Posts the dialog building to the UI thread. When the caller is already on the UI thread,
        // runOnUiThread runs it at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType(finalMimetype);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);

                String appName = ALAppController.getAppName();
                final String lowerCaseAppName = appName.toLowerCase();

                // Every path shares the same subject, the app name followed by "!".
                shareSubject = appName + "!";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

                final PackageManager pm = activity.getPackageManager();
                // appInfo keeps only the listed apps, so a row's position picks its own app.
                appInfo = new ArrayList<ResolveInfo>();
                List<CustomData> items = new ArrayList<CustomData>();
                // Queries every activity that accepts this ACTION_SEND type, with flags 0, before
                // any package is set on the intent.
                for (ResolveInfo ri : pm.queryIntentActivities(shareIntent, 0)) {
                    CustomData customData = new CustomData();
                    customData.setTextData(ri.loadLabel(pm).toString());
                    Drawable drawable = ri.loadIcon(pm);
                    // Apps whose icon is not a BitmapDrawable are left out entirely, because the
                    // adapter rows need a Bitmap. Adding to both lists together keeps row
                    // positions aligned with appInfo.
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        customData.setImageData(((BitmapDrawable) drawable).getBitmap());
                        items.add(customData);
                        appInfo.add(ri);
                    }
                }

                // With no listable app, a toast appears and no dialog is shown.
                if (items.size() <= 0) {
                    Toast.makeText(getActivity(), "An error occurred setting up the share sheet", Toast.LENGTH_LONG).show();
                    return;
                }

                ListView listView = new ListView(activity);
                CustomAdapter adapter = new CustomAdapter(activity, 0, items);
                listView.setAdapter(adapter);
                listView.setScrollingCacheEnabled(false);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position indexes appInfo directly, which relies on the two lists
                        // being filled in step above.
                        ResolveInfo info = appInfo.get(position);
                        // setPackage restricts shareIntent to the chosen app, and that setting
                        // stays on the shared intent for startShareIntent.
                        shareIntent.setPackage(info.activityInfo.packageName);

                        String label = info.loadLabel(pm).toString();
                        String taskAffinity = info.activityInfo.taskAffinity;

                        // A row whose label or task affinity is null does nothing when tapped.
                        if (null != label && null != taskAffinity) {


                            // For the matching label, and only when the library reports the
                            // profile-picture deep link as available, a two-item dialog offers
                            // either setting the image as the profile photo or a normal share.
                            // This branch adds no EXTRA_TEXT.
                            if (label.equals("Facebook") && canDeepLinkIntoFacebookProfilePictureFlow(getActivity())) {
                                Activity activity = getActivity();
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("");
                                builder.setItems(new CharSequence[]
                                        {resources.getString(R.string.use_as_profile_photo), resources.getString(R.string.share_to_facebook)}, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case 0:
                                                mShared = true;
                                                // Choosing the profile-photo item marks the image
                                                // shared and requests an interstitial, as
                                                // startShareIntent does.
                                                ALAppController.shouldShowInterstitial = true;
                                                deepLinkIntoFacebookProfilePictureFlow(getActivity(), imgUri);
                                                break;
                                            case 1:
                                                startShareIntent();
                                                break;
                                        }

                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Ok
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                // The share text depends on the gen mode. Smokerface and Sunface take it
                                // from the model. Other modes add a reference string that depends
                                // on the target app's label.
                                int genMode = ALAppController.getGenMode();

                                switch (genMode) {
                                    case Constants.ZOMBIFY: {
                                        // ZOMBIFY appends the result of getWOMId to its fixed
                                        // reference before adding it to the share_text resource.
                                        String ref = "http://taps.io/zombify_a" + ALAppController.getWOMId();
                                        shareBody = ZaldatixApplication.context().getResources().
                                                getString(R.string.share_text) + "\n\n" + ref;

                                        break;
                                    }
                                    case Constants.SMOKERFACE:
                                    case Constants.SUNFACE: {
                                        // These two modes take the whole body from the model, with
                                        // no reference line.
                                        shareBody = mModel.getCustomShareText();
                                        break;
                                    }
                                    default: {
                                        String ref;

                                        String applabel = info.loadLabel(pm).toString();
                                        // The suffix depends on the chosen app's label: the
                                        // matched labels give 4, 0 or 12, and any other label
                                        // gives 24. With an app name of "Foo", an unmatched label
                                        // yields a reference ending "foo-24".
                                        if (applabel.equals("Instagram")) {
                                            ref = "tap.share.example/" + lowerCaseAppName + "-" + 4;
                                        } else if (applabel.equals("Twitter")) {
                                            ref = "tap.share.example/" + lowerCaseAppName + "-" + 0;
                                        } else if (applabel.equals("Email") || applabel.equals("Gmail")) {
                                            ref = "tap.share.example/" + lowerCaseAppName + "-" + 12;
                                        } else {
                                            ref = "tap.share.example/" + lowerCaseAppName + "-" + 24;
                                        }
                                        shareBody = ZaldatixApplication.context().getResources().getString(R.string.share_text) + "\n\n" + ref;
                                    }
                                }

                                // Added after the body is chosen. Because shareIntent is reused,
                                // it also stays on the intent if the profile dialog later calls
                                // startShareIntent.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                                mShared = true;
                                startShareIntent();
                            }
                        }

                    }

                });

                // Instantiate the dialog box
                shareDialog = new AlertDialog.Builder(activity)
                        .setTitle(finalTitle)
                        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                            // The review prompt is considered only if something was shared from
                            // this dialog. The flag is cleared first, so a second close does not
                            // prompt again.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (mShared == false) {
                                    return;
                                }

                                mShared = false;
                                showReviewPrompt();
                            }
                        })
                        .setView(listView)
                        .create();

                // Cancelling the dialog, for example with back, follows the same rule as the Done
                // button.
                shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mShared == false) {
                            return;
                        }

                        mShared = false;
                        showReviewPrompt();
                    }
                });
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                shareDialog.show();
            }
        });
    }

    /**
     * Marks the image shared, requests an interstitial through ALAppController and starts the
     * last-built shareIntent, which is limited to the package set when a row was tapped.
     */
    void startShareIntent() {
        mShared = true;
        ALAppController.shouldShowInterstitial = true;
        startActivity(shareIntent);
    }

    /**
     * Hands the media URI and this app's package name to the library's profile-picture flow.
     */
    public void deepLinkIntoFacebookProfilePictureFlow(Context fromContext, Uri targetMediaUri) {
        FacebookProfileMediaUtils.setProfilePicture(fromContext, "facebook_developer_application_id", fromContext.getPackageName(), targetMediaUri);

    }

    public void deepLinkIntoFacebookProfileVideoFlow(Context fromContext, Uri targetMediaUri) {
        FacebookProfileMediaUtils.setProfileVideo(fromContext, "facebook_developer_application_id", fromContext.getPackageName(), targetMediaUri);
    }

    /**
     * True only when the library returns RESULT_CODE_CAN_DEEP_LINK. Any other result code counts
     * as unavailable.
     */
    public boolean canDeepLinkIntoFacebookProfilePictureFlow(Context withContext) {
        return FacebookProfileMediaUtils.canSetProfilePicture(withContext) == FacebookProfileMediaUtils.RESULT_CODE_CAN_DEEP_LINK;
    }

    public boolean canDeepLinkIntoFacebookProfileVideoFlow(Context withContext) {
        return FacebookProfileMediaUtils.canSetProfileVideo(withContext) == FacebookProfileMediaUtils.RESULT_CODE_CAN_DEEP_LINK;
    }

    /**
     * Resets the model's snapshot on every resume, and on each accepted effect tap, which calls
     * this method directly.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reset snapshot
        if(mModel != null) {
            mModel.resetSnapshot();
        }

    }

    /**
     * Asks at most once per key stored in the app's shared preferences. The key joins the app
     * name, the version name and "_askedReview", so app "Foo" at version "2.1" gives
     * "Foo2.1_askedReview". If the package lookup fails, the key stays "UPDATE".
     */
    public void showReviewPrompt() {
        Context context = ZaldatixApplication.context();
        String askedReviewKey = "UPDATE";

        try {
            askedReviewKey = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            askedReviewKey = ALAppController.getAppName() + askedReviewKey + "_askedReview";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences settings = ALAppController.getSharedPreference();
        boolean hasAskedReview = settings.getBoolean(askedReviewKey, false);
        SharedPreferences.Editor editor = settings.edit();
        // The flag is written before the dialog appears, so dismissing the dialog without choosing
        // still counts as asked.
        if (!hasAskedReview) {
            editor.putBoolean(askedReviewKey, true);
            // commit writes the preference synchronously on this thread before the dialog is
            // built.
            editor.commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage(ZaldatixApplication.context().getString(R.string.review_prompt_prefix) + " "  + ALAppController.getAppName() + ZaldatixApplication.context().getString(R.string.review_prompt_sufix) + "?");
            // The positive answer leads to the rating dialog and the negative one to the feedback
            // dialog.
            builder.setPositiveButton(ZaldatixApplication.context().getString(R.string.loveit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showAskingReviewDialog();
                }
            });
            builder.setNegativeButton(ZaldatixApplication.context().getString(R.string.hateit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showAskingFeedbackDialog();
                }
            });
            builder.create().show();

        }
    }

    /**
     * Confirming asks the BaseActivity host to open the app's page. Not now does nothing.
     */
    void showAskingReviewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ZaldatixApplication.context().getString(R.string.spread_love));
        builder.setMessage(ZaldatixApplication.context().getString(R.string.rate_us));
        builder.setPositiveButton(ZaldatixApplication.context().getString(R.string.filter_purchase_confirm_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) getActivity()).showAppPage();
            }
        });
        builder.setNegativeButton(ZaldatixApplication.context().getString(R.string.not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Ok
            }
        });

        builder.create().show();
    }

    /**
     * Confirming opens a prefilled feedback email through openFeedbackEmail. Not now does nothing.
     */
    void showAskingFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ZaldatixApplication.context().getString(R.string.oh_no));
        builder.setMessage(ZaldatixApplication.context().getString(R.string.send_feedback));
        builder.setPositiveButton(ZaldatixApplication.context().getString(R.string.filter_purchase_confirm_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openFeedbackEmail();
            }
        });
        builder.setNegativeButton(ZaldatixApplication.context().getString(R.string.not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Ok
            }
        });

        builder.create().show();
    }

    /**
     * Builds a mailto ACTION_SENDTO intent with the feedback address, a subject of the app name
     * plus " feedback", and a body holding the app version, OS version, manufacturer and model. It
     * is started through a chooser.
     */
    void openFeedbackEmail() {
        String[] recipients = {
                ALAppController.getFeedbackEmailAddress()
        };
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, ALAppController.getAppName() + " feedback");

        Context c = ZaldatixApplication.context();
        PackageInfo pInfo = null;
        try {
            pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        String OSVersion = android.os.Build.VERSION.RELEASE;
        String manufacturer = android.os.Build.MANUFACTURER;
        String brand= android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        intent.putExtra(Intent.EXTRA_TEXT, "Please describe issues or feedback in detail here:\n\n\n\n***\nThis information enables us to track down issues.\n" +
                "Version: " + version + "\n" +
                "OS Version: " + OSVersion + "\n" +
                "Manufacturer: " + manufacturer + "\n" +
                "Device Name: " + model
        );

        // When no installed app resolves the mailto intent, nothing is started and the user gets
        // no message.
        if (intent.resolveActivity(c.getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Send Email"));
        }
    }

    /**
     * Resets the snapshot through onResume, then builds an image/jpeg ACTION_SEND for the snapshot
     * file, named by snapshot_image_name, inside the working image directory.
     */
    private Intent getDefaultShareIntent() {

        onResume();

        String currentThumbName = getResources().getString(R.string.snapshot_image_name);
        Uri uri = getContentUri(DataManager.getWorkingImagePath()+"/"+currentThumbName);
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        uriList.add(uri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, R.string.share_text);
        intent.setType("image/jpeg");
        return intent;
    }

    private Uri getContentUri(String path) {
        // Produces a file-scheme URI for the given absolute path.
        return Uri.fromFile(new File(path));
    }

    /**
     * Returns null when setup in onCreateView failed.
     */
    public Model getModel() {
        return mModel;
    }

    /**
     * Binds share-chooser rows from image_list_view. Recycled rows are reused, and the icon and
     * label are set on every call, so a reused row never shows the previous app.
     */
    public class CustomAdapter extends ArrayAdapter<CustomData> {
        private LayoutInflater layoutInflater_;

        public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            super(context, textViewResourceId, objects);
            // The resource id passed to super is not used for rows, because getView is overridden
            // and inflates its own layout.
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomData item = getItem(position);
            if (null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.image_list_view, null);
            }
            final ImageView imageView = (ImageView)convertView.findViewById(R.id.image);
            imageView.setImageBitmap(item.getImageData());

            final TextView textView = (TextView)convertView.findViewById(R.id.text);
            textView.setText(item.getTextData());

            return convertView;
        }
    }

    /**
     * Pairs an app's icon bitmap with its label for one chooser row. It is a non-static inner
     * class, so each instance keeps a reference to the fragment.
     */
    public class CustomData {
        private Bitmap imageData_;
        private String textData_;

        public void setImageData(final Bitmap data) {
            imageData_ = data;
        }

        public Bitmap getImageData() {
            return imageData_;
        }

        public void setTextData(final String data) {
            textData_ = data;
        }

        public String getTextData() {
            return textData_;
        }
    }


}
