package com.garmin.connection;

/**
 * Interface to the navigation client implementation.
 * 
 */
public interface NavigationClient {

	/**
	 * Ordinals go on the wire: UNIT_IMPERIAL 0, UNIT_METRIC 1.
	 */
	enum UnitSystem {
		UNIT_IMPERIAL, UNIT_METRIC
	}

	/**
	 * Only used for listener reports; no packet carries these values.
	 */
	enum ConnectionState {
		CONNECTION_WIFI_OFF, // WiFi Connection off or not available
		CONNECTION_SUCCESS, // Generic WiFi Connect success
		CONNECTION_FAILED, // Generic WiFi Connect failed
		CONNECTION_TIMEOUT, // Generic WiFi Timeout
		CONNECTION_DISCONNECTED, // WiFi client disconnected
	}

	/**
	 * Sent as ordinal minus one, so TIME_NONE goes out as 0xFF.
	 */
	enum TimeFormat {
		TIME_NONE, TIME_AM, TIME_PM, TIME_H
	}

	/**
	 * The ordinal is the maneuver byte sent to the device, so constants must not be reordered or
	 * inserted.
	 */
	enum Maneuver {
		MANEUVER_NONE, // 0
		MANEUVER_STRAIGHT_AHEAD, // 1
		MANEUVER_SOFT_LEFT, // 2
		MANEUVER_SOFT_RIGHT, // 3
		MANEUVER_45DEG_RIGHT, // 4
		MANEUVER_RIGHT, // 5
		MANEUVER_HARD_RIGHT, // 6
		MANEUVER_45DEG_LEFT, // 7
		MANEUVER_LEFT, // 8
		MANEUVER_HARD_LEFT, // 9
		MANEUVER_UTURN_RIGHT, // 10
		MANEUVER_UTURN_LEFT, // 11
		MANEUVER_ROUNDABOUT_R_ROTATE_180, // 12
		MANEUVER_ROUNDABOUT_R_ROTATE_135, // 13
		MANEUVER_ROUNDABOUT_R_ROTATE_90, // 14
		MANEUVER_ROUNDABOUT_R_ROTATE_45, // 15
		MANEUVER_ROUNDABOUT_R_ROTATE_225, // 16
		MANEUVER_ROUNDABOUT_R_ROTATE_270, // 17
		MANEUVER_ROUNDABOUT_R_ROTATE_315, // 18
		MANEUVER_ROUNDABOUT_R_ROTATE_360, // 19
		MANEUVER_ROUNDABOUT_L_ROTATE_180, // 20
		MANEUVER_ROUNDABOUT_L_ROTATE_225, // 21
		MANEUVER_ROUNDABOUT_L_ROTATE_270, // 22
		MANEUVER_ROUNDABOUT_L_ROTATE_315, // 23
		MANEUVER_ROUNDABOUT_L_ROTATE_135, // 24
		MANEUVER_ROUNDABOUT_L_ROTATE_90, // 25
		MANEUVER_ROUNDABOUT_L_ROTATE_45, // 26
		MANEUVER_ROUNDABOUT_L_ROTATE_360, // 27
		MANEUVER_EXIT_LEFT, // 28
		MANEUVER_EXIT_RIGHT, // 29
	}

	public boolean isConnected();

	/**
	 * Cancel service and release resources for wireless Socket Server Thread
	 * can also be used to sever a connection or stop wireless connection attempts.
	 */
	public void stop();

	/**
	 * Attempt to connect setup a wireless connexion
	 */
	public void start(boolean autoReconnect);

	/**
	 * Set secondary unit system field
	 * 
	 * @param unitSystem
	 * field data
	 */
	public void setSecondaryUnitSystem(UnitSystem unitSystem);

	/**
	 * Set primary unit system field
	 * 
	 * @param unitSystem
	 * field data
	 */
	public void setPrimaryUnitSystem(UnitSystem unitSystem);

	public void setFlag(boolean flag);

	public void setSpeed(int speed);

	public void setManeuver(Maneuver maneuver);

	public void setDistance(int distance);

	/**
	 * Values are combined into one sum byte and a bit mask, as in DataPacket.setTime.
	 */
	public void setTime(int minutes, int seconds, int milliseconds);

	public void setTimeFormat(TimeFormat format, int hour, int minute);

	public void setOdometer(int distance);

	public void setEnabled(boolean enable);

	public void setSignalStrength(int strength);

	/**
	 * Set the listener to hear connection state changes If a new listener is
	 * wanted, and old listener is no longer of value
	 * 
	 * @param listener
	 * implementer of the {@link ConnectionStateListener}
	 */
	public void setListener(ConnectionStateListener listener);

	/**
	 * One connection attempt with a one second limit; the probe socket is closed on success.
	 */
	boolean testConnection();
}
