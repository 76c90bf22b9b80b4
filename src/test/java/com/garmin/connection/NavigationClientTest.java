/*
 * Runs the navigation client against a local ServerSocket that acts as the device, and checks the
 * bytes the client sends and the states it reports. Each test gets a fresh queue, and the field
 * initializer calls ConnectionProvider.getInstance, which points the shared client's listener at
 * that queue. Tests open the port with listen and take the client's link with accept. They check
 * the time sync that must come first, and end with stop so the shared client is idle for the next
 * test. Timeouts on the listening and accepted sockets turn a missing packet into a failure
 * instead of a hang.
 */
package com.garmin.connection;

import static com.garmin.connection.NavigationClient.ConnectionState.CONNECTION_DISCONNECTED;
import static com.garmin.connection.NavigationClient.ConnectionState.CONNECTION_FAILED;
import static com.garmin.connection.NavigationClient.ConnectionState.CONNECTION_SUCCESS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garmin.connection.NavigationClient.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The jobs through the shared client, with a ServerSocket on 127.0.0.1:50007 playing the device. */
@RunWith(RobolectricTestRunner.class)
public class NavigationClientTest
{
    /**
     * Collects each state the client reports while this test runs; poll with a timeout waits for
     * the next one.
     */
    private final BlockingQueue<ConnectionState> states = new LinkedBlockingQueue<>();
    private final NavigationClient client = ConnectionProvider.getInstance(states::add);

    @Test
    public void sharedClientKeepsTheLastNonNullListener() throws Exception
    {
        BlockingQueue<ConnectionState> other = new LinkedBlockingQueue<>();
        // A second non-null listener replaces the first, while null leaves it in place, so the
        // failure below reaches other and not states.
        assertSame(client, ConnectionProvider.getInstance(other::add));
        assertSame(client, ConnectionProvider.getInstance(null));
        // Nothing listens on the port here, so the probe fails and reports CONNECTION_FAILED.
        assertFalse(client.testConnection());
        assertEquals(CONNECTION_FAILED, other.poll(2, SECONDS));
        assertTrue(states.isEmpty());
    }

    @Test
    public void startConnectsAndSendsTheTimeSyncFirst() throws Exception
    {
        // The device listens before start, so the first connection attempt succeeds.
        try (ServerSocket device = listen())
        {
            client.start(false);
            try (Socket link = accept(device))
            {
                // The time sync must be the first six bytes on the link, ahead of any data packet.
                assertTimeSync(link);
                assertEquals(CONNECTION_SUCCESS, states.poll(5, SECONDS));
                assertTrue(client.isConnected());
                stop(link);
            }
        }
    }

    @Test
    public void failedStartTriesOnceAndEnds() throws Exception
    {
        // Nothing listens yet, so the single attempt made without auto-reconnect fails.
        client.start(false);
        assertEquals(CONNECTION_FAILED, states.poll(5, SECONDS));
        try (ServerSocket device = listen())
        {
            // Three quiet seconds with the port open show that the client makes no further
            // attempt.
            device.setSoTimeout(3000);
            assertThrows(SocketTimeoutException.class, device::accept);
        }
        assertFalse(client.isConnected());
        // Anything reported after the failure may only be CONNECTION_DISCONNECTED; an empty queue
        // also passes.
        states.forEach(state -> assertEquals(CONNECTION_DISCONNECTED, state));
    }

    @Test
    public void autoReconnectMakesOneLinkOnceTheDeviceIsUp() throws Exception
    {
        client.start(true);
        // Attempts during these six seconds find no device, and the check on the first queued
        // state below requires that they add nothing to the queue.
        Thread.sleep(6000);
        try (ServerSocket device = listen())
        {
            try (Socket link = accept(device))
            {
                assertTimeSync(link);
                device.setSoTimeout(3000);
                // The second accept timing out shows the client stops trying once one link is up.
                assertThrows(SocketTimeoutException.class, device::accept);
                // poll without a timeout, so SUCCESS must already be queued by the end of the
                // three-second wait.
                assertEquals(CONNECTION_SUCCESS, states.poll());
                assertTrue(states.isEmpty());
                assertDisconnect(stop(link));
            }
        }
    }

