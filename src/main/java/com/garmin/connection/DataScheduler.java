package com.garmin.connection;

import android.util.Log;

import com.garmin.connection.NavigationClient.ConnectionState;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Scheduler thread that manages send scheduling and state management of data packets and connections.
 * Once started the scheduler will block when not connected to the navigation server;<br>
 * once connected the scheduler will attempt to reconnect on any connection errors, 
 */

class DataScheduler extends Thread implements SocketListener
{

    private SocketListener listener;
    private boolean autoReconnect = false;
    private ConnectionThread connectionThread = null;

    private byte[] uid = null;

    /** Connection socket */
    private Socket socket;

    /** Data input stream*/
    private InputStream input;

    /** Data output stream */
    private OutputStream output;

    /** data packet */
    public DataPacket dataPacket=new DataPacket();

    /** Stop request*/
    private volatile boolean stopRequested;

    /** Class constructor from listener */
    public DataScheduler( SocketListener listener )
    {
        stopRequested = false;
        this.listener = listener;
        socket = null;
        input = null;
        output = null;
    }

    public void setAutoReconnect(boolean value)
    {
        autoReconnect = value;
    }

    public boolean isConnected()
    {
        // Socket.isConnected stays true once a socket has connected, even after close, so a lost
        // link is marked by setting socket to null.
        return (null != socket && socket.isConnected());
    }

