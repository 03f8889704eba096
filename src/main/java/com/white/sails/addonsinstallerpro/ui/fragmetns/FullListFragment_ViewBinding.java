/*
 * Copies FullListFragment's RecyclerView out of the inflated view into the fragment's field when
 * the binding is constructed, and clears the field again on unbind. A binding can be unbound only
 * once, and it holds the fragment until then.
 */
package com.white.sails.addonsinstallerpro.ui.fragmetns;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.white.sails.addonsinstallerpro.R;

/**
 * Binds FullListFragment's RecyclerView to the inflated layout; the id must exist in that layout,
 * or the required-view lookup throws.
 */
public class FullListFragment_ViewBinding implements Unbinder {
  private FullListFragment target;

  @UiThread
  public FullListFragment_ViewBinding(FullListFragment target, View source) {
    this.target = target;

    // The description string names the field in the exception raised when the view is missing or
    // has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyler_full_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullListFragment target = this.target;
    // A second unbind throws instead of passing silently, so a double release shows up at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the field so the fragment does not keep the old view hierarchy reachable.
    target.recyclerView = null;
  }
}
