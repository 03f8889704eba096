/*
 * Connects the three @BindView fields of NewAddonsActivity to views found by id under a root view,
 * and sets them back to null on unbind.
 */
package com.white.sails.addonsinstallerpro.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.white.sails.addonsinstallerpro.R;

public class NewAddonsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private NewAddonsActivity target;

  @UiThread
  public NewAddonsActivity_ViewBinding(NewAddonsActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewAddonsActivity_ViewBinding(NewAddonsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, using the
    // quoted field name in its message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyler_new_list, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_new_addons, "field 'toolbar'", Toolbar.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.new_adView, "field 'adView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewAddonsActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.adView = null;
  }
}
