/*
 * Connects an EffectsFragment to the views in its inflated layout through ButterKnife's helpers.
 * The constructor looks up fourteen views by resource id, casts each one to its declared type and
 * stores it in the fragment's fields. It also gives the four buttons click listeners that call
 * back into the fragment. Those four views are kept here as well, so that unbind can later detach
 * their listeners and drop every reference to the view tree. The constructor must run on the UI
 * thread after the layout exists, and unbind may be called only once.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.GLView;
import ly.appt.R;
import ly.appt.effectpicker.EffectsHorizontalScrollView;

public class EffectsFragment_ViewBinding<T extends EffectsFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  protected T target;

  /**
   * Kept apart from target.buttonSave so unbind can still remove the listener after it has already
   * cleared the fragment's field.
   */
  private View buttonSaveView;

  private View buttonDeleteView;

  private View shareButtonView;

  private View editApplyButtonView;

  @UiThread
  public EffectsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the quoted field when the id is absent
    // from source, and castView throws when the view is not of the requested class, so a layout
    // that drops or retypes a view fails here rather than with a later NullPointerException;
    // fields bound before the failure stay set.
    view = Utils.findRequiredView(source, R.id.glTestView, "field 'mGlView'");
    target.mGlView = Utils.castView(view, R.id.glTestView, "field 'mGlView'", GLView.class);
    view = Utils.findRequiredView(source, R.id.preview, "field 'mPlaceHolder'");
    target.mPlaceHolder = Utils.castView(view, R.id.preview, "field 'mPlaceHolder'", View.class);
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'buttonSaveClick'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    buttonSaveView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click's
    // reset has run on the main thread, so a quick double tap calls buttonSaveClick once rather
    // than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDelete, "field 'buttonDelete' and method 'buttonDeleteClick'");
    target.buttonDelete = Utils.castView(view, R.id.buttonDelete, "field 'buttonDelete'", ImageButton.class);
    buttonDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.shareButton, "field 'shareButton' and method 'shareButtonClick'");
    target.shareButton = Utils.castView(view, R.id.shareButton, "field 'shareButton'", ImageButton.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_apply_button, "field 'editApplyButton' and method 'editApplyButtonClick'");
    target.editApplyButton = Utils.castView(view, R.id.edit_apply_button, "field 'editApplyButton'", ImageButton.class);
    editApplyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editApplyButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.effects_scroll_view, "field 'mEffectsHorizontalScrollView'");
    // The four effect strips share the EffectsHorizontalScrollView type but are separate views
    // with separate ids, so each cast checks its own view.
    target.mEffectsHorizontalScrollView = Utils.castView(view, R.id.effects_scroll_view, "field 'mEffectsHorizontalScrollView'", EffectsHorizontalScrollView.class);
    view = Utils.findRequiredView(source, R.id.detail_scroll_view, "field 'mDetailHorizontalScrollView'");
    target.mDetailHorizontalScrollView = Utils.castView(view, R.id.detail_scroll_view, "field 'mDetailHorizontalScrollView'", EffectsHorizontalScrollView.class);
    view = Utils.findRequiredView(source, R.id.mix_scroll_view, "field 'mMixHorizontalScrollView'");
    target.mMixHorizontalScrollView = Utils.castView(view, R.id.mix_scroll_view, "field 'mMixHorizontalScrollView'", EffectsHorizontalScrollView.class);
    view = Utils.findRequiredView(source, R.id.video_scroll_view, "field 'mVideoHorizontalScrollView'");
    target.mVideoHorizontalScrollView = Utils.castView(view, R.id.video_scroll_view, "field 'mVideoHorizontalScrollView'", EffectsHorizontalScrollView.class);
    view = Utils.findRequiredView(source, R.id.effectRadioButton, "field 'effectRadioButton'");
    target.effectRadioButton = Utils.castView(view, R.id.effectRadioButton, "field 'effectRadioButton'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.crossEffectRadioButton, "field 'crossEffectRadioButton'");
    target.crossEffectRadioButton = Utils.castView(view, R.id.crossEffectRadioButton, "field 'crossEffectRadioButton'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.videoEffectRadioButton, "field 'videoEffectRadioButton'");
    target.videoEffectRadioButton = Utils.castView(view, R.id.videoEffectRadioButton, "field 'videoEffectRadioButton'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.infoImageView, "field 'infoImageView'");
    target.infoImageView = Utils.castView(view, R.id.infoImageView, "field 'infoImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind ends here, because target is set to null only at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the fragment's view fields lets the destroyed view tree be collected while the
    // fragment object itself lives on, for example on the back stack.
    target.mGlView = null;
    target.mPlaceHolder = null;
    target.buttonSave = null;
    target.buttonDelete = null;
    target.shareButton = null;
    target.editApplyButton = null;
    target.mEffectsHorizontalScrollView = null;
    target.mDetailHorizontalScrollView = null;
    target.mMixHorizontalScrollView = null;
    target.mVideoHorizontalScrollView = null;
    target.effectRadioButton = null;
    target.crossEffectRadioButton = null;
    target.videoEffectRadioButton = null;
    target.infoImageView = null;

    // Each listener holds the final target captured in the constructor, so removing it breaks the
    // link from the views back to the fragment.
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
    buttonDeleteView.setOnClickListener(null);
    buttonDeleteView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    editApplyButtonView.setOnClickListener(null);
    editApplyButtonView = null;

    this.target = null;
  }
}
