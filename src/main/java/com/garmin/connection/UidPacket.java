package com.garmin.connection;

/**
 * Connection approval packet carrying the device UID<br>
 * <table border="1">
 * <tr><td> Byte</td><td> 0:11</td></tr>
 * <tr><td> UID</td><td> UID Value</td></tr>
 * </table>
 */
public class UidPacket
{
    private byte [] uid = null;

    /** Default class constructor */
    public UidPacket()
    {
        // default constructor
    }

    /**
     * Class constructor from byte array 
     *  
     * @param	uid	byte array to parse
     **/
    public UidPacket( byte [] uid )
    {
        setUid(uid);
    }

    /**
     * @param uid the uid to set
     * @return true if the uid has 12 bytes and was set, false otherwise
     */
    public boolean setUid(byte[] uid)
    {
        // Any other length is rejected and the stored uid stays as it was, null if never set.
        if( uid.length != 12 )
        {
            return false;
        }
        // Keeps the caller's array itself, so later writes to it show through getUid.
        this.uid = uid;
        return true;
    }

    /**
     * @return the uid
     */
    public byte[] getUid()
    {
        return uid;
    }

}
