/*
 * Connects the seven @BindView fields of an EffectView to child views looked up by resource id,
 * and disconnects them again. The constructor does the lookups, and unbind clears the fields and
 * its own target reference, so it can run only once.
 */
package ly.appt.effectpicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ly.appt.R;

public class EffectView_ViewBinding<T extends EffectView> implements Unbinder {
	protected T target;

	@UiThread
	public EffectView_ViewBinding(T target, View source) {
		this.target = target;

		// Each lookup throws if the id is missing from source or, for the typed calls, if the view
		// has the wrong class; the quoted field name goes into that error message.
		target.mEffectImage = Utils.findRequiredViewAsType(source, R.id.effect_image, "field 'mEffectImage'", ImageView.class);
		target.mEffectImageBadge = Utils.findRequiredView(source, R.id.effect_image_badge, "field 'mEffectImageBadge'");
		target.mEffectText = Utils.findRequiredViewAsType(source, R.id.effect_text, "field 'mEffectText'", TextView.class);
		target.mEffectTextCenter = Utils.findRequiredViewAsType(source, R.id.effect_text_center, "field 'mEffectTextCenter'", TextView.class);
		target.mOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'mOverlay'");
		target.mEffectImageBadge1 = Utils.findRequiredView(source, R.id.effect_image_badge1, "field 'mEffectImageBadge1'");
		target.mEffectImageBadgeTopLeft = Utils.findRequiredView(source, R.id.effect_image_badge_topleft, "field 'mEffectImageBadgeTopLeft'");
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind finds target null and fails instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		// With these fields null, EffectView.init sees them empty and binds again on its next
		// call.
		target.mEffectImage = null;
		target.mEffectImageBadge = null;
		target.mEffectText = null;
		target.mEffectTextCenter = null;
		target.mOverlay = null;
		target.mEffectImageBadge1 = null;
		target.mEffectImageBadgeTopLeft = null;

		this.target = null;
	}
}
