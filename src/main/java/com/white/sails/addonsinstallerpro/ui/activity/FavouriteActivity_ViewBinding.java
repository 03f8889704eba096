/*
 * Assigns FavouriteActivity's four bound view fields by looking each id up under a root view, and
 * clears them again on unbind. The field description strings name the field in the error raised
 * when a required view is missing.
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

public class FavouriteActivity_ViewBinding implements Unbinder {
  private FavouriteActivity target;

  @UiThread
  public FavouriteActivity_ViewBinding(FavouriteActivity target) {
    // The one-argument form uses the window's decor view as the root, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavouriteActivity_ViewBinding(FavouriteActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyler_fav_list, "field 'recyclerView'", RecyclerView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.fav_adView, "field 'adView'", AdView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_fav, "field 'toolbar'", Toolbar.class);
    target.contentEmty = Utils.findRequiredView(source, R.id.content_change_favourite, "field 'contentEmty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouriteActivity target = this.target;
    // unbind can run only once, because it nulls target before clearing the fields and a second
    // call then throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.adView = null;
    target.toolbar = null;
    target.contentEmty = null;
  }
}
