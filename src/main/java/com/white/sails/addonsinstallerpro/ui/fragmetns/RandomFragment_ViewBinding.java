/*
 * Binds RandomFragment's four annotated view fields by id, and nulls them again on unbind. Each
 * lookup fails when its view is absent or of the wrong type, and unbind can succeed only once,
 * because it clears target before the fields.
 */
package com.white.sails.addonsinstallerpro.ui.fragmetns;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.customViews.MyExtendedFloatingActionButton;

public class RandomFragment_ViewBinding implements Unbinder {
  private RandomFragment target;

  @UiThread
  public RandomFragment_ViewBinding(RandomFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the view is missing or of the
    // wrong type.
    target.imageAddon = Utils.findRequiredViewAsType(source, R.id.addon_image_card, "field 'imageAddon'", ImageView.class);
    target.randomButton = Utils.findRequiredViewAsType(source, R.id.btn_random_card, "field 'randomButton'", MyExtendedFloatingActionButton.class);
    target.addonName = Utils.findRequiredViewAsType(source, R.id.addon_name_card, "field 'addonName'", TextView.class);
    target.addonDiscription = Utils.findRequiredViewAsType(source, R.id.text_card_discription, "field 'addonDiscription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RandomFragment target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageAddon = null;
    target.randomButton = null;
    target.addonName = null;
    target.addonDiscription = null;
  }
}
