package com.garmin.connection;

import com.garmin.connection.NavigationClient.ConnectionState;

/**
 * Listen to the connection state changes Changes will be a fail-reason or 
 * a success state.  
 */
public interface ConnectionStateListener {
    /**
     * Called from background connection threads, not from the thread that called start.
     */
    public void onConnectionStateChange(ConnectionState state);
}
