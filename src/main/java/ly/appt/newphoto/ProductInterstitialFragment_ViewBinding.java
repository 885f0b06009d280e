/*
 * Generated ButterKnife binding that fills the fragment's view fields from a view tree and routes
 * the no and yes buttons to onNoClick and onYesClick. unbind clears these fields and listeners,
 * and a second call throws because target is already null.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.R;

public class ProductInterstitialFragment_ViewBinding<T extends ProductInterstitialFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View noButtonView;

  private View yesButtonView;

  @UiThread
  public ProductInterstitialFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Throws if the id is missing or has the wrong type; the text names the field in that error.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
    target.productImageScrollView = Utils.findRequiredViewAsType(source, R.id.productImageScrollView, "field 'productImageScrollView'", HorizontalScrollView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.nobutton, "method 'onNoClick'");
    noButtonView = view;
    // The debouncing listener drops a click that follows the previous one too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.yesbutton, "method 'onYesClick'");
    yesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTextView = null;
    target.descriptionTextView = null;
    target.productImageScrollView = null;

    noButtonView.setOnClickListener(null);
    noButtonView = null;
    yesButtonView.setOnClickListener(null);
    yesButtonView = null;

    this.target = null;
  }
}
