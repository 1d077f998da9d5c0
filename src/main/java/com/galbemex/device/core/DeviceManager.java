/*
 * Keeps the app-wide set of devices and the current device. The set starts from the saved JSON
 * list and grows through LAN scans and the account's cloud list. A refresh runs Scanner.startScan,
 * which registers scanObserver with ScanObservable so each search answer reaches merge. When
 * DeviceCommunicate signals the end, the refresh scanner reports msg 1, reads the cloud list on a
 * worker thread, merges it on the main looper, prunes stale devices and reports msg 6. The
 * singleton is built lazily, and create() replaces the one handler the results go to.
 */
package com.galbemex.device.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.galbemex.cloud.api.UserDeviceRequest;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceCommunicate;
import com.galbemex.wifi.WifiDeviceInfo;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * The known devices: the saved ones (kept in SettingsStore under "device_list"), those of the
 * account (cloud list) and those a LAN scan finds; the current device the screens work on; the
 * scans. A refresh scans the LAN (handler msg 1 when the scan ends), then reads the account's list
 * from the cloud (msg 6 with a Boolean, false when the cloud could not be read).
 */
public final class DeviceManager {
	public static final String TAG = "DeviceManager";
	private static final String KEY_DEVICE_LIST = "device_list";

	public static DeviceManager instance;

	/**
	 * LinkedHashSet keeps insertion order for every list built from it; membership uses Device
	 * equality, while lookups by id go through getDevice.
	 */
	private final Set<Device> devices = new LinkedHashSet<Device>();
	/**
	 * dropStale never removes this device, and removeDevice clears it when that device is removed.
	 */
	private Device current;
	/**
	 * Only the last handler passed to create gets reports; report drops them while it is null.
	 */
	private Handler handler;
	/**
	 * GalbemexDevice also calls this listener on connect results, unless it is the same object as
	 * the device's own listener.
	 */
	public DeviceStateListener stateListener;
	/** The scan that refreshes the list. */
	public final Scanner scanner = new Scanner(false);
	/** The scan that starts the auto power-on devices when the phone joins the home Wi-Fi. */
	public final Scanner localScanner = new Scanner(true);
	/** Takes the devices a scan publishes while it is registered with ScanObservable. */
	public final Observer scanObserver = new Observer() {
		@Override
		public void update(Observable observable, Object found) {
			merge((WifiDeviceInfo) found);
		}
	};

	/**
	 * Starts from the saved devices only: bound comes back from JSON, but local and cloudOnline
	 * stay false until a scan or cloud list sets them.
	 */
	private DeviceManager() {
		for (GalbemexDevice d : loadSaved()) {
			devices.add(d);
		}
	}

	/**
	 * Synchronized so two threads cannot each build a manager.
	 */
	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	/** The manager, reporting its refreshes to the handler. */
	public static DeviceManager create(Handler handler) {
		// Each call replaces the handler, so a receiver set earlier stops getting msg 1 and msg 6.
		DeviceManager m = getInstance();
		m.handler = handler;
		return m;
	}

	/** Sets the handler of the refresh results and returns the scanner that refreshes. */
	public static Scanner scanDevices(Handler handler) {
		return create(handler).scanner;
	}

	/**
	 * Does nothing while the refresh scanner is already running (see startScan).
	 */
	public void refreshDevices() {
		scanner.startScan();
	}

	// ---- the list

	public static Set<Device> getDeviceSet() {
		// Returns the live set, so changes made through it change the manager's list.
		return getInstance().devices;
	}

	public static List<Device> getDeviceList() {
		// A copy in insertion order, so callers may change it freely.
		return new ArrayList<Device>(getInstance().devices);
	}

	public static void setDeviceList(List list) {
		// Replaces the contents in place; every element must be a Device or the cast throws, and
		// the current device is left as it was.
		Set<Device> set = getInstance().devices;
		set.clear();
		for (Object d : list) {
			set.add((Device) d);
		}
	}

	public static List<Device> getKnownDevices() {
		return getDeviceList();
	}

	public static List<Device> getScanDevices() {
		return getDeviceList();
	}

