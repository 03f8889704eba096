package com.white.sails.addonsinstallerpro.util.interfaces;

import android.view.View;

import com.white.sails.addonsinstallerpro.model.AddonModel;

/**
 * Told by RecyclerAdapterFullList which row was tapped, with the row's image, name and
 * description views for the shared-element transition.
 */
public interface OnItemRecycleClick {
    void onClick(AddonModel addonModel, View image, View name, View description);
}
