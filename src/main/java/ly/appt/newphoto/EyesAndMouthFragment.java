/*
 * Lets the user place eye, ear and mouth markers on the current photo, then moves on to the
 * effects screen. When its view is created, it loads the activity's current bitmap into a touch
 * view and sizes that view and the preview square through LargeViewFragment. It also adjusts
 * colours, ear markers and picker text for the generation mode read from ALAppController. Each
 * forward button ends in nextStep, which blocks window touches, records gender and the marker
 * positions on NewPhotoActivity, and replaces the screen with a new EffectsFragment on the back
 * stack. This fragment lifts the touch block again whenever its view is created, for instance
 * after Back returns here.
 */
package ly.appt.newphoto;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldatix.glJni.Constants;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.R;
import ly.appt.model.FaceVectors;

public class EyesAndMouthFragment extends LargeViewFragment {
  private final static String TAG = "EyesAndMouthFragment";

  @BindView(R.id.eyes_and_mouth_layout) FrameLayout eyesAndMouthLayout;
  @BindView(R.id.eyes_and_mouth_touch_view) EyesAndMouthView mEyesAndMouthTouchView;
  @BindView(R.id.preview_image) ImageView previewImageView;

  @BindView(R.id.selectionView) FrameLayout selectionView;
  @BindView(R.id.selectionImageButton0) ImageButton selectionImageButton0;
  @BindView(R.id.selectionImageButton1) ImageButton selectionImageButton1;
  @BindView(R.id.selectionImageButton2) ImageButton selectionImageButton2;
  @BindView(R.id.selectionImageButton3) ImageButton selectionImageButton3;
  @BindView(R.id.selectionImageButton4) ImageButton selectionImageButton4;
  @BindView(R.id.selectionImageButton5) ImageButton selectionImageButton5;
  @BindView(R.id.selectionTitleTextView) TextView selectionTitleTextView;
  @BindView(R.id.selectionBottomTextView) TextView selectionBottomTextView;


  /**
   * Height of the photo in pixels, taken in onViewCreated and used by nextStep when scaling marker
   * positions; stays 0 when no usable photo was found.
   */
  private int bitmapHeight;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_eyes_and_mouth, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The activity owns the bitmap; a recycled bitmap can no longer be drawn, so it is treated the
    // same as a missing one.
    Bitmap currentBitmap = ((NewPhotoActivity)getActivity()).getCurrentBitmap();
    if (currentBitmap == null || currentBitmap.isRecycled()){
      Toast.makeText(getActivity(), "Please retake photo", Toast.LENGTH_LONG).show();
      // popBackStack is only queued until the main loop comes round again, so the rest of this
      // method still runs against this fragment's views.
      getActivity().getFragmentManager().popBackStack();
    }else{
      bitmapHeight = currentBitmap.getHeight();
      mEyesAndMouthTouchView.setPreviewImageBitmap(currentBitmap);
      // The touch view and the preview both receive the same square size from scaleBlazarView, and
      // the last call sets blazarViewHeight.
      scaleBlazarView(mEyesAndMouthTouchView);
      scaleBlazarView(previewImageView);
    }

    // The next button's label lives in the activity's layout rather than in this fragment's view,
    // hence the lookup through getActivity.
    TextView nextButtonText = (TextView)getActivity().findViewById(R.id.next_button_text);
    int genMode = ALAppController.getGenMode();
    // Ear markers are enabled only for Baldify, Stacheify and Beardify.
    if (genMode == Constants.BALDIFY || genMode == Constants.BEARDIFY || genMode == Constants.STACHEIFY) {
      mEyesAndMouthTouchView.setEarsEnabled(true);
    }

    if (genMode == Constants.OLDIFY || genMode == Constants.FATIFY ||
            genMode == Constants.BALDIFY || genMode == Constants.BEARDIFY || genMode == Constants.STACHEIFY) {
      nextButtonText.setTextColor(Color.rgb(0, 121, 223));
      ((TextView) getActivity().findViewById(R.id.place_features_text)).setTextColor(Color.BLACK);
    }else if (genMode == Constants.SMOKERFACE){
      nextButtonText.setTextColor(Color.parseColor("#33b5e5"));
    } else if (genMode == Constants.VAMPIFY || genMode == Constants.ZOMBIFY) {
      eyesAndMouthLayout.setBackgroundColor(Color.parseColor("#342e2f"));
    }
    if (genMode == Constants.SUNFACE){
      selectionTitleTextView.setText(R.string.selection_title);
      selectionBottomTextView.setText(R.string.selection_bottom_text);
    }