	/** The known devices that are saved. */
	public static List<Device> getSavedDevices() {
		// Rebuilt from the stored JSON on each call. A saved id already in the set is replaced by
		// the live object, so callers see its current flags; other ids appear as fresh objects
		// carrying only the saved fields.
		List<Device> saved = new ArrayList<Device>();
		for (GalbemexDevice d : getInstance().loadSaved()) {
			Device known = getDevice(d.getDeviceId());
			saved.add(known != null ? known : d);
		}
		return saved;
	}

	public static Device getDevice(String did) {
		if (did == null) {
			return null;
		}
		// Linear search by id; the first match in insertion order wins.
		for (Device d : getInstance().devices) {
			if (did.equals(d.getDeviceId())) {
				return d;
			}
		}
		return null;
	}

	/** Drops the device from the list and from the saved devices. */
	public static void removeDevice(Device device) {
		DeviceManager m = getInstance();
		m.devices.remove(device);
		if (m.current == device) {
			m.current = null;
		}
		// The saved list is read after the removal and filtered by id, since its entries are fresh
		// objects once the device has left the set; every entry with that id is dropped.
		List<Device> saved = getSavedDevices();
		Iterator<Device> it = saved.iterator();
		while (it.hasNext()) {
			if (it.next().getDeviceId().equals(device.getDeviceId())) {
				it.remove();
			}
		}
		saveDevices(saved);
	}

	public static boolean isDeviceSelectable(Device device) {
		// Decided by Device equality, not by id.
		return getInstance().devices.contains(device);
	}

	public static boolean isReady(Device device) {
		// Any Device that is not a GalbemexDevice makes the cast throw.
		return ((GalbemexDevice) device).isReady();
	}

	/** Reconnects a device that has lost its channel. */
	public static void refreshState(Device device) {
		// Connected means the LAN session when the last scan found the device, else the cloud flag
		// (see GalbemexDevice.isConnected).
		if (!device.isConnected()) {
			device.connect();
		}
	}

	/** Tells the device list (signal 4) that devices were added or removed. */
	public void notifyDeviceListChanged() {
		// Signal 4 goes out through the context held by SettingsStore; the handler is not told.
		SettingsStore settings = SettingsStore.getInstance();
		SignalSender.send(settings.context, new Signal(4, TAG, null));
	}

	public void notifyDevicesChanged() {
		notifyDeviceListChanged();
	}

	public void reload() {
		notifyDeviceListChanged();
	}

	public void refresh() {
		notifyDeviceListChanged();
	}

	// ---- the current device

	public static Device getCurrentDevice() {
		return getInstance().current;
	}

	public static void setCurrentDevice(Device device) {
		getInstance().current = device;
	}

	public String getCurrentDeviceId() {
		return current == null ? null : current.getDeviceId();
	}

	public static Device getSelectedDevice() {
		return getCurrentDevice();
	}

	public static void setSelectedDevice(Device device) {
		setCurrentDevice(device);
	}

	public static void select(Device device) {
		setCurrentDevice(device);
	}

	/** The device needs its password again: the stored one is dropped and it becomes current. */
	public static void markUnauthorized(GalbemexDevice device) {
		// The password is cleared both in memory and in SettingsStore: LinkCallback sends
		// info.password on the next handshake when it is set, and the constructor would reload the
		// stored copy on the next start.
		device.setNeedPassword(true);
		device.info.password = null;
		SettingsStore.getInstance().removePassword(device.getDeviceId());
		setCurrentDevice(device);
	}

	public static void addUnauthDevice(GalbemexDevice device) {
		markUnauthorized(device);
	}

	public static void setUnauthDevice(GalbemexDevice device) {
		markUnauthorized(device);
	}

	public static void resetAuth(GalbemexDevice device) {
		markUnauthorized(device);
	}

	public static void markForReconfigure(GalbemexDevice device) {
		markUnauthorized(device);
	}

	// ---- the saved devices

