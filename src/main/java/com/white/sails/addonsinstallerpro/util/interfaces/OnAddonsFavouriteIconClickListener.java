package com.white.sails.addonsinstallerpro.util.interfaces;

/**
 * Told by RecyclerAdapterFullList which row's heart was tapped.
 */
public interface OnAddonsFavouriteIconClickListener {
    void onIconImportantClicked(int position);
}