    // Clears the touch block that nextStep sets; posting delays it to a later turn of the main
    // loop, after the current setup work, and getActivity is checked because the fragment may be
    // detached by then.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        if (getActivity() != null) {
          getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
      }
    });
  }

  @OnClick(R.id.btn_back)
  public void backClicked() {
    getFragmentManager().popBackStack();
  }

  @OnClick(R.id.btn_he_wolf)
  public void onHeWolfClick() {
    nextStep(true);
  }

  @OnClick(R.id.btn_she_wolf)
  public void onSheWolfClick() {
    nextStep(false);
  }

  @OnClick(R.id.btn_next)
  public void onNextClick() {
    int genMode = ALAppController.getGenMode();
    // In Sunface, Next opens the skin-tone picker instead of advancing. Each picker button then
    // calls nextStep itself.
    if (genMode == Constants.SUNFACE) {
      selectionView.setVisibility(View.VISIBLE);
      return;
    }
    nextStep(false);
  }

  /**
   * male is true only from the he-wolf button; Next and every skin-tone button pass false.
   */
  private void nextStep(boolean male) {
    // Blocks all touches on the window so no further taps reach this screen while the transaction
    // runs; the flag stays set until something clears it, as onViewCreated here does.
    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    NewPhotoActivity newPhotoActivity = (NewPhotoActivity)getActivity();
    newPhotoActivity.setIsMale(male);

    // Face points are scaled from view coordinates to bitmap coordinates.
    FaceVectors faceVectors = new FaceVectors(mEyesAndMouthTouchView.getLeftEyePoint(),
            mEyesAndMouthTouchView.getLeftEarPoint(), mEyesAndMouthTouchView.getRightEyePoint(),
            mEyesAndMouthTouchView.getRightEarPoint(), mEyesAndMouthTouchView.getMouthPoint());
    // Uses the touch view's laid-out height, which scaleBlazarView made equal to its width,
    // together with the photo height saved in onViewCreated.
    faceVectors.scale(mEyesAndMouthTouchView.getHeight(), bitmapHeight);
    newPhotoActivity.setCurrentFaceVectors(faceVectors);
    newPhotoActivity.setCurrentBitmap(newPhotoActivity.mBitmap_tmp);
    // The new fragment is handed to the activity as well as shown, so the activity holds a direct
    // reference to the screen it is about to display.
    EffectsFragment effectFragment = new EffectsFragment();
    newPhotoActivity.setEffectsFragment(effectFragment);
    // addToBackStack lets Back pop the effects screen and recreate this fragment's view, which
    // runs onViewCreated again and lifts the touch block.
    getFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content, effectFragment)
            .addToBackStack(null)
            .commit();
  }


  /**
   * Six buttons map to three tones in pairs: 0 and 1 LIGHT, 2 and 3 MEDIUM, 4 and 5 DARK; the tone
   * goes into the static ALAppController.skinTone before nextStep, so it is set before the effects
   * screen is created.
   */
  @OnClick(R.id.selectionImageButton0)
  public void onSkinTone0Click() {
    ALAppController.skinTone = ALAppController.SkinTone.LIGHT;
    nextStep(false);
  }
  @OnClick(R.id.selectionImageButton1)
  public void onSkinTone1Click() {
    ALAppController.skinTone = ALAppController.SkinTone.LIGHT;
    nextStep(false);
  }
  @OnClick(R.id.selectionImageButton2)
  public void onSkinTone2Click() {
    ALAppController.skinTone = ALAppController.SkinTone.MEDIUM;
    nextStep(false);
  }
  @OnClick(R.id.selectionImageButton3)
  public void onSkinTone3Click() {
    ALAppController.skinTone = ALAppController.SkinTone.MEDIUM;
    nextStep(false);
  }
  @OnClick(R.id.selectionImageButton4)
  public void onSkinTone4Click() {
    ALAppController.skinTone = ALAppController.SkinTone.DARK;
    nextStep(false);
  }
  @OnClick(R.id.selectionImageButton5)
  public void onSkinTone5Click() {
    ALAppController.skinTone = ALAppController.SkinTone.DARK;
    nextStep(false);
  }

}