	private List<GalbemexDevice> loadSaved() {
		List<GalbemexDevice> list = new ArrayList<GalbemexDevice>();
		SettingsStore settings = SettingsStore.getInstance();
		// settings may be null here; the list then stays empty.
		String json = settings == null ? null : settings.getString(KEY_DEVICE_LIST, null);
		if (json != null) {
			try {
				// A parse error stops at that entry: devices read before it are kept, and the
				// later ones are lost.
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					list.add(GalbemexDevice.fromJson(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				CmLogger.warnWithThrowable(TAG, "saved device list unreadable", e);
			}
		}
		return list;
	}

	/** The saved devices become these. */
	public static void saveDevices(List<Device> list) {
		// Every element must be a GalbemexDevice. On any JSON error the stored list is left
		// unchanged, because nothing is written until all devices are encoded.
		JSONArray array = new JSONArray();
		try {
			for (Device d : list) {
				array.put(((GalbemexDevice) d).toJson());
			}
		} catch (JSONException e) {
			CmLogger.warnWithThrowable(TAG, "device not saved", e);
			return;
		}
		SettingsStore.getInstance().putString(KEY_DEVICE_LIST, array.toString());
	}

	/** Saves the device with the saved devices (replacing its earlier entry). */
	public static void saveDevice(GalbemexDevice device) {
		List<Device> saved = getSavedDevices();
		// indexOf relies on equals; the loop falls back to comparing ids and stops at the first
		// match. Example: saved [A, B], and the argument is a new object with B's id, so indexOf
		// gives -1, the loop sets index 1, and B's entry is replaced.
		int index = saved.indexOf(device);
		for (int i = 0; i < saved.size() && index < 0; i++) {
			if (saved.get(i).getDeviceId().equals(device.getDeviceId())) {
				index = i;
			}
		}
		if (index < 0) {
			saved.add(device);
		} else {
			saved.set(index, device);
		}
		saveDevices(saved);
	}

	// ---- merging what scans and the cloud report

	private GalbemexDevice obtain(String did, int productId) {
		// Assumes every device in the set is a GalbemexDevice.
		GalbemexDevice d = (GalbemexDevice) getDevice(did);
		// A new device gets the given product id, while an existing one keeps its own; mergeCloud
		// corrects it when the cloud reports another.
		if (d == null) {
			d = new GalbemexDevice(did, productId);
			devices.add(d);
		}
		return d;
	}

	void merge(WifiDeviceInfo found) {
		// The MAC serves as the device id for LAN-found devices, so answers without one are
		// skipped.
		if (found.mac == null) {
			return;
		}
		GalbemexDevice d = obtain(found.mac, found.productId);
		d.update(found);
		// the search answers each probe: connect once a scan, or each answer would close the last session
		if (localScanner.running && !d.autoPowerOn
				&& SettingsStore.getInstance().getStringSet("ai_switch").contains(d.getDeviceId())) {
			// startScan clears autoPowerOn for every device, so each scan connects a device at
			// most once. The id must be in SettingsStore's "ai_switch" set, and parseStatus or
			// afterLogin later does the power-on and clears the flag.
			d.autoPowerOn = true;
			if (!d.sessionUp) {
				d.connect();
			}
		}
	}

	/** Takes the account's device list; devices missing from it are no longer bound. */
	void mergeCloud(JSONArray list) throws JSONException {
		// Collects the listed ids, so the second pass can tell which known devices the account no
		// longer has.
		Set<String> listed = new LinkedHashSet<String>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject entry = list.getJSONObject(i);
			String did = entry.getString("did");
			// A missing pid reads as 0: a known device keeps its product, and a new one gets
			// product 0 with the standard protocol.
			int pid = entry.optInt("pid");
			GalbemexDevice d = obtain(did, pid);
			if (pid != 0 && d.getProductId() != pid) {
				d.setType(pid);
			}
			// update(JSONObject) marks the device bound.
			d.update(entry);
			listed.add(did);
		}
		for (Device d : devices) {
			if (!listed.contains(d.getDeviceId())) {
				GalbemexDevice g = (GalbemexDevice) d;
				// dropped is set only for devices that were bound, and nothing here clears it.
				// Example: a bound device missing from the list ends with dropped true and bound
				// false, while an unbound LAN device stays not dropped.
				g.dropped |= g.bound;
				g.bound = false;
			}
		}
	}

	/** Devices neither of the account nor on the LAN are dropped after a refresh. */
	private void dropStale() {
		// Runs after the cloud step, so bound reflects the latest list, and local reflects the
		// scan just done. Removal goes through the iterator so the loop stays valid.
		Iterator<Device> it = devices.iterator();
		while (it.hasNext()) {
			GalbemexDevice d = (GalbemexDevice) it.next();
			if (!d.bound && !d.local && d != current) {
				it.remove();
			}
		}
	}

	private void report(int what, Object obj) {
		// Reports are dropped while no handler is set.
		if (handler != null) {
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}

	/** One LAN scan; stop() ends it early. */
	public static final class ScanTask {
		final DeviceCommunicate communicate;

		ScanTask(DeviceCommunicate communicate) {
			this.communicate = communicate;
		}

		public void stop() {
			communicate.onDisconnect();
		}
	}

	/**
	 * Scans the LAN (UDP search through DeviceCommunicate: msg 0 per device, msg 1 at the end).
	 * The refresh scanner then reads the cloud list; the local scanner connects the auto power-on
	 * devices it finds.
	 */
	public final class Scanner implements Handler.Callback {
		/**
		 * True for the local scanner, which skips both reporting and the cloud step, so the
		 * handler only hears from the refresh scanner.
		 */
		private final boolean autoStart;
		public ScanTask task;
		/**
		 * volatile so a read from another thread sees the latest value; startScan sets it and msg
		 * 1 clears it on the main thread.
		 */
		volatile boolean running;
		/**
		 * Receives DeviceCommunicate's scan messages on the main thread.
		 */
		private final Handler scanHandler = new Handler(Looper.getMainLooper(), this);
		/** Results of the cloud list request: msg 7 the list, msg 2 a failed request. */
		private final Handler cloudHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 7) {
					// A false result is a failed request. A true result whose response or data
					// array cannot be parsed also counts as a failure, and finish runs in every
					// case, so dropStale and msg 6 always follow.
					boolean ok = msg.getData().getBoolean("result");
					if (ok) {
						try {
							mergeCloud(new JSONObject(msg.getData().getString("response")).getJSONArray("data"));
						} catch (JSONException e) {
							ok = false;
						}
					}
					finish(ok);
					return true;
				} else if (msg.what == 2) {
					finish(false);
					return true;
				}
				// Other message codes are left unhandled.
				return false;
			}
		});

		Scanner(boolean autoStart) {
			this.autoStart = autoStart;
		}

		public void startScan() {
			// A second call while this scanner runs is ignored.
			if (running) {
				return;
			}
			running = true;
			// Per-scan flags are cleared first: autoPowerOn so merge may connect each device once
			// this scan, and local for devices without a live session, so only this scan's answers
			// or an open session keep a device local.
			for (Device d : devices) {
				GalbemexDevice g = (GalbemexDevice) d;
				g.autoPowerOn = false;
				if (!g.sessionUp) {
					g.local = false;
				}
			}
			// Registered before the search starts so early answers are not missed.
			ScanObservable.getInstance().addObserver(scanObserver);
			DeviceCommunicate communicate = new DeviceCommunicate(scanHandler);
			task = new ScanTask(communicate);
			// The new DeviceCommunicate reports back to handleMessage below.
			communicate.onConnect();
		}

		public void scanLocal() {
			startScan();
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each found device is republished to ScanObservable, which hands it to
				// scanObserver and so to merge.
				ScanObservable.getInstance().publish(msg.obj);
				return true;
			case 1:
				// running is cleared before the cloud step, so a new startScan is possible while
				// the cloud request is still pending.
				task = null;
				running = false;
				if (!autoStart) {
					// The handler hears msg 1 before the cloud request starts, then msg 6 when it
					// ends.
					report(1, null);
					readCloudList();
				}
				return true;
			default:
				return false;
			}
		}

		private void readCloudList() {
			String uid = SettingsStore.getInstance().getString("accountPassport", null);
			String sid = UserSettingsHolder.DEFAULT.getSessionToken();
			// With no stored account or session token there is no cloud list: finish(true) still
			// prunes and reports success, so a logged-out refresh keeps only LAN-found,
			// saved-bound and current devices.
			if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid)) {
				finish(true);
			} else if (!NetWorkHelper.getInstance().ensureConnected()) {
				// With no network the result is reported as msg 6 with false.
				finish(false);
			} else {
				// The request runs on its own thread and answers cloudHandler on the main looper.
				new Thread(new UserDeviceRequest(cloudHandler, uid, sid), "UserDeviceRequest").start();
			}
		}

		private void finish(boolean ok) {
			// Pruning comes first, so the receiver of msg 6 already sees the pruned list.
			dropStale();
			report(6, Boolean.valueOf(ok));
		}
	}
}
