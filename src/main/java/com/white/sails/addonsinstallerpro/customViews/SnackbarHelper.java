/*
 * Gives a Snackbar fixed side and bottom margins plus a 6 px elevation.
 */
package com.white.sails.addonsinstallerpro.customViews;

import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {


    public static void configSnackbar(Snackbar snackbar) {
        addMargins(snackbar);
        ViewCompat.setElevation(snackbar.getView(), 6f);
    }

    private static void addMargins(Snackbar snackbar) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        // Margins are in pixels, and the cast requires the Snackbar view's layout params to be
        // MarginLayoutParams.
        params.setMargins(76, 0, 76, 25);
        snackbar.getView().setLayoutParams(params);
    }
}