    /**  Main thread execution */
    @Override
    public void run()
    {
        /** Cycle until stop requested. block on errors */
        while (!stopRequested)
        {
            // Start of a one second cycle in which one data packet is sent.
            long start = System.currentTimeMillis();

            /*****************************
             *  Reopen socket when down  *
             *****************************/
            if( null == socket || !socket.isConnected() )
            {
                // A new attempt thread is made each time the link is down, with the current
                // autoReconnect setting.
                connectionThread = new ConnectionThread(this);
                connectionThread.setAutoReconnect(autoReconnect);

                // on initial look, we do not have a socket connection yet.. on
                // error we'll hit below
                if (!autoReconnect)
                {
                    Log.d("Data scheduler", "Connection down, starting connection");
                }
                else
                {
                    Log.d("Data scheduler", "Connection down, starting auto reconnect");
                }

                connectionThread.start();

                synchronized (connectionThread)
                {
                    try
                    {
                        // Ends early when the attempt thread finishes or reports success;
                        // otherwise stops waiting after five seconds.
                        connectionThread.wait(5000);
                    }
                    catch (InterruptedException e)
                    {

                    }
                }

                if (connectionThread.getConnectionState() != ConnectionState.CONNECTION_SUCCESS)
                {
                    // socket connection hasn't been established yet
                    if (connectionThread.isAlive())
                    {
                        // With no socket yet the thread is still trying; it is cancelled so
                        // that the next cycle's attempt thread is the only one.
                        if (connectionThread.getSocket() == null)
                        {
                            connectionThread.cancel();
                            connectionThread.interrupt();
                            // Without auto-reconnect the caller is told the first connection is
                            // down.
                            if (null != this.listener && !autoReconnect)
                            {
                                this.listener.onConnectionState(ConnectionState.CONNECTION_DISCONNECTED, null);
                            }
                        }
                    }
                }

                if (connectionThread.getConnectionState() == ConnectionState.CONNECTION_SUCCESS)
                {
                    // connection success, set socket
                    this.socket = connectionThread.getSocket();
                }
                else
                {
                    // Without auto-reconnect a failed first connection ends the scheduler, and no
                    // disconnect packet is sent.
                    if (!autoReconnect)
                    {
                        // doh! connection failed... exit.
                        return;
                    }
                }

                connectionThread = null;

                // After the first connection every later drop reconnects automatically.
                if (!autoReconnect)
                {
                    // future disconnects will trigger autoreconnect
                    autoReconnect = true;
                }

                try
                {
                    // we have a socket connection, get the readers and writers and go
                    input = this.socket.getInputStream();
                    output = this.socket.getOutputStream();
                }
                catch (Exception e)
                {
                    //io stream error.. set to null and try again
                    socket = null;
                    // Also taken when no socket was obtained, so the next cycle starts a new
                    // attempt.
                    continue;
                }

                connectionThread = null;
            }

            /*****************************
             *   General Packet Exchange *
             *****************************/
            try
            {
                // Packet Send:
                byte[] dataToSend = dataPacket.toBytes();

                // Every cycle resends the whole current packet, whether or not any field changed.
                this.output.write(dataToSend);
                this.output.flush();
            }
            catch (Exception e)
            {
                if (null != this.listener)
                {
                    // disconnect will trigger reconnection
                    this.listener.onConnectionState( ConnectionState.CONNECTION_DISCONNECTED, null);
                }
                // Only a SocketException forces a reconnect; other write errors go on to the
                // receive step.
                if (e instanceof SocketException)
                {
                    /// reset
                    try
                    {
                        this.socket.close();
                    }
                    catch (Exception e2)
                    {

                    }
                    this.socket = null;
                    continue;
                }
            }

            // Packet Receive:
            try
            {

                // With no data this waits up to a second, inside the same one second cycle budget.
                if (input.available() == 0)
                {
                    // wait up to a second for a reply
                    try
                    {
                        synchronized (this)
                        {
                            wait(1000);
                        }
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                if (input.available() > 0)
                {

                    int header = input.read();
                    // Bytes are dropped until a 0x7A start byte; if none is found nothing is
                    // parsed this cycle.
                    if (header != 0x7a)
                    {
                        while (input.available() > 0)
                        {
                            header = input.read();
                            if (header == 0x7a)
                            {
                                // lock-in to valid data
                                break;
                            }
                        }
                    }
                    if (input.available() > 0)
                    {
                        byte[] readData;
                        int packetType = input.read();
                        switch( packetType )
                        {

                        // The 12 UID bytes are read in full, waiting for any still on the way.
                        case 0x03: /* approval */
                            readData = new byte[12];
                            new DataInputStream(input).readFully(readData);
                            UidPacket uidPacket = new UidPacket(readData);
                            uid = uidPacket.getUid();
                            Log.d("Data scheduler", "Received connection approval with UID: " + Arrays.toString(readData));
                            break;
                        // The first of the three bytes is the acknowledged type, an index into
                        // Packet.PacketType.
                        case 0x04: /* ack */
                            readData = new byte[3];
                            new DataInputStream(input).readFully(readData);
                            Packet pac=new Packet(readData);
                            if(pac.getPacketType()!=Packet.PacketType.PACKET_INVALID)
                            Log.d("Data scheduler", "Received ACK of type " + (pac.getPacketType()).toString());
                            break;
                        case 0x05: /* alive */
                            Log.d("Data scheduler", "Received Alive");
                            break;
                        // Any other type byte drops the link and forces a reconnect on the next
                        // cycle.
                        default:
                            try
                            {
                                this.socket.close();
                            }
                            catch (Exception e)
                            {

                            }
                            this.socket = null;
                            break;
                        }
                    }
                }
            }
            catch (IOException e)
            {
                try
                {
                    this.socket.close();
                }
                catch (Exception e2)
                {

                }
                this.socket = null;
            }

            // ensure correct timing between packet transmissions
            long elapsed = System.currentTimeMillis() - start;
            // Example: a cycle that took 300 ms sleeps 700 ms; one over 1000 ms starts the next at
            // once.
            if (elapsed < 1000)
            {
                try
                {
                    sleep(1000 - elapsed, 0);
                }
                catch (Exception e)
                {
                }
            }
        } // while not stopped
        if (stopRequested)
        {
            // disconnect: Attempt to send disconnect before ending
            if (null != this.socket && null != this.output)
            {
                try
                {
                    byte[] buffer = new byte[] { 0x7A, 0x06 };
                    this.output.write(buffer);

                    Log.d("Data scheduler", "sending disconnect");
                }
                catch (Exception e)
                {
                    Log.d("Data scheduler", "error sending disconnect");
                }
            }
            // stop was requested, close the socket
            try
            {
                // With no socket this throws and is only logged.
                this.socket.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            this.socket = null;

        }
    }

    public void shutdown()
    {
        // A pending attempt is cancelled; the scheduler itself stops at its next loop check, which
        // can be seconds away.
        ConnectionThread pending = connectionThread;
        if (null != pending)
        {
            pending.cancel();
        }

        stopRequested = true;
    }

    @Override
    public void onConnectionState(ConnectionState state, Socket serverSocket)
    {
        if (state == ConnectionState.CONNECTION_SUCCESS)
        {
            // Runs on the attempt thread; the notify ends the scheduler's five second wait as soon
            // as the link is up.
            this.socket = serverSocket;
            // wake the scheduler waiting on the connection thread, if it still holds one
            ConnectionThread waitedOn = this.connectionThread;
            if (null != waitedOn)
            {
                synchronized (waitedOn)
                {
                    waitedOn.notify();
                }
            }
        }
        // Success is always passed on; other states only while auto-reconnect is off, so retries
        // stay quiet.
        if (null != listener && (state == ConnectionState.CONNECTION_SUCCESS
                // other states are only reported when not auto-reconnecting
                || (state != ConnectionState.CONNECTION_SUCCESS && !autoReconnect)))
        {
            listener.onConnectionState(state, null);
        }
    }

}
