/*
 * Models one purifier. An AttributeProtocol chosen by product id decodes status bytes into
 * attributes, which the getters map to readings, modes and filter life; TCL and Mfresh products
 * keep some values under other attribute ids. Status comes from the LAN search answer, the cloud
 * list entry and LAN session message 8, and every path goes through parseStatus, which sets power
 * and ready and may trigger auto power-on. Commands go through sendAttribute: the LAN session when
 * up, else the cloud for bound devices. The flags bound, local, cloudOnline and sessionUp, set by
 * DeviceManager's merges and the session, decide isOnline, isConnected and the channel used.
 */
package com.galbemex.device.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.cm.base.log.CmLogger;
import com.galbemex.cloud.api.SendMessageRequest;
import com.galbemex.core.device.ColatoriumState;
import com.galbemex.core.manager.PushClient;
import com.galbemex.device.BaseDevice;
import com.galbemex.device.DeviceCommunicate;
import com.galbemex.device.DeviceListener;
import com.galbemex.device.tcl.TclDeviceInfo;
import com.galbemex.g.basic.BasicProtocol;
import com.galbemex.g.extended.ExtendedProtocol;
import com.galbemex.g.plc.PlcProtocol;
import com.galbemex.g.standard.StandardProtocol;
import com.galbemex.product.DeviceProductInfoHolder;
import com.galbemex.protocol.AttributeProtocol;
import com.galbemex.util.HexCodec;
import com.galbemex.wifi.HistoryInfo;
import com.galbemex.wifi.WifiDeviceInfo;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purifier of the account or of the LAN. Its state is the attribute table of the protocol of its
 * product (power 6, fan 7, child lock 9, mode 11, PM2.5 65537, filter hours 65541, ...), filled
 * from the status reports. Commands go over the LAN session (TCP, handshake, password check) when
 * there is one, else to the cloud. Every change is published as signal 3 {did}.
 */
public class GalbemexDevice extends BaseDevice {
	/**
	 * Product ids that select a protocol in protocolFor; any other id gets StandardProtocol.
	 */
	static final int PID_3M = 1000000001;
	static final int PID_EASYLINK = 1000000002;
	static final int PID_HEALTHLEAD = 1000000003;
	static final int PID_MFRESH = 2000000001;
	static final int PID_MFRESH_2 = 2000000002;
	static final int PID_TCL = 2000001000;

	/**
	 * Attribute ids as the protocols key them; some products reuse them for other values (see
	 * modeAttr, fanAttr, childLockAttr).
	 */
	static final int ATTR_POWER = 6;
	static final int ATTR_FAN = 7;
	static final int ATTR_FILTER_RESET = 8;
	static final int ATTR_CHILD_LOCK = 9;
	static final int ATTR_PLC_CHILD_LOCK = 10;
	static final int ATTR_MODE = 11;
	static final int ATTR_HUMIDIFY = 20;
	static final int ATTR_PM25 = 65537;
	static final int ATTR_SMELL = 65538;
	static final int ATTR_FILTER_HOURS = 65541;
	static final int ATTR_HYDROPENIA = 65558;
	/** Attributes of the readings of getValue(kind), by kind 1..5. */
	private static final int[] READING_ATTRS = {65544, 65545, 65537, 65539, 65540};

	/** Values the screens read as fields. */
	public static final class Info {
		public String name;
		public int type;
		public String location;
		/** The password as sent to the device and the cloud (hex text). */
		public String password;
		public int powerState;
	}

	/** The auto power-on settings of the device. */
	public static final class AiConfig {
		public int switchState;
		public int threshold;
	}

	/**
	 * The screens read info directly; its powerState mirrors the private powerState through
	 * setPowerState.
	 */
	public final Info info = new Info();
	public final AiConfig aiConfig = new AiConfig();
	public final DeviceLinker linker = new DeviceLinker(this);
	public String version;
	public int filterModel;
	/**
	 * update(WifiDeviceInfo) sets these three together from the scan's colatorium type.
	 */
	public ColatoriumState filterType = ColatoriumState.NORMAL;
	public ColatoriumState filterState = ColatoriumState.NORMAL;
	public ColatoriumState state = ColatoriumState.NORMAL;
	public int washCount;
	/**
	 * getMaxFilterGrain subtracts this from totalFilterGrain, and resetFilter sets it to 0.
	 */
	public int usedFilterGrain;
	/** Shared with this user by another one (both names are read). */
	public boolean is3M;
	public boolean isSecondary;

