package com.white.sails.addonsinstallerpro.util.interfaces;

/**
 * Told by CustomDownloadManager whether the addon's packs were downloaded.
 */
public interface OnDownloadListener {
    void onComplete(boolean success);
}
