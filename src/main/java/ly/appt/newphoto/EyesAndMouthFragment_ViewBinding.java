/*
 * Connects an EyesAndMouthFragment to its inflated layout through ButterKnife's helpers. Twelve
 * views are looked up by id, cast and stored in the fragment's fields, and ten clickable views get
 * debounced listeners that forward to the fragment's handlers. Six of those clickable views, the
 * skin-tone buttons, are also fields. The back, he-wolf, she-wolf and next buttons are bound only
 * for their clicks and are held only in this class. unbind reverses both kinds of binding and may
 * run only once.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.EyesAndMouthView;
import ly.appt.R;

public class EyesAndMouthFragment_ViewBinding<T extends EyesAndMouthFragment> implements Unbinder {
  /**
   * The bound fragment; unbind clears it and uses that null to detect a repeated call.
   */
  protected T target;

  /**
   * Each of these view fields holds a view with a listener attached, so unbind can detach the
   * listener even after it has already cleared the fragment's own field.
   */
  private View skinTone0View;

  private View skinTone1View;

  private View skinTone2View;

  private View skinTone3View;

  private View skinTone4View;

  private View skinTone5View;

  /**
   * Back, he-wolf, she-wolf and next are found only for their click handlers, so these references
   * are the only handles this class keeps on them.
   */
  private View backView;

  private View heWolfView;

  private View sheWolfView;

  private View nextView;

  @UiThread
  public EyesAndMouthFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Lookups run in order and stop at the first missing id or wrong type with an
    // IllegalStateException that quotes the field or method text, leaving earlier fields set and
    // later ones null.
    view = Utils.findRequiredView(source, R.id.eyes_and_mouth_layout, "field 'eyesAndMouthLayout'");
    target.eyesAndMouthLayout = Utils.castView(view, R.id.eyes_and_mouth_layout, "field 'eyesAndMouthLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.eyes_and_mouth_touch_view, "field 'mEyesAndMouthTouchView'");
    target.mEyesAndMouthTouchView = Utils.castView(view, R.id.eyes_and_mouth_touch_view, "field 'mEyesAndMouthTouchView'", EyesAndMouthView.class);
    view = Utils.findRequiredView(source, R.id.preview_image, "field 'previewImageView'");
    target.previewImageView = Utils.castView(view, R.id.preview_image, "field 'previewImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.selectionView, "field 'selectionView'");
    target.selectionView = Utils.castView(view, R.id.selectionView, "field 'selectionView'", FrameLayout.class);
    // The description names both the field and the click method because this one view serves both
    // bindings.
    view = Utils.findRequiredView(source, R.id.selectionImageButton0, "field 'selectionImageButton0' and method 'onSkinTone0Click'");
    target.selectionImageButton0 = Utils.castView(view, R.id.selectionImageButton0, "field 'selectionImageButton0'", ImageButton.class);
    skinTone0View = view;
    // The listener calls onSkinTone0Click on the target given to this constructor; debouncing
    // drops a second tap that arrives before ButterKnife re-enables clicks on the main thread, so
    // a double tap does not start nextStep twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkinTone0Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectionImageButton1, "field 'selectionImageButton1' and method 'onSkinTone1Click'");
    target.selectionImageButton1 = Utils.castView(view, R.id.selectionImageButton1, "field 'selectionImageButton1'", ImageButton.class);
    skinTone1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkinTone1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectionImageButton2, "field 'selectionImageButton2' and method 'onSkinTone2Click'");
    target.selectionImageButton2 = Utils.castView(view, R.id.selectionImageButton2, "field 'selectionImageButton2'", ImageButton.class);
    skinTone2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkinTone2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectionImageButton3, "field 'selectionImageButton3' and method 'onSkinTone3Click'");
    target.selectionImageButton3 = Utils.castView(view, R.id.selectionImageButton3, "field 'selectionImageButton3'", ImageButton.class);
    skinTone3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkinTone3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectionImageButton4, "field 'selectionImageButton4' and method 'onSkinTone4Click'");
    target.selectionImageButton4 = Utils.castView(view, R.id.selectionImageButton4, "field 'selectionImageButton4'", ImageButton.class);
    skinTone4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkinTone4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectionImageButton5, "field 'selectionImageButton5' and method 'onSkinTone5Click'");
    target.selectionImageButton5 = Utils.castView(view, R.id.selectionImageButton5, "field 'selectionImageButton5'", ImageButton.class);
    skinTone5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkinTone5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectionTitleTextView, "field 'selectionTitleTextView'");
    target.selectionTitleTextView = Utils.castView(view, R.id.selectionTitleTextView, "field 'selectionTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.selectionBottomTextView, "field 'selectionBottomTextView'");
    target.selectionBottomTextView = Utils.castView(view, R.id.selectionBottomTextView, "field 'selectionBottomTextView'", TextView.class);
    // No cast here: btn_back is never stored in the fragment, only in backView, so any View type
    // works.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'backClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    // The he-wolf button is the only one whose handler passes true to nextStep.
    view = Utils.findRequiredView(source, R.id.btn_he_wolf, "method 'onHeWolfClick'");
    heWolfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeWolfClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_she_wolf, "method 'onSheWolfClick'");
    sheWolfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSheWolfClick();
      }
    });
    // Next either advances or, in Sunface mode, only shows selectionView; the click is wired the
    // same way in both cases.
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Thrown on a second unbind, since target is set to null only at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields keeps the fragment from holding the destroyed view tree.
    target.eyesAndMouthLayout = null;
    target.mEyesAndMouthTouchView = null;
    target.previewImageView = null;
    target.selectionView = null;
    target.selectionImageButton0 = null;
    target.selectionImageButton1 = null;
    target.selectionImageButton2 = null;
    target.selectionImageButton3 = null;
    target.selectionImageButton4 = null;
    target.selectionImageButton5 = null;
    target.selectionTitleTextView = null;
    target.selectionBottomTextView = null;

    // Listeners are detached before the references are dropped, since each listener still points
    // at the fragment through the captured target.
    skinTone0View.setOnClickListener(null);
    skinTone0View = null;
    skinTone1View.setOnClickListener(null);
    skinTone1View = null;
    skinTone2View.setOnClickListener(null);
    skinTone2View = null;
    skinTone3View.setOnClickListener(null);
    skinTone3View = null;
    skinTone4View.setOnClickListener(null);
    skinTone4View = null;
    skinTone5View.setOnClickListener(null);
    skinTone5View = null;
    // These four views have no fragment field, so this is the only place their listeners are
    // removed.
    backView.setOnClickListener(null);
    backView = null;
    heWolfView.setOnClickListener(null);
    heWolfView = null;
    sheWolfView.setOnClickListener(null);
    sheWolfView = null;
    nextView.setOnClickListener(null);
    nextView = null;

    this.target = null;
  }
}
