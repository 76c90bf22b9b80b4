package com.garmin.connection;

import java.util.Calendar;

/**
 *  Time Sync Packet used to synchronize device time<br>
 */
public class TimeSyncPacket {

    public byte[] toBytes() {

        // Six bytes; hour is 0 to 23 and minute 0 to 59, from one read of the local clock.
        Calendar now = Calendar.getInstance();
        return new byte[] { 0x7A, //Start Byte = 0x7A
                1,  //PacketID = 1
                1,
                (byte) now.get(Calendar.HOUR_OF_DAY), //Hour
                (byte) now.get(Calendar.MINUTE), //Minute
                1
        };
    }

}
