package com.white.sails.addonsinstallerpro.util.interfaces;

/**
 * Told by ConnectionNetworkStateReceiver whether the device has lost its network connection.
 */
public interface OnConnectionChange {
    void networkUnavailable(boolean isUnavailable);
}
