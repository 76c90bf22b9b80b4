package com.garmin.connection;

import android.util.Log;

import com.garmin.connection.NavigationClient.ConnectionState;

import java.net.InetAddress;
import java.net.Socket;

/**
 * Connection thread which handles initial connection when activity is launched, and reconnection when connexion lost.
 * If a connection attempt fails, socket will be set to null and state will have a ConnectionState.CONNECTION_FAILED value 
 */
public class ConnectionThread extends Thread
{
    /**
     * Static, so every thread shares the last resolved address.
     */
    public static InetAddress serverAddress;
    private SocketListener callback;
    /** Thread socket */
    private Socket socket = null;

    /** Flag for thread cancellation */
    private volatile boolean stopRequested;

    /** Connection state */
    private ConnectionState state;
    /** Flag for automatic reconnection os sockets */
    private boolean autoReconnect;

    /** Default class constructor.
     *  Initialize state to DISCONNECTED 
     */
    public ConnectionThread(SocketListener listener)
    {
        stopRequested = false;
        state = ConnectionState.CONNECTION_DISCONNECTED;
        callback = listener;
        // default to true
        autoReconnect = true;
    }

    /** Set automatic reconnection on disconnect.
     */
    public void setAutoReconnect(boolean value)
    {
        autoReconnect = value;
    }

    /** Connected socket, or null */
    public synchronized Socket getSocket()
    {
        return socket;
    }

    /** Current connection state */
    public synchronized ConnectionState getConnectionState()
    {
        return state;
    }

    /** Thread cancellation request.
     *  Flag thread to stop before its next connection attempt
     */
    public void cancel()
    {
        // Only read at loop checks; an attempt already under way still runs to its end.
        stopRequested = true;
    }

    /** Main execution for wifi client connection */
    @Override
    public void run()
    {
        try
        {
            /** Cycle until connected and stop not requested */
            while (!stopRequested)
            {
                /** Without auto reconnect, make a single attempt */
                if (!autoReconnect && !stopRequested)
                {
                    // Setting the flag before the attempt makes the loop body run exactly once.
                    stopRequested = true;
                }

                /** Connection attempt - connectionState has a ConnectionState.CONNECTION_DISCONNECTED value until it succeeds or fails */
                try
                {
                    // Each attempt resets the state so a failure from the previous attempt is not
                    // seen as current.
                    state = ConnectionState.CONNECTION_DISCONNECTED;
                    serverAddress = InetAddress.getByName(System.getProperty("connection.host", "192.168.10.1"));
                    // Address from the connection.host setting, fixed port; the constructor blocks
                    // until the connection succeeds or fails.
                    socket = new Socket(serverAddress, 50007);

                }
                catch (Exception e)
                {
                    socket = null;
                    state = ConnectionState.CONNECTION_FAILED;
                    /* Report errors to the listener */
                    if (null != callback)
                    {
                        // Every failed attempt is reported, including each retry while
                        // auto-reconnecting.
                        callback.onConnectionState(state, null);
                    }
                    Log.d("Connection handler", "Connection failed: " + e.toString());
                }

                /** Connection success */
                if (socket != null && socket.isConnected())
                {
                    /**** Send time sync packet */

                    byte[] timeSyncPacket = new TimeSyncPacket().toBytes();

                    try
                    {
                        // The time sync goes out before success is reported; if it fails the
                        // thread ends without a retry, even with auto-reconnect.
                        socket.getOutputStream().write(timeSyncPacket);
                        socket.getOutputStream().flush();
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            socket.close();
                        }
                        catch (Exception e2)
                        {

                        }
                        state = ConnectionState.CONNECTION_DISCONNECTED;
                        if (null != callback)
                        {
                            callback.onConnectionState(state, null);
                        }
                        Log.d("Connection handler", "Connection failed: " + e.toString());
                        synchronized (this)
                        {
                            // Wakes a DataScheduler waiting on this thread object.
                            notify();
                        }
                        return;
                    }

                    /**** Time sync sent, report success */
                    state = ConnectionState.CONNECTION_SUCCESS;

                    if (null != callback)
                    {
                        callback.onConnectionState(state, socket);
                    }
                    Log.d("Connection handler", "Connection succeeded");
                    synchronized (this)
                    {
                        notify();
                    }
                    return;
                }

                /** Wait for next attempt */
                if (!stopRequested)
                {
                    try
                    {
                        // Two seconds between attempts; an interrupt only cuts this pause short
                        // and the loop goes on.
                        sleep(2000, 0);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
            /** Notify completion */
            synchronized (this)
            {
                // Reached after cancel or a failed single attempt, so a waiter is not held for its
                // full timeout.
                notify();
            }
        }
        catch (Exception e)
        {
            socket = null;
            state = ConnectionState.CONNECTION_DISCONNECTED;
            stopRequested = false;
            if (null != callback)
            {
                // Unexpected errors are reported as FAILED, while the stored state reads
                // DISCONNECTED.
                callback.onConnectionState(ConnectionState.CONNECTION_FAILED, null);
            }
        }
    }
}
