/*
 * Holds the current navigation display values as fixed-width fields and serializes them into a
 * 26-byte frame with start byte 0x7A, packet id 2, the fields and a two-byte checksum. Every
 * setter and toBytes is synchronized on the instance, so a frame built on the sending thread never
 * mixes a half-applied update. One-byte fields keep only the low eight bits of int arguments.
 */
package com.garmin.connection;

import android.util.Log;

import com.garmin.connection.NavigationClient.Maneuver;
import com.garmin.connection.NavigationClient.TimeFormat;
import com.garmin.connection.NavigationClient.UnitSystem;

import java.util.Arrays;

/**
 * Data packet for managing primary/secondary unites, navigation data, and device directives 
 */

public class DataPacket
{
    /** Packet byte ordering field. Default LITTLE ENDIAN */
    public enum ByteOrder
    {
        BIG_ENDIAN, LITTLE_ENDIAN
    }

    /**
     * UnitSystem ordinals: UNIT_IMPERIAL is 0, UNIT_METRIC is 1.
     */
    private byte primaryUnitSystem;
    private byte secondaryUnitSystem;

    private byte flag;
    private byte reserved;

    private byte speed;
    private int distance;

    // from NavigationClient.Maneuver.ordinal()
    private byte maneuver;

    private byte timeValue;
    /**
     * Bit mask built by setTime and sent as two bytes.
     */
    private short timeMask;
    private byte timeHour;
    private byte timeMinute;

    // from NavigationClient.TimeFormat.ordinal()-1
    private byte timeFormat;

    private int odometer;
    private byte signalStrength;
    private byte enabled;

    /** Default class constructor */
    public DataPacket()
    {
        reset();
    }

    public synchronized void reset()
    {
        primaryUnitSystem = 0;

        flag = 0;
        reserved = 0;

        speed = 0;
        distance = 0;

        maneuver = 0;

        timeValue = 0;
        timeMask = 0;
        timeHour = 0;
        timeMinute = 0;
        timeFormat = 0;

        odometer = 0;
        signalStrength = 0;
        enabled = 0;
    }

    /**
     * Set secondary unit system field 
     * 
     * @param	unitSystem	field data
     */

    public synchronized void setSecondaryUnitSystem(UnitSystem unitSystem)
    {
        secondaryUnitSystem = (byte) unitSystem.ordinal();
    }

    /**
     * Set primary unit system field 
     * 
     * @param	unitSystem	field data
     */
    public synchronized void setPrimaryUnitSystem(UnitSystem unitSystem)
    {
        primaryUnitSystem = (byte) unitSystem.ordinal();
    }

    public synchronized void setFlag(boolean flag)
    {
        this.flag = (flag == true ? (byte) 1 : 0);
    }

    public synchronized void setSpeed(int speed)
    {
        // Keeps the low byte only: 300 becomes 44.
        this.speed = (byte) speed;
    }

    public synchronized void setManeuver(Maneuver maneuver)
    {
        this.maneuver = (byte) maneuver.ordinal();
    }

    public synchronized void setDistance(int distance)
    {
        this.distance = distance;
    }

    public synchronized void setTime(int minutes, int seconds, int milliseconds)
    {
        // Sum of the three arguments, truncated to a byte: (1, 2, 3) gives 6.
        this.timeValue = (byte) (minutes + seconds + milliseconds);
        this.timeMask = 0;
        // Sets the low milliseconds bits to one, then shifts left by seconds: milliseconds 3,
        // seconds 2 gives 0b111 then 0b11100, which is 28. Zero or negative milliseconds leaves
        // the mask zero.
        for (int position = 0; position < milliseconds; position++)
        {
            timeMask = (short) (timeMask << 1);
            timeMask = (short) (this.timeMask | 0x01);
        }
        this.timeMask = (short) (timeMask << seconds);
    }

