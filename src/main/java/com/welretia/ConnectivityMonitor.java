/*
 * Reports network state changes to a listener: each broadcast received triggers a fresh
 * connectivity check and then a call to onDisconnected or onConnected. The check uses the context
 * given to the constructor, not the one passed to onReceive. The listener must be set before a
 * broadcast arrives.
 */
package com.welretia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityMonitor extends BroadcastReceiver {
    private OnDisconnectedListener onDisconnectedListener;
    private Context context;

    public ConnectivityMonitor() {

    }

    ConnectivityMonitor(Context context) {
        this.context = context;
    }

    void setOnDisconnectedListener(OnDisconnectedListener listener) {
        onDisconnectedListener = listener;
    }

    /**
     * Counts as disconnected when the connectivity service is unavailable, when there is no active
     * network, or when the active network is not connected.
     */
    boolean isDisconnected() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return true;
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return networkInfo == null || !networkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isDisconnected())
            onDisconnectedListener.onDisconnected();
        else
            onDisconnectedListener.onConnected();
    }

    interface OnDisconnectedListener {
        void onDisconnected();

        void onConnected();
    }
}
