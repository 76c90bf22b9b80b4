/*
 * Implements NavigationClient over a DataScheduler thread that opens the socket and resends its
 * DataPacket each cycle; every setter writes one field into that packet. State events arrive
 * through SocketListener and go on to the ConnectionStateListener. Before start, setters are
 * ignored and isConnected is false. testConnection probes the server with its own one-shot
 * ConnectionThread, apart from the scheduler.
 */
package com.garmin.connection;

import java.io.IOException;
import java.net.Socket;

/**
 * A class implementing the basic elements of a service.
 */

class ConnectionService implements NavigationClient, SocketListener
{

    /**
     * Null until start; every method that uses it checks for null first, except stop.
     */
    private DataScheduler scheduler;
    /**
     * May be null, in which case state events are dropped; replaced through setListener.
     */
    private ConnectionStateListener listener;

    public ConnectionService(ConnectionStateListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setListener(ConnectionStateListener listener)
    {
        this.listener = listener;
    }

    /**
     * When the service starts
     */
    @Override
    public void start(boolean autoReconnect)
    {
        // Each start builds a new scheduler with a fresh, zeroed DataPacket, so field values set
        // earlier are not carried over.
        this.scheduler = new DataScheduler(this);
        this.scheduler.setAutoReconnect(autoReconnect);
        this.scheduler.start();
    }

    @Override
    public void stop()
    {
        try
        {
            // Only flags the scheduler to stop; its thread sends the disconnect bytes and closes
            // the socket itself. Before start the null scheduler throws here and the exception is
            // swallowed.
            scheduler.shutdown();
        }
        catch (Exception e)
        {
            // not a concern
        }
    }

    @Override
    public boolean isConnected()
    {
        if (null == this.scheduler)
        {
            return false;
        }
        return this.scheduler.isConnected();
    }

    @Override
    public boolean testConnection()
    {
        // This object is the callback, so the probe's failure or success is also forwarded to the
        // listener.
        ConnectionThread test =  new ConnectionThread(this);
        test.setAutoReconnect(false);
        test.start();
        try
        {
            // Waits at most one second; if the attempt is still running then, its state is not
            // CONNECTION_SUCCESS and false is returned.
            test.join(1000);
        }
        catch (InterruptedException e)
        {
            return false;
        }
        if (test.getConnectionState() == ConnectionState.CONNECTION_SUCCESS)
        {
            try
            {
                // Only reachability matters, so the probe socket is closed at once and the
                // scheduler's own connection is untouched.
                test.getSocket().close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onConnectionState(ConnectionState state, Socket socket)
    {
        // The socket argument is not used; only the state is forwarded.
        if (null != listener)
        {
            listener.onConnectionStateChange(state);
        }
    }

    @Override
    public void setOdometer(int distance)
    {
        // Same pattern in every setter below: the value goes into the scheduler's packet and is
        // sent with its next cycle.
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setOdometer(distance);
        }
    }

    @Override
    public void setSecondaryUnitSystem(UnitSystem unitSystem)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setSecondaryUnitSystem(unitSystem);
        }
    }

    @Override
    public void setSpeed(int speed)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setSpeed(speed);
        }
    }

    @Override
    public void setManeuver(Maneuver maneuver)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setManeuver(maneuver);
        }
    }

    @Override
    public void setTimeFormat(TimeFormat format, int hour, int minute)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setTimeFormat(format, hour, minute);
        }
    }

    @Override
    public void setTime(int minutes, int seconds, int milliseconds)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setTime(minutes, seconds, milliseconds);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setEnabled(enabled);
        }
    }

    @Override
    public void setDistance(int distance)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setDistance(distance);
        }
    }

    @Override
    public void setPrimaryUnitSystem(UnitSystem unitSystem)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setPrimaryUnitSystem(unitSystem);
        }
    }

    @Override
    public void setFlag(boolean flag)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setFlag(flag);
        }
    }

    @Override
    public void setSignalStrength(int strength)
    {
        if (null != scheduler && null != scheduler.dataPacket)
        {
            scheduler.dataPacket.setSignalStrength(strength);
        }
    }
}