	private final String deviceId;
	private int productId;
	AttributeProtocol protocol;
	String address;
	String mac;
	/**
	 * A 16-byte buffer until a scan supplies a handshake key or fromJson reads a 32-hex-digit
	 * token; toJson stores it as hex.
	 */
	private byte[] token = new byte[16];
	/**
	 * Taken from each scan answer and set by message 4; at a handshake without a stored password
	 * it decides needPassword.
	 */
	private boolean hasPassword;
	private int totalFilterGrain;
	private long lastOnTime;
	private HistoryInfo history;

	/**
	 * Set by the cloud list and restored from JSON; mergeCloud clears it when the account stops
	 * listing the device.
	 */
	boolean bound;
	/**
	 * Set by a scan answer; cleared by startScan when no session is up, and by setLocalState with
	 * anything but 0.
	 */
	boolean local;
	/**
	 * Comes from the cloud list's online field or setOnline; only 1 counts.
	 */
	boolean cloudOnline;
	/**
	 * True from an accepted handshake (message 2) until message 3, 11 or 12, or disconnect().
	 */
	boolean sessionUp;
	private boolean needPassword;
	/**
	 * Stays false until the first non-empty status; until then getValue gives "" and getPowerState
	 * gives 2.
	 */
	private boolean ready;
	/**
	 * When false, connect() skips the LAN and uses the cloud if the device is bound.
	 */
	private boolean localEnabled = true;
	/**
	 * 2 means unknown; each status replaces it with its power attribute.
	 */
	private int powerState = 2;
	/** Power the device on once it is connected (auto start). */
	boolean autoPowerOn;
	/** Bound, then missing from the account's list: its card stays and offers delete or re-add. */
	boolean dropped;

	private DeviceListener listener;
	private DeviceStateListener deviceListener;
	/**
	 * Receives DeviceCommunicate's session messages on the main thread through LinkCallback.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), new LinkCallback());
	/** Cloud request results arrive as signal 10017; their handler messages are not needed. */
	private final Handler cloudHandler = new Handler(Looper.getMainLooper());

	/**
	 * info.type starts equal to productId, and setType keeps the two in step. The password and
	 * auto power-on settings come from SettingsStore when it exists, else they stay null and 0.
	 */
	public GalbemexDevice(String deviceId, int productId) {
		this.deviceId = deviceId;
		this.productId = productId;
		this.info.type = productId;
		this.protocol = protocolFor(productId);
		try {
			history = new HistoryInfo(null, -1L);
		} catch (JSONException e) {
			// a null array is never parsed
		}
		SettingsStore settings = SettingsStore.getInstance();
		if (settings != null) {
			info.password = settings.getPassword(deviceId);
			aiConfig.switchState = settings.getInt(deviceId + "ai_switch");
			aiConfig.threshold = settings.getInt(deviceId + "ai_threshold");
		}
	}

	/** The protocol of the product: its status layout and command encoding. */
	static AttributeProtocol protocolFor(int productId) {
		// Each call builds a new protocol object, so changing the product drops the attributes
		// decoded so far.
		switch (productId) {
		case PID_EASYLINK:
			return new BasicProtocol();
		case PID_HEALTHLEAD:
			return new ExtendedProtocol();
		case PID_MFRESH:
		case PID_MFRESH_2:
			return new PlcProtocol();
		case PID_TCL:
			return new TclDeviceInfo();
		default:
			return new StandardProtocol();
		}
	}

	private boolean isPlc() {
		return protocol instanceof PlcProtocol;
	}

	private boolean isTcl() {
		return protocol instanceof TclDeviceInfo;
	}

	/** The G-family products are controlled over the LAN and have a device password. */
	private boolean isLanProduct() {
		// Every product that is neither PLC nor TCL counts, unknown ids included.
		return !isPlc() && !isTcl();
	}

	// ---- identity

	@Override
	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public String getDid() {
		return getDeviceId();
	}

	@Override
	public String getId() {
		return getDeviceId();
	}

	@Override
	public String getName() {
		return info.name;
	}

	@Override
	public String getDeviceName() {
		return getName();
	}

	/** Renames the device, on the device itself too when the LAN session is up. */
	public void setName(String name) {
		info.name = name;
		// The name reaches the device through communicate.onMac only while the session is up;
		// either way it is saved with the saved devices.
		if (sessionUp && linker.communicate != null) {
			linker.communicate.onMac(name);
		}
		save();
		publishState();
	}

	@Override
	public int getProductId() {
		return productId;
	}

	public int getPid() {
		return getProductId();
	}

	@Override
	public int getType() {
		return getProductId();
	}

	@Override
	public int getTypeId() {
		return getProductId();
	}

	public int getDeviceType() {
		return getProductId();
	}

