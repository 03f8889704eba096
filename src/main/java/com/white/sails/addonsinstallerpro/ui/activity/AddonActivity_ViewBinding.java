/*
 * Copies the four annotated views of AddonActivity from a view tree into its fields and clears
 * them again on unbind. It must run after setContentView, because each required lookup throws when
 * its view id is not found.
 */
package com.white.sails.addonsinstallerpro.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.white.sails.addonsinstallerpro.R;
import com.white.sails.addonsinstallerpro.customViews.CircleProgressFab;

public class AddonActivity_ViewBinding implements Unbinder {
    private AddonActivity target;

    @UiThread
    public AddonActivity_ViewBinding(AddonActivity target) {
        // Uses the window's decor view as the root, so the lookups search the whole layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddonActivity_ViewBinding(AddonActivity target, View source) {
        this.target = target;

        target.installButton = Utils.findRequiredViewAsType(source, R.id.intallation_btn, "field 'installButton'", CircleProgressFab.class);
        target.adView = Utils.findRequiredViewAsType(source, R.id.mod_page_adView, "field 'adView'", AdView.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.cordinator_root, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.bottomAppBar = Utils.findRequiredViewAsType(source, R.id.bottom_app_bar, "field 'bottomAppBar'", BottomAppBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddonActivity target = this.target;
        // unbind works only once; a second call throws because the target reference has already
        // been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.installButton = null;
        target.adView = null;
        target.coordinatorLayout = null;
        target.bottomAppBar = null;
    }
}