    public synchronized void setTimeFormat(TimeFormat format, int hour, int minute)
    {
        // Ordinal minus one: TIME_NONE is sent as -1 (0xFF), TIME_AM 0, TIME_PM 1, TIME_H 2.
        this.timeFormat = (byte) (format.ordinal() - 1);
        this.timeHour = (byte) hour;
        this.timeMinute = (byte) minute;
    }

    public synchronized void setOdometer(int distance)
    {
        this.odometer = distance;
    }

    public synchronized void setEnabled(boolean enable)
    {
        this.enabled = (byte) (enable == false ? 0 : 1);
    }

    public synchronized void setSignalStrength(int strength)
    {
        this.signalStrength = (byte) strength;
    }

    /**
     * Convert stored field data to byte array
     * @return			byte array 
     */
    public synchronized byte[] toBytes()
    {
        // Layout: index 0 start byte, 1 packet id, 2 to 23 fields, 24 and 25 checksum.
        byte[] dataBytes = new byte[26];

        dataBytes[0] = 0x7A; // Start byte

        final int BASE_FIELD_OFFSET = 1;

        dataBytes[BASE_FIELD_OFFSET + 0] = 0x2; // Packet Id

        dataBytes[BASE_FIELD_OFFSET + 1] = primaryUnitSystem;
        dataBytes[BASE_FIELD_OFFSET + 2] = secondaryUnitSystem;

        dataBytes[BASE_FIELD_OFFSET + 3] = flag;
        dataBytes[BASE_FIELD_OFFSET + 4] = reserved;

        dataBytes[BASE_FIELD_OFFSET + 5] = speed;
        // Bytes 7 to 10; with little-endian order a distance of 1000 (0x3E8) is written E8 03 00
        // 00.
        writeField(dataBytes, BASE_FIELD_OFFSET + 6, distance, 4, byteOrder);

        dataBytes[BASE_FIELD_OFFSET + 10] = maneuver;

        dataBytes[BASE_FIELD_OFFSET + 11] = timeValue;
        writeField(dataBytes, BASE_FIELD_OFFSET + 12, timeMask, 2, byteOrder);

        dataBytes[BASE_FIELD_OFFSET + 14] = timeHour;
        dataBytes[BASE_FIELD_OFFSET + 15] = timeMinute;
        dataBytes[BASE_FIELD_OFFSET + 16] = timeFormat;

        writeField(dataBytes, BASE_FIELD_OFFSET + 17, odometer, 4, byteOrder);

        dataBytes[BASE_FIELD_OFFSET + 21] = signalStrength;
        dataBytes[BASE_FIELD_OFFSET + 22] = enabled;

        // checksum over all bytes after the packet id, stored in the last two bytes
        short checkSum = 0;
        for (int i = BASE_FIELD_OFFSET + 1; i < (dataBytes.length - 2); i++)
        {
            if (dataBytes[i] < 0)
            {
                // Adds the byte as unsigned, so -1 counts as 255. At most 22 bytes of 255 sum to
                // 5610, so the short cannot overflow.
                checkSum += dataBytes[i] + 256;
            }
            else
            {
                checkSum += dataBytes[i];
            }
        }

        // Bytes 24 and 25, low byte first under the current order.
        writeField(dataBytes, dataBytes.length - 2, checkSum, 2, byteOrder);
        Log.d("Sending data: ", ""+dataBytes.length+" "+ Arrays.toString(dataBytes));

        return dataBytes;
    }

    private void writeField(byte[] buffer, int offset, int value, int length, ByteOrder order)
    {
        // A field that would run past the buffer is skipped without error.
        if (offset + length <= buffer.length)
        {
            for (int i = 0; i < length; i++)
            {
                // Little endian puts the lowest byte at offset; big endian puts it at offset +
                // length - 1.
                int index = (order == ByteOrder.LITTLE_ENDIAN) ? i : length - 1 - i;

                buffer[offset + index] = (byte) value;

                value >>= 8;
            }
        }
    }
    /**
     * Shared by every writeField call in toBytes; changing it flips distance, timeMask, odometer
     * and checksum together.
     */
    public final static ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
}
