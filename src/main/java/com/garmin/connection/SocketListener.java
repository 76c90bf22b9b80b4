package com.garmin.connection;

import com.garmin.connection.NavigationClient.ConnectionState;

import java.net.Socket;

/** Socket Connect listener */
public interface SocketListener
{
    /** on Connected or disconnected state */
    public void onConnectionState( ConnectionState state, Socket socket );
}