	public int getProductType() {
		return getProductId();
	}

	@Override
	public void setType(int productId) {
		// The protocol is replaced only when the id changes, so the same id keeps the decoded
		// attributes.
		if (productId != this.productId) {
			protocol = protocolFor(productId);
		}
		this.productId = productId;
		info.type = productId;
	}

	public String getVersion() {
		return version;
	}

	/** The model number: the digits after the last '-' of the firmware version. */
	public int getModelCode() {
		if (version == null) {
			return 0;
		}
		try {
			// Example: "G2-105" gives 105. A version without '-' is parsed whole, because
			// lastIndexOf returns -1 and substring(0) keeps everything, so "abc" fails and gives
			// 0.
			return Integer.parseInt(version.substring(version.lastIndexOf('-') + 1).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public byte[] getToken() {
		return token;
	}

	// ---- readings

	/** An attribute as an unsigned number (0 when the protocol has none). */
	int intAttr(int id) {
		// Bytes and Shorts are read unsigned, so a Byte -1 gives 255 and a Short -1 gives 65535. A
		// Boolean gives 1 or 0, and a null or non-numeric value gives 0.
		Object v = protocol.getAttribute(id);
		if (v instanceof Byte) {
			return ((Byte) v) & 0xff;
		}
		if (v instanceof Short) {
			return ((Short) v) & 0xffff;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	@Override
	public String getValue(int kind) {
		// kind 1..5 selects READING_ATTRS[kind - 1], so kind 3 reads attribute 65537 (PM2.5).
		// Out-of-range kinds, and any kind before a status arrives, give "" rather than 0.
		if (!ready || kind < 1 || kind > READING_ATTRS.length) {
			return "";
		}
		return String.valueOf(intAttr(READING_ATTRS[kind - 1]));
	}

	public String getPhyValue(int kind) {
		return getValue(kind);
	}

	public String getDisplayValue(int kind) {
		return getValue(kind);
	}

	public String getValueText(int kind) {
		return getValue(kind);
	}

	public String getPropertyText(int kind) {
		return getValue(kind);
	}

	public String getStateValue(int kind) {
		return getValue(kind);
	}

	@Override
	public int getPm25() {
		return intAttr(ATTR_PM25);
	}

	public int getDevicePm25() {
		return getPm25();
	}

	/** Smell level as the device reports it; -1 while it is not measured (0xFFFF). */
	public int getSmell() {
		Object v = protocol.getAttribute(ATTR_SMELL);
		// Read signed, unlike intAttr, so a Short 0xFFFF becomes -1; a missing attribute also
		// gives -1.
		return v instanceof Number ? ((Number) v).intValue() : -1;
	}

	public int getSmellLevel() {
		return getSmell();
	}

	public int getHumidity() {
		// The same attribute as getValue(2), but returned even before any status has arrived.
		return intAttr(READING_ATTRS[1]);
	}

	/** 51 while humidifying, 50 when not (TCL). */
	public int getHumidification() {
		return intAttr(ATTR_HUMIDIFY);
	}

	/** 1 when the humidifier is out of water (TCL). */
	public int getHydropenia() {
		return intAttr(ATTR_HYDROPENIA);
	}

	/** The raw attribute value (a Byte or Short). */
	public Object getFeature(int id) {
		return protocol.getAttribute(id);
	}

	public Object getProperty(int id) {
		return getFeature(id);
	}

	// ---- power and state

	/** 1 on, 0 off, 2 unknown (offline or no status yet). */
	@Override
	public int getPowerState() {
		// Example: with local and cloudOnline both false this gives 2, even if the last status
		// said on.
		return isOnline() && ready ? powerState : 2;
	}

	public int getState() {
		return getPowerState();
	}

	@Override
	public int getStatus() {
		return getPowerState();
	}

	public int getWorkState() {
		return getPowerState();
	}

	@Override
	public int getPower() {
		return getPowerState();
	}

	public boolean isPowerOn() {
		return getPowerState() == 1;
	}

	/** Sets the state shown, without a command to the device. */
	public void setPowerState(int state) {
		// parseStatus also calls this with every reported power value.
		powerState = state;
		info.powerState = state;
	}

	@Override
	public void setStatus(int state) {
		setPowerState(state);
	}

	@Override
	public void setPower(int power) {
		// PLC products take a Boolean, true only for 1; the others take the value as a byte.
		sendAttribute(ATTR_POWER, isPlc() ? (Object) Boolean.valueOf(power == 1) : Byte.valueOf((byte) power));
	}

	@Override
	public long getLastOnTime() {
		return lastOnTime;
	}

	@Override
	public HistoryInfo getStatusHistory() {
		return history;
	}

	// ---- modes

	/** Mfresh (80..85) and TCL (10 manual, 11 auto) keep the mode in attribute 7, the others in 11. */
	private int modeAttr() {
		return isPlc() || isTcl() ? ATTR_FAN : ATTR_MODE;
	}

	/** TCL keeps its speed level in attribute 11, the others their fan level in 7. */
	private int fanAttr() {
		return isTcl() ? ATTR_MODE : ATTR_FAN;
	}

	@Override
	public int getSpeedMode() {
		return intAttr(modeAttr());
	}

	@Override
	public int getModel() {
		return getSpeedMode();
	}

	@Override
	public int getMode() {
		return getSpeedMode();
	}

	public int getWindMode() {
		return getSpeedMode();
	}

	public void setSpeedMode(int mode) {
		// Truncated to a byte; getSpeedMode reads it back unsigned, so values 0..255 round-trip.
		sendAttribute(modeAttr(), Byte.valueOf((byte) mode));
	}

	public void setWindMode(int mode) {
		setSpeedMode(mode);
	}

	/** Sets the mode shown, without a command to the device. */
	@Override
	public void setMode(int mode) {
		// Writes only the protocol's table, and the next status overwrites it.
		protocol.setAttribute(modeAttr(), Byte.valueOf((byte) mode));
	}

	public int getFanSpeed() {
		return intAttr(fanAttr());
	}

	public int getSpeedLevel() {
		return getFanSpeed();
	}

	@Override
	public int getWindSpeed() {
		return getFanSpeed();
	}

	@Override
	public int getValue() {
		return getFanSpeed();
	}

	public void setFanSpeed(int level) {
		sendAttribute(fanAttr(), Byte.valueOf((byte) level));
	}

	public void setSpeedLevel(int level) {
		setFanSpeed(level);
	}

	/** The protocol's code of the current mode; 1 is auto. */
	public int getWorkMode() {
		return protocol.toCode(this);
	}

	public boolean isAutoMode() {
		return getWorkMode() == 1;
	}

	public boolean isAutoOn() {
		return isAutoMode();
	}

	/** The device's native code of the current mode. */
	public int getAirValue() {
		// The current mode value converted through the protocol's native-code mapping.
		return protocol.toNativeCode(getSpeedMode());
	}

	// ---- child lock and features

	private int childLockAttr() {
		// Mfresh keeps the lock in attribute 10 as a Boolean, the others in attribute 9 as a byte;
		// intAttr turns both into 1 or 0.
		return isPlc() ? ATTR_PLC_CHILD_LOCK : ATTR_CHILD_LOCK;
	}

	public boolean isChildLock() {
		return intAttr(childLockAttr()) == 1;
	}

	public boolean isChildLockOn() {
		return isChildLock();
	}

	public boolean isChildLocked() {
		return isChildLock();
	}

	public void setChildLock(boolean lock) {
		sendAttribute(childLockAttr(), isPlc() ? (Object) Boolean.valueOf(lock) : Byte.valueOf((byte) (lock ? 1 : 0)));
	}

	public void setFeature(int id, Byte value) {
		sendAttribute(id, value);
	}

	public void setProperty(int id, byte value) {
		setFeature(id, Byte.valueOf(value));
	}

	public void sendCommand(int id, byte value) {
		setFeature(id, Byte.valueOf(value));
	}

	// ---- filter

	/** Filter life of the product in hours. */
	int filterTotalHours() {
		// Looked up by product id in DeviceProductInfoHolder's product info.
		return DeviceProductInfoHolder.getInstance().productInfo.getFilterHours(productId);
	}

	public int getFilterUsedHours() {
		return intAttr(ATTR_FILTER_HOURS);
	}

	public int getFilterUsedTime() {
		return getFilterUsedHours();
	}

	public int getFilterTime() {
		return getFilterUsedHours();
	}

	public int getUsedHours() {
		return getFilterUsedHours();
	}

	public int getFilterRemainingHours() {
		// Clamped at 0 once the used hours pass the filter life.
		return Math.max(0, filterTotalHours() - getFilterUsedHours());
	}

	/** Filter life left, 0..100 %. */
	@Override
	public int getFilterPercent() {
		// Example: life 2000 h and 500 used leaves 1500, and round(100 * 1500 / 2000) = 75; with
		// 2100 used the remaining hours clamp to 0, giving 0.
		return Math.round(100f * getFilterRemainingHours() / filterTotalHours());
	}

	@Override
	public int getFilterLife() {
		return getFilterPercent();
	}

	/** Filter capacity left (total grain less the grain used). */
	public int getMaxFilterGrain() {
		// Clamped at 0; totalFilterGrain keeps the last positive value a scan reported.
		return Math.max(0, totalFilterGrain - usedFilterGrain);
	}

	/** A new filter: the Mfresh reset command, else the used hours set to 0. */
	public void resetFilter() {
		if (isPlc()) {
			sendAttribute(ATTR_FILTER_RESET, Byte.valueOf((byte) 1));
		} else {
			sendAttribute(ATTR_FILTER_HOURS, Short.valueOf((short) 0));
		}
		// The local table is zeroed at once, so the screens show a fresh filter before the
		// device's next status.
		protocol.setAttribute(ATTR_FILTER_HOURS, Short.valueOf((short) 0));
		usedFilterGrain = 0;
	}

	// ---- reachability

	@Override
	public boolean isOnline() {
		// Either channel is enough.
		return local || cloudOnline;
	}

	@Override
	public boolean isOffline() {
		return !isOnline();
	}

	@Override
	public boolean isAvailable() {
		return isOnline();
	}

	/** Found on the LAN by the last scan. */
	public boolean isLocalMode() {
		return local;
	}

	/** Reached through the cloud, not the LAN. */
	public boolean isRemote() {
		return !local;
	}

	/** The channel to the device is up: the LAN session, or the cloud's link for a remote device. */
	@Override
	public boolean isConnected() {
		// Example: a device the scan found but with no session is not connected, even when the
		// cloud says it is online.
		return local ? sessionUp : cloudOnline;
	}

	public boolean isLoggedIn() {
		return isConnected();
	}

	public boolean isLocalConnected() {
		return local && sessionUp;
	}

	/** LAN reports are newer than the cloud's, so pushed status feeds are ignored meanwhile. */
	public boolean isFlagged() {
		return sessionUp;
	}

	/** A status has been received. */
	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setOnline(String online) {
		// Any value other than "1", null included, means offline.
		cloudOnline = "1".equals(online);
		publishState();
	}

	@Override
	public boolean isBound() {
		return bound;
	}

	@Override
	public boolean isUnbound() {
		return !isBound();
	}

	@Override
	public boolean isCloud() {
		return isBound();
	}

	@Override
	public boolean isListed() {
		return isBound() || dropped;
	}

	/** A LAN device that is not in the account. */
	@Override
	public boolean isLocal() {
		// A bound device on the LAN counts as cloud, not as local.
		return local && !bound;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}

	/** 0 bound, 1 unbound. */
	public void setBindState(int state) {
		// Any state other than 0 means unbound.
		setBound(state == 0);
	}

	public void setBoundState(int state) {
		setBindState(state);
	}

	@Override
	public boolean isShared() {
		return isSecondary;
	}

	/** 0 the user's own, 1 shared by another user, 2 no longer the user's. */
	public void setOwnerType(int type) {
		// Types 0 and 2 both clear the shared flags, and the two fields always hold the same
		// value.
		isSecondary = type == 1;
		is3M = isSecondary;
	}

	/** 0 on the LAN, 1 not (a failed LAN connection). */
	@Override
	public void setLocalState(int state) {
		// Any state other than 0 clears local, and isConnected then follows the cloud flag.
		local = state == 0;
	}

	/** 1 connect, 2 disconnect. */
	@Override
	public void setConnectState(int state) {
		// Values other than 1 and 2 are ignored.
		if (state == 2) {
			disconnect();
		} else if (state == 1) {
			connect();
		}
	}

	public void setControlMode(int mode) {
		setConnectState(mode);
	}

	/** Whether the device may use its LAN session. */
	@Override
	public void setEnabled(boolean enabled) {
		localEnabled = enabled;
		// Disabling closes the session; enabling only lets the next connect use the LAN.
		if (!enabled) {
			disconnect();
		}
	}

	// ---- password

	public boolean isAuthorized() {
		return !needPassword;
	}

	@Override
	public boolean isAuthed() {
		return isAuthorized();
	}

	@Override
	public void setNeedPassword(boolean needPassword) {
		this.needPassword = needPassword;
	}

	public void setAuthRequired(boolean required) {
		setNeedPassword(required);
	}

	public void setNeedAuth(boolean need) {
		setNeedPassword(need);
	}

	public void setReconfiguring(boolean reconfiguring) {
		setNeedPassword(reconfiguring);
	}

	public boolean isPasswordSet() {
		return hasPassword;
	}

	@Override
	public void setPasswordSet(boolean passwordSet) {
		hasPassword = passwordSet;
	}

	public boolean isPasswordSupported() {
		return isLanProduct();
	}

	@Override
	public boolean isSetupable() {
		return isPasswordSupported();
	}

	// ---- settings the screens offer

	public boolean hasAiConfig() {
		// A threshold of 0 counts as not configured.
		return aiConfig.threshold > 0;
	}

	public boolean hasLocation() {
		return !TextUtils.isEmpty(info.location);
	}

	/** Healthlead devices can be started in the power state they had. */
	public boolean supportsMemoryBoot() {
		return productId == PID_HEALTHLEAD;
	}

	/** Auto power-on works for the devices reached over the LAN. */
	public boolean isAutoSwitchEnabled() {
		return isLanProduct();
	}

	private static GalbemexDevice selected() {
		return (GalbemexDevice) DeviceManager.getSelectedDevice();
	}

	/**
	 * The static option helpers act on the selected device, not on an instance; with nothing
	 * selected, options read false and toggles do nothing.
	 */
	private static boolean option(String key, boolean defValue) {
		GalbemexDevice d = selected();
		return d != null && DeviceSettingsRegistry.getSettings(d.deviceId).prefs.getBoolean(key, defValue);
	}

	private static void toggle(String key, boolean defValue) {
		GalbemexDevice d = selected();
		if (d != null) {
			// Stores the negation of the value read with the same default, so the first toggle of
			// an unset "signal_light" stores false.
			DeviceSettingsRegistry.getSettings(d.deviceId).prefs.edit().putBoolean(key, !option(key, defValue)).commit();
			d.publishState();
		}
	}

	public static boolean isSignalLightOn() {
		return option("signal_light", true);
	}

	public static void toggleSignalLight() {
		toggle("signal_light", true);
	}

	public static boolean isDeviceScreenOn() {
		return option("device_screen", true);
	}

	public static void toggleDeviceScreen() {
		toggle("device_screen", true);
	}

	public static boolean isVoiceOn() {
		return option("voice", true);
	}

	public static void toggleVoice() {
		toggle("voice", true);
	}

	public static boolean isDetectTitleOn() {
		return option("detect_title", false);
	}

	/** The current device. */
	public static GalbemexDevice getDefault() {
		return (GalbemexDevice) DeviceManager.getCurrentDevice();
	}

	/** Filter life in hours of the current device's product. */
	public static int getFilterTotalHours() {
		GalbemexDevice d = getDefault();
		// 0 when no device is current.
		return d == null ? 0 : d.filterTotalHours();
	}

	public static void loadSpecification() {
		DeviceProductInfoHolder.getInstance().productInfo.load();
	}

	public static void refreshAll() {
		loadSpecification();
	}

	// ---- listeners

	public void setListener(DeviceListener listener) {
		this.listener = listener;
	}

	public void setDeviceListener(DeviceStateListener listener) {
		this.deviceListener = listener;
	}

	/** Tells the screens (signal 3 {did}) that the device changed. */
	public void publishState() {
		SettingsStore settings = SettingsStore.getInstance();
		// Nothing is sent while SettingsStore is not set up.
		if (settings != null) {
			Bundle bundle = new Bundle();
			bundle.putString("did", deviceId);
			SignalSender.send(settings.context, new Signal(3, "DeviceState", bundle));
		}
	}

	public void notifyStateChanged() {
		publishState();
	}

	public void save() {
		DeviceManager.saveDevice(this);
	}

	private void fireConnected() {
		if (deviceListener != null) {
			deviceListener.onConnected(this);
		}
		DeviceStateListener global = DeviceManager.getInstance().stateListener;
		// The manager's listener is skipped when it is the device's own, so one listener is never
		// told twice.
		if (global != null && global != deviceListener) {
			global.onConnected(this);
		}
	}

	private void fireConnectFailed() {
		if (deviceListener != null) {
			deviceListener.onConnectFailed(this);
		}
		DeviceStateListener global = DeviceManager.getInstance().stateListener;
		if (global != null && global != deviceListener) {
			global.onConnectFailed(this);
		}
	}

	// ---- status

	/** A status pushed as Base64 text. */
	public void setStatus(String status) {
		// Invalid Base64 makes Base64.decode throw IllegalArgumentException.
		parseStatus(Base64.decode(status, Base64.DEFAULT));
	}

	void parseStatus(byte[] status) {
		// A null or empty status leaves the previous state and the ready flag as they were.
		if (status == null || status.length == 0) {
			return;
		}
		protocol.parseBuffer(status);
		int power = intAttr(ATTR_POWER);
		// Must run before setPowerState overwrites the old state compared here; lastOnTime
		// (seconds) is stamped only when the device turns on from off or unknown, so repeated on
		// reports keep the first time.
		if (power == 1 && powerState != 1) {
			lastOnTime = System.currentTimeMillis() / 1000;
		}
		setPowerState(power);
		ready = true;
		// Auto power-on needs the live session and authorization; afterLogin covers the case where
		// the status came first.
		if (autoPowerOn && sessionUp && isAuthorized()) {
			powerOnForAutoStart();
		}
		publishState();
	}

	/** Auto start: power on unless already on or the indoor PM2.5 is below the threshold set. */
	private void powerOnForAutoStart() {
		// Cleared before the check, so the device is powered on at most once per scan. Example:
		// threshold 75 and PM2.5 40 clears the flag without a command, while an unset threshold of
		// 0 powers on at any reading.
		autoPowerOn = false;
		if (powerState != 1 && getPm25() >= aiConfig.threshold) {
			setPower(1);
		}
	}

	// ---- commands

	/**
	 * Writes an attribute: over the LAN session when it is up, else through the cloud for a device
	 * of the account. The model takes the new value from the device's status report (LAN cmd 3 or
	 * the cloud's status_feed push).
	 */
	void sendAttribute(int id, Object value) {
		if (sessionUp && linker.communicate != null) {
			linker.communicate.onData(protocol.encodeBytes(id, value));
		} else if (bound) {
			// The cloud request runs on its own thread, and its reply is not read here because
			// cloudHandler has no callback; uid falls back to "".
			String uid = SettingsStore.getInstance().getString("accountPassport", "");
			String sid = UserSettingsHolder.DEFAULT.getSessionToken();
			new Thread(new SendMessageRequest(cloudHandler, uid, sid, deviceId, String.valueOf(productId),
					protocol.encodeValue(id, value)), "SendMessage").start();
		} else {
			CmLogger.warn("GalbemexDevice", "no channel to " + deviceId + " for attribute " + id);
		}
	}

	// ---- connection

	/** Connects over the LAN when the last scan found the device, else through the cloud. */
	@Override
	public void connect() {
		// Needs an address from a scan or the saved list. The DeviceCommunicate is built once and
		// reused; onResult gets the address and MAC, and the session's progress comes back as
		// LinkCallback messages.
		if (local && localEnabled && address != null) {
			if (linker.communicate == null) {
				linker.communicate = new DeviceCommunicate(handler, this);
			}
			linker.communicate.onResult(address, mac);
		} else if (bound) {
			connectCloud();
		} else {
			// With neither LAN nor account, the listeners hear at once that the connection failed.
			fireConnectFailed();
		}
	}

	/** Opens the push channel that brings the cloud's status feeds of the account's devices. */
	@Override
	public void connectCloud() {
		PushClient.getInstance().start();
	}

	@Override
	public void disconnect() {
		// Cleared at once, before the session reports message 12, so sendAttribute stops using the
		// LAN immediately.
		sessionUp = false;
		if (linker.communicate != null) {
			linker.communicate.onStart();
		}
	}

	/** Handles what the LAN session reports (DeviceCommunicate's handler messages). */
	private final class LinkCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // handshake accepted
				sessionUp = true;
				// With a stored password the check (onVersion) follows, and message 6 or 7 decides
				// authorization. Without one, needPassword is just whether the device has a
				// password. Listeners hear connected even while the check is pending.
				if (!TextUtils.isEmpty(info.password)) {
					linker.communicate.onVersion(info.password);
				} else {
					needPassword = hasPassword;
					afterLogin();
				}
				if (listener != null) {
					listener.onConnected();
				}
				fireConnected();
				break;
			case 3: // handshake refused
			case 11: // no TCP connection
				sessionUp = false;
				if (listener != null) {
					listener.onInitFailed();
				}
				fireConnectFailed();
				break;
			case 4: // password set
				// Messages 4 and 5 answer setting the password; on success the new password also
				// counts as accepted.
				hasPassword = true;
				needPassword = false;
				if (linker.resultListener != null) {
					linker.resultListener.onSuccess();
				}
				break;
			case 5:
				if (linker.resultListener != null) {
					linker.resultListener.onFailure();
				}
				break;
			case 6: // password accepted
				needPassword = false;
				afterLogin();
				if (linker.verifyListener != null) {
					linker.verifyListener.onSuccess();
				}
				break;
			case 7:
				// A refused password keeps the session up but marks the device as needing one.
				needPassword = true;
				if (linker.verifyListener != null) {
					linker.verifyListener.onFailure();
				}
				break;
			case 8: // status report
				parseStatus((byte[]) msg.obj);
				// Returns early because parseStatus has already published the state.
				return true;
			case 9: // name read from the device
				// An empty name from the device keeps the current one.
				if (!TextUtils.isEmpty((String) msg.obj)) {
					info.name = (String) msg.obj;
				}
				break;
			case 12: // session closed
				sessionUp = false;
				if (listener != null) {
					listener.onDisconnected();
				}
				break;
			default:
				return false;
			}
			// Every other handled message publishes the state once here.
			publishState();
			return true;
		}
	}

	private void afterLogin() {
		// Auto power-on needs both a status (ready) and authorization; parseStatus covers the
		// opposite order.
		if (autoPowerOn && ready && isAuthorized()) {
			powerOnForAutoStart();
		}
	}

	// ---- what the scan, the cloud and the store tell

	/** Takes what the LAN search answered. */
	void update(WifiDeviceInfo found) {
		local = true;
		address = found.address;
		mac = found.mac;
		version = found.version;
		filterModel = getModelCode();
		// Only non-null or positive values replace the stored ones, so a short answer keeps the
		// earlier data.
		if (found.handshakeKey != null) {
			token = found.handshakeKey;
		}
		// Overwritten by every answer, whatever it holds.
		hasPassword = found.hasPassword;
		// The name only fills an empty one, so a rename survives later scans.
		if (TextUtils.isEmpty(info.name)) {
			info.name = found.name;
		}
		if (found.colatoriumType != null) {
			filterType = filterState = state = found.colatoriumType;
		}
		washCount = found.colatoriumWashedTime;
		if (found.totalFilterGrain > 0) {
			totalFilterGrain = found.totalFilterGrain;
		}
		if (found.lastOnTime > 0) {
			lastOnTime = found.lastOnTime;
		}
		if (found.historyInfo != null) {
			history = found.historyInfo;
		}
		// Parsed last, so auto power-on and the published state see the fields set above.
		parseStatus(found.devStatus);
	}

	/** Takes an entry of the cloud's device list: did, pid, name, online, status, location, history with server_time. */
	void update(JSONObject entry) {
		// Being in the account's list is what makes the device bound.
		bound = true;
		String name = entry.optString("name");
		if (!TextUtils.isEmpty(name)) {
			info.name = name;
		}
		// A missing online field reads as 0, so offline.
		cloudOnline = entry.optInt("online") == 1;
		// Overwritten even when absent, since optString then gives an empty string.
		info.location = entry.optString("location");
		String status = entry.optString("status");
		if (!TextUtils.isEmpty(status)) {
			setStatus(status);
		}
		JSONArray points = entry.optJSONArray("history");
		if (points != null) {
			try {
				// server_time falls back to -1 when missing.
				history = new HistoryInfo(points, entry.optLong("server_time", -1L));
			} catch (JSONException e) {
				CmLogger.warn("GalbemexDevice", "history of " + deviceId + ": " + e);
			}
		}
	}

	/**
	 * Saves identity and LAN data only; local, the online flags and the password are not stored
	 * here, and the constructor reads the password from SettingsStore.
	 */
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("did", deviceId);
		json.put("pid", productId);
		json.put("name", info.name);
		json.put("bound", bound);
		json.put("mac", mac);
		json.put("address", address);
		json.put("version", version);
		json.put("token", HexCodec.bytesToHex(token));
		json.put("password_set", hasPassword);
		json.put("location", info.location);
		return json;
	}

	static GalbemexDevice fromJson(JSONObject json) {
		// Goes through the constructor, so the password and auto power-on settings are reloaded
		// from SettingsStore; a missing did reads as an empty string.
		GalbemexDevice d = new GalbemexDevice(json.optString("did"), json.optInt("pid"));
		d.info.name = json.optString("name", null);
		d.bound = json.optBoolean("bound");
		d.mac = json.optString("mac", null);
		d.address = json.optString("address", null);
		d.version = json.optString("version", null);
		d.filterModel = d.getModelCode();
		String token = json.optString("token", "");
		// Any token other than 32 hex characters keeps the default buffer.
		if (token.length() == 32) {
			d.token = HexCodec.hexToBytes(token);
		}
		d.hasPassword = json.optBoolean("password_set");
		d.info.location = json.optString("location", null);
		return d;
	}

	@Override
	public String toString() {
		return "GalbemexDevice{" + deviceId + ", pid " + productId + ", " + info.name + ", bound " + bound
				+ ", local " + local + ", cloud online " + cloudOnline + ", session " + sessionUp + ", "
				+ protocol + "}";
	}
}
