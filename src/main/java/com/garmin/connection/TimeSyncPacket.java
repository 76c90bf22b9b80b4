package com.garmin.connection;

import java.util.Calendar;

/**
 *  Time Sync Packet used to synchronize device time<br>
 */
public class TimeSyncPacket {

    public byte[] toBytes() {

        // Six bytes; hour is 0 to 23 and minute 0 to 59, from the local clock.
        return new byte[] { 0x7A, //Start Byte = 0x7A
                1,  //PacketID = 1
                1,
                (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY), //Hour
                (byte) Calendar.getInstance().get(Calendar.MINUTE), //Minute
                1
        };
    }

}
