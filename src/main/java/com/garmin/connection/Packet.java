package com.garmin.connection;

/**
 * Acknowledgement packet.<br>
 * The first byte holds the type of the acknowledged packet.
 */

public class Packet
{
    /** Packet Type Field */
    public enum PacketType
    {
        /**
         * The ordinal of each constant is the type byte on the wire, so the order must stay fixed;
         * PACKET_INVALID is 0.
         */
        PACKET_INVALID,
        PACKET_CONNECTION_ACK,
        PACKET_TBT,
        PACKET_CONNECTION_APPROVAL_ACK,
        PACKET_TBT_ACK,
        PACKET_ALIVE,
    }

    private PacketType packetType;

    /** Default class constructor */
    public Packet()
    {
        packetType = PacketType.PACKET_INVALID;
    }

    /**
     * Class constructor from byte array 
     *  
     * @param	data	byte array to parse
     **/
    public Packet(byte[] data)
    {
        packetType = PacketType.PACKET_INVALID;
        parse(data);
    }

    /**
     * Parse input data into Packet fields
     * 
     * @param	data	input data
     * @return			true if parsing successful, false otherwise
     */
    public boolean parse(byte[] data)
    {
        boolean result = true;

        try
        {
            // A type byte that is negative or 6 and above, or an empty array, ends in the catch
            // and keeps the previous type.
            packetType = PacketType.values()[data[0]];
        }
        catch (IndexOutOfBoundsException e)
        {
            result = false;
        }
        return result;
    }

    public PacketType getPacketType()
    {
        return packetType;
    }
}
