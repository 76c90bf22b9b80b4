/*
 * Checks how DataPacket lays out values outside the usual range, and the rules Packet and
 * UidPacket apply to the bytes they are given. Each test works on one object without any network.
 */
package com.garmin.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The packet rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest
{
    @Test
    public void negativeValuesAndTimeNoneAreSentAsUnsignedBytes()
    {
        DataPacket packet = new DataPacket();
        packet.setDistance(-2);
        packet.setTime(1, 0, 0);
        packet.setTimeFormat(NavigationClient.TimeFormat.TIME_NONE, 0, 0);
        byte[] expected = new byte[26];
        expected[0] = 0x7A;
        expected[1] = 0x02;
        // -2 goes out in two's complement, little-endian, as FE FF FF FF in bytes 7 to 10.
        expected[7] = (byte) 0xFE;
        expected[8] = expected[9] = expected[10] = expected[17] = (byte) 0xFF;
        expected[12] = 1;
        expected[24] = (byte) 0xFB; // 254 + 3 * 255 + 1 + 255 = 0x04FB
        expected[25] = 0x04;
        assertArrayEquals(expected, packet.toBytes());
    }

    @Test
    public void sixteenMillisecondsFillTheWholeTimeMask()
    {
        DataPacket packet = new DataPacket();
        packet.setTime(0, 0, 16);
        byte[] bytes = packet.toBytes();
        assertArrayEquals(new byte[] { 16, (byte) 0xFF, (byte) 0xFF }, Arrays.copyOfRange(bytes, 12, 15));
    }

    @Test
    public void parseRejectsUnknownTypesAndKeepsThePreviousOne()
    {
        Packet packet = new Packet(new byte[] { 4 });
        assertEquals(Packet.PacketType.PACKET_TBT_ACK, packet.getPacketType());
        // Type bytes 6 and -1 (0xFF) and an empty array each give false, and a failed parse keeps
        // the type set by the constructor.
        assertFalse(packet.parse(new byte[] { 6 }));
        assertFalse(packet.parse(new byte[] { -1 }));
        assertFalse(packet.parse(new byte[0]));
        assertEquals(Packet.PacketType.PACKET_TBT_ACK, packet.getPacketType());
    }

    @Test
    public void uidPacketTakesTwelveBytesOnly()
    {
        // An 11-byte array leaves no UID set; a 13-byte one is refused, and the 12 bytes from the
        // constructor stay.
        assertNull(new UidPacket(new byte[11]).getUid());
        UidPacket packet = new UidPacket(new byte[12]);
        assertFalse(packet.setUid(new byte[13]));
        assertEquals(12, packet.getUid().length);
    }
}