    @Test
    public void successReportedAfterTheSchedulerLetGoOfItsAttemptIsPassedOn() throws Exception
    {
        BlockingQueue<ConnectionState> heard = new LinkedBlockingQueue<>();
        DataScheduler scheduler = new DataScheduler((state, socket) -> heard.add(state));
        // The client socket connects through the listen backlog without accept, giving the
        // scheduler a live socket.
        try (ServerSocket device = listen(); Socket link = new Socket("127.0.0.1", 50007))
        {
            // The scheduler is told of a success for an attempt it never started, and must still
            // pass it on and count as connected.
            scheduler.onConnectionState(CONNECTION_SUCCESS, link);
            assertEquals(CONNECTION_SUCCESS, heard.poll());
            assertTrue(scheduler.isConnected());
        }
    }

    @Test
    public void droppedLinkIsReportedAndMadeAgain() throws Exception
    {
        try (ServerSocket device = listen())
        {
            client.start(true);
            try (Socket first = accept(device))
            {
                // Closing this link as the block ends drops the connection from the device's side.
                assertTimeSync(first);
            }
            assertEquals(CONNECTION_SUCCESS, states.poll(5, SECONDS));
            // The client must report the drop within ten seconds and then connect again to the
            // same listener.
            assertEquals(CONNECTION_DISCONNECTED, states.poll(10, SECONDS));
            try (Socket second = accept(device))
            {
                assertTimeSync(second);
                stop(second);
            }
        }
    }

    @Test
    public void streamsTheValuesSetInDataPackets() throws Exception
    {
        try (ServerSocket device = listen())
        {
            client.start(true);
            client.setPrimaryUnitSystem(NavigationClient.UnitSystem.UNIT_IMPERIAL);
            client.setSecondaryUnitSystem(NavigationClient.UnitSystem.UNIT_METRIC);
            client.setFlag(true);
            client.setSpeed(200);
            client.setDistance(1000);
            client.setManeuver(NavigationClient.Maneuver.MANEUVER_EXIT_RIGHT);
            client.setTime(0, 6, 4);
            client.setTimeFormat(NavigationClient.TimeFormat.TIME_PM, 13, 45);
            client.setOdometer(70000);
            client.setSignalStrength(3);
            client.setEnabled(true);
            try (Socket link = accept(device))
            {
                assertTimeSync(link);
                read(link, 26); // may have gone out while the values were being set
                // Traced from the setters: speed 200 sits at offset 6, 1000 goes out little-endian
                // as E8 03 00 00 and 70000 as 70 11 01 00; the checksum 60 03 is 0x0360 = 864, the
                // sum of bytes 2 to 23 (1+1+200+232+3+29+10+192+3+13+45+1+112+17+1+3+1).
                byte[] expected = { 0x7A, 0x02, 0, 1, 1, 0, (byte) 200, (byte) 0xE8, 0x03, 0, 0, 29, 10,
                        (byte) 0xC0, 0x03, 13, 45, 1, 0x70, 0x11, 0x01, 0, 3, 1, 0x60, 0x03 };
                assertArrayEquals(expected, read(link, 26));
                stop(link);
            }
        }
    }

