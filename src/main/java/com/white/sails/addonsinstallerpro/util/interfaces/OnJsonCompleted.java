package com.white.sails.addonsinstallerpro.util.interfaces;

import com.white.sails.addonsinstallerpro.model.AddonModel;

import java.util.ArrayList;

/**
 * Result of parsing an addon list fetched as JSON.
 */
public interface OnJsonCompleted {
    void onSuccess(ArrayList<AddonModel> addonList);

    void onFail(String error);
}
