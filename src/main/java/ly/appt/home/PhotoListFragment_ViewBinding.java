/*
 * Binds a PhotoListFragment's view fields and click handlers to views in an inflated layout, and
 * later undoes that binding. The constructor looks up each required view by id, puts the list view
 * and camera button into the target's fields, and gives four buttons debouncing click listeners
 * that call the matching handler on the target. It keeps the four clicked views so that unbind can
 * detach their listeners. unbind clears the target's fields and the stored views, then nulls
 * target, so a second call throws IllegalStateException.
 */
package ly.appt.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.R;

public class PhotoListFragment_ViewBinding<T extends PhotoListFragment> implements Unbinder {
  protected T target;
  /**
   * Each clicked view is kept only so unbind can set its listener back to null.
   */
  private View cameraClickView;
  private View promoClickView;
  private View storeClickView;
  private View cameraWolfifyClickView;

  @UiThread
  public PhotoListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_photos, "field 'mListView'", ListView.class);
    // btn_camera serves both the cameraButton field and the onCameraClicked handler, so it is
    // looked up once and then cast for the field.
    View cameraView = Utils.findRequiredView(source, R.id.btn_camera, "field 'cameraButton' and method 'onCameraClicked'");
    target.cameraButton = Utils.castView(cameraView, R.id.btn_camera, "field 'cameraButton'", ImageButton.class);
    cameraClickView = cameraView;
    cameraClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClicked();
      }
    });
    promoClickView = Utils.findRequiredView(source, R.id.btn_promo, "method 'onPromoClicked'");
    promoClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPromoClicked();
      }
    });
    storeClickView = Utils.findRequiredView(source, R.id.btn_store, "method 'onStoreClicked'");
    storeClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStoreClicked();
      }
    });
    cameraWolfifyClickView = Utils.findRequiredView(source, R.id.btn_camera_wolfify, "method 'onCameraWolfifyClicked'");
    cameraWolfifyClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraWolfifyClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.cameraButton = null;

    // Removing the listeners drops the views' references to the anonymous listeners, each of which
    // holds the target fragment.
    cameraClickView.setOnClickListener(null);
    cameraClickView = null;
    promoClickView.setOnClickListener(null);
    promoClickView = null;
    storeClickView.setOnClickListener(null);
    storeClickView = null;
    cameraWolfifyClickView.setOnClickListener(null);
    cameraWolfifyClickView = null;

    this.target = null;
  }
}
