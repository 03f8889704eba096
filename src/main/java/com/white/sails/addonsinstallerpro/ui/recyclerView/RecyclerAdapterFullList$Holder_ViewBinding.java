/*
 * Looks up the four views of a list row by id and stores them in the row holder's fields, then
 * clears those fields on unbind. findRequiredViewAsType fails when a view with that id is missing
 * or has a different type, and the quoted string names the field in that error.
 */
package com.white.sails.addonsinstallerpro.ui.recyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.white.sails.addonsinstallerpro.R;

public class RecyclerAdapterFullList$Holder_ViewBinding implements Unbinder {
  private RecyclerAdapterFullList.Holder target;

  @UiThread
  public RecyclerAdapterFullList$Holder_ViewBinding(RecyclerAdapterFullList.Holder target,
      View source) {
    this.target = target;

    target.imageRecycler = Utils.findRequiredViewAsType(source, R.id.imager_recycler, "field 'imageRecycler'", ImageView.class);
    target.addonName = Utils.findRequiredViewAsType(source, R.id.recycler_name, "field 'addonName'", TextView.class);
    target.addonDisc = Utils.findRequiredViewAsType(source, R.id.recycler_discription, "field 'addonDisc'", TextView.class);
    target.recyclerFav = Utils.findRequiredViewAsType(source, R.id.recycler_fav, "field 'recyclerFav'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecyclerAdapterFullList.Holder target = this.target;
    // target is nulled on the first unbind, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageRecycler = null;
    target.addonName = null;
    target.addonDisc = null;
    target.recyclerFav = null;
  }
}
