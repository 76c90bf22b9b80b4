/*
 * Drives the shared client the way an app would: it starts with auto-reconnect, sets a first set
 * of values, changes speed and distance, then stops, while printing each state the listener hears.
 */
package com.garmin.example;

import com.garmin.connection.ConnectionProvider;
import com.garmin.connection.NavigationClient;
import com.garmin.connection.NavigationClient.Maneuver;
import com.garmin.connection.NavigationClient.TimeFormat;
import com.garmin.connection.NavigationClient.UnitSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of an app driving the display device; run it as the README says, with the device or its
 * stand-in up. Robolectric hosts android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationExample
{
    @Test
    public void run() throws InterruptedException
    {
        NavigationClient client = ConnectionProvider.getInstance(state -> System.out.println("listener: " + state));
        // Each three-second sleep leaves time to connect and for packets with the current values
        // to go out.
        client.start(true);
        Thread.sleep(3000);
        System.out.println("connected: " + client.isConnected());

        client.setPrimaryUnitSystem(UnitSystem.UNIT_METRIC);
        client.setSpeed(50);
        client.setDistance(1200);
        client.setManeuver(Maneuver.MANEUVER_RIGHT);
        client.setTimeFormat(TimeFormat.TIME_H, 14, 30);
        client.setOdometer(12345);
        client.setEnabled(true);
        Thread.sleep(3000);

        client.setSpeed(48);
        client.setDistance(900);
        Thread.sleep(3000);

        client.stop();
        // Waits up to five seconds, 50 × 100 ms, for the link to close after stop.
        for (int i = 0; i < 50 && client.isConnected(); i++)
        {
            Thread.sleep(100);
        }
        System.out.println("connected after stop: " + client.isConnected());
    }
}
