/*
 * Binds the two views InstalledFragment needs and clears them again. The constructor looks each
 * one up by id under the given root and fails if either is absent; unbind nulls both fields and
 * throws if it is called a second time.
 */
package com.white.sails.addonsinstallerpro.ui.fragmetns;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.white.sails.addonsinstallerpro.R;

public class InstalledFragment_ViewBinding implements Unbinder {
  private InstalledFragment target;

  @UiThread
  public InstalledFragment_ViewBinding(InstalledFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks that the view found is a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyler_installed, "field 'recyclerView'", RecyclerView.class);
    target.contentEmty = Utils.findRequiredView(source, R.id.content_change_installed, "field 'contentEmty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InstalledFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.contentEmty = null;
  }
}
