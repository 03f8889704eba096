/*
 * On each broadcast, asks ConnectivityManager for the active network and tells the single
 * registered listener whether that network is missing or not connected. The listener is a plain
 * field: setting it replaces any earlier one, and broadcasts that arrive while it is null are
 * ignored.
 */
package com.white.sails.addonsinstallerpro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.white.sails.addonsinstallerpro.util.interfaces.OnConnectionChange;

/**
 * Registered for the connectivity-change broadcast; tells the current listener whether there is
 * no connected network.
 */
public class ConnectionNetworkStateReceiver extends BroadcastReceiver {
    private OnConnectionChange onConnectionChange;

    public void setOnConnectionChange(OnConnectionChange onConnectionChange) {
        this.onConnectionChange = onConnectionChange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is handled like having no network, so the listener hears true.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (onConnectionChange != null) {
            // True means no usable network. For example, an active network whose isConnected is
            // still false is also reported as unavailable.
            onConnectionChange.networkUnavailable(networkInfo == null || !networkInfo.isConnected());
        }
    }
}
