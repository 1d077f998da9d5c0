/*
 * Declares only abstract methods, so the subclass supplies every query and action. Readings come
 * as int codes or, through getValue(int), as text chosen by a kind number; history comes as a
 * HistoryInfo. State changes only through the setters and the connect and disconnect calls, and
 * none of these returns a result.
 */
package com.galbemex.device;

import com.galbemex.wifi.HistoryInfo;

/**
 * A purifier as the screens and the protocols see it. GalbemexDevice is the one implementation;
 * several names of one value are kept because the callers use them all.
 */
public abstract class Device {

	public abstract String getDeviceId();

	public abstract String getDid();

	public abstract String getId();

	public abstract String getName();

	public abstract String getDeviceName();

	public abstract int getProductId();

	public abstract int getType();

	public abstract int getTypeId();

	public abstract void setType(int productId);

	/** The speed mode the protocols map to their codes. */
	public abstract int getModel();

	public abstract int getMode();

	public abstract void setMode(int mode);

	public abstract int getSpeedMode();

	/** The fan level (the speed level of TCL devices). */
	public abstract int getValue();

	public abstract int getWindSpeed();

	/** A reading as text: 1 temperature, 2 humidity, 3 PM2.5, 4 and 5 further readings. */
	public abstract String getValue(int kind);

	public abstract int getPm25();

	public abstract int getFilterLife();

	public abstract int getFilterPercent();

	public abstract int getPowerState();

	public abstract int getPower();

	public abstract int getStatus();

	public abstract void setStatus(int state);

	public abstract void setPower(int power);

	public abstract long getLastOnTime();

	public abstract HistoryInfo getStatusHistory();

	/** The 16 bytes of the LAN handshake. */
	public abstract byte[] getToken();

	/**
	 * connect, connectCloud and disconnect return nothing, so the class shows their effect only
	 * through the getters and is-methods.
	 */
	public abstract void connect();

	public abstract void connectCloud();

	public abstract void disconnect();

	/**
	 * The is-methods are separate declarations; nothing here makes pairs such as isOnline and
	 * isOffline agree.
	 */
	public abstract boolean isOnline();

	public abstract boolean isOffline();

	public abstract boolean isAvailable();

	public abstract boolean isConnected();

	public abstract boolean isBound();

	public abstract boolean isUnbound();

	public abstract boolean isCloud();

	public abstract boolean isLocal();

	public abstract boolean isShared();

	public abstract boolean isListed();

	public abstract boolean isAuthed();

	public abstract boolean isSetupable();

	public abstract void setEnabled(boolean enabled);

	public abstract void setConnectState(int state);

	public abstract void setLocalState(int state);

	public abstract void setNeedPassword(boolean needPassword);

	public abstract void setPasswordSet(boolean passwordSet);
}