    @Test
    public void deviceRepliesAreReadAndAnUnknownTypeDropsTheLink() throws Exception
    {
        try (ServerSocket device = listen())
        {
            client.start(true);
            try (Socket link = accept(device))
            {
                assertTimeSync(link);
                OutputStream out = link.getOutputStream();
                // The two leading bytes are not 0x7A and must be skipped before the approval 7A 03
                // and its 12 UID bytes are read.
                out.write(new byte[] { 0x11, 0x22, 0x7A, 0x03, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
                // An ack whose type byte 2 the client names PACKET_TBT, then an alive 7A 05.
                out.write(new byte[] { 0x7A, 0x04, 2, 0, 0, 0x7A, 0x05 });
                // Log lines are written on another thread, so each one is polled for rather than
                // checked once.
                awaitLog("Received Alive");
                awaitLog("Received connection approval with UID: [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]");
                awaitLog("Received ACK of type PACKET_TBT");
                // The client must drop the link on type 0x09; readAllBytes returns at that end of
                // stream, or the five-second read timeout fails the test.
                out.write(new byte[] { 0x7A, 0x09 });
                link.getInputStream().readAllBytes();
            }
            try (Socket again = accept(device))
            {
                assertTimeSync(again);
                stop(again);
            }
        }
    }

    @Test
    public void stopSendsTheDisconnectAndClosesTheLink() throws Exception
    {
        // stop on a service built with null and never started must not throw.
        new ConnectionService(null).stop();
        try (ServerSocket device = listen())
        {
            client.start(true);
            try (Socket link = accept(device))
            {
                // stop right after the link is accepted must still send 7A 06 last and leave the
                // client disconnected.
                assertDisconnect(stop(link));
                assertFalse(client.isConnected());
            }
        }
    }

    @Test
    public void probeConnectsOnceAndClosesItsSocket() throws Exception
    {
        try (ServerSocket device = listen())
        {
            // testConnection returns before accept is called, because the backlog holds the
            // connection.
            assertTrue(client.testConnection());
            try (Socket probe = accept(device))
            {
                assertTimeSync(probe);
                // The probe sends only the time sync and closes, so the next read sees end of
                // stream.
                assertEquals(-1, probe.getInputStream().read());
            }
        }
    }

    private static ServerSocket listen() throws IOException
    {
        ServerSocket device = new ServerSocket();
        // Lets each test bind the same port again right after the previous test closed its
        // sockets.
        device.setReuseAddress(true);
        device.bind(new InetSocketAddress("127.0.0.1", 50007));
        // accept throws SocketTimeoutException after ten seconds instead of blocking the run.
        device.setSoTimeout(10000);
        return device;
    }

    private static Socket accept(ServerSocket device) throws IOException
    {
        Socket link = device.accept();
        // Reads on the link fail after five seconds without data.
        link.setSoTimeout(5000);
        return link;
    }

    private static byte[] read(Socket link, int length) throws IOException
    {
        byte[] data = new byte[length];
        // readFully blocks until all length bytes arrive and throws EOFException if the link
        // closes first.
        new DataInputStream(link.getInputStream()).readFully(data);
        return data;
    }

    /** 7A 01 01 hour minute 01, with this machine's time to the minute */
    private static void assertTimeSync(Socket link) throws IOException
    {
        byte[] sync = read(link, 6);
        Calendar now = Calendar.getInstance();
        int sent = sync[3] * 60 + sync[4];
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        assertArrayEquals(new byte[] { 0x7A, 1, 1, 1 }, new byte[] { sync[0], sync[1], sync[2], sync[5] });
        // floorMod allows one minute for a clock tick between sending and checking, even across
        // midnight: sent 23:59 = 1439, now 00:00 = 0, floorMod(-1439, 1440) = 1.
        assertTrue(Math.floorMod(minutes - sent, 24 * 60) <= 1);
    }

    /** Stops the client and returns what the device reads until the library closes the link. */
    private byte[] stop(Socket link) throws Exception
    {
        client.stop();
        // Blocks until the client closes the link, so rest holds every byte sent since the last
        // read, the disconnect included.
        byte[] rest = link.getInputStream().readAllBytes();
        // The connected flag may change after the socket closes, so it is polled for up to one
        // second (20 × 50 ms); callers check the flag themselves.
        for (int i = 0; i < 20 && client.isConnected(); i++)
        {
            Thread.sleep(50);
        }
        return rest;
    }

    private static void assertDisconnect(byte[] rest)
    {
        // Only the end is checked because data packets may come before the disconnect; with fewer
        // than two bytes copyOfRange throws, which also fails the test.
        assertArrayEquals(new byte[] { 0x7A, 0x06 }, Arrays.copyOfRange(rest, rest.length - 2, rest.length));
    }

    private static void awaitLog(String message) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            // Matches whole messages on the Data scheduler tag, polling up to 100 times at 100 ms,
            // ten seconds in all.
            if (ShadowLog.getLogsForTag("Data scheduler").stream().anyMatch(item -> item.msg.equals(message)))
            {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not logged: " + message);
    }
}
