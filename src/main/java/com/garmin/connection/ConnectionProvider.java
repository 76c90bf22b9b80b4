package com.garmin.connection;

/**
 * Simple NavigationClient factory
 */
public class ConnectionProvider
{
    private static NavigationClient instance = null;

    /**
     * returns the shared NavigationClient, creating it on first use; a non-null listener replaces the current one
     */
    public static NavigationClient getInstance(ConnectionStateListener listener)
    {
        if (null == instance)
        {
            // The first caller's listener is kept even when null; later null listeners leave the
            // current one unchanged.
            instance =new ConnectionService(listener);
        }
        else
        {
            if (null != listener)
            {
                instance.setListener(listener);
            }
        }
        return instance;
    }
}
