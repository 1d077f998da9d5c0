/*
 * Shows one air purifier's detail screen and drives it: air readings, fan mode and level, a
 * humidifier card, filter life, the auto switch and a device menu. onCreate wires the views and
 * the two popup menus. onResume loads the current device, the outdoor PM2.5 value and the stored
 * auto-switch setting, then draws the cards through refreshDeviceStatus. After that, device
 * signals and user taps update the device and redraw the screen. A mode change is tracked through
 * currentMode, pendingMode, an animated ripple and a main-thread handler until the device reports
 * the new mode or a three-second timeout fires.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.base.log.CmLogger;
import com.cm.collections.ActionMap;
import com.galbemex.app.AppHolder;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.galbemex.util.StringAbbreviator;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.account.WeatherLogRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.CircleProgressViewFilter;
import com.velberia.airpurifier.view.MyGridView;
import com.velberia.airpurifier.view.RippleBackground;
import com.velberia.airpurifier.view.SeekBarTextLayout;
import com.velberia.airpurifier.view.ShareView;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStatus;
import com.xxx.framework.widget.ToastHelper;
import com.xxx.framework.util.DateFormatUtil;
import com.xxx.framework.util.DensityUtil;
import com.xxx.framework.util.Logger2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for every card button and as the listener
 * for the fan-speed bar.
 */
public class ActivityDeviceDetail_TCL extends AirpurifierBaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	// scroll container
	ScrollView container;

	// navigation bar
	private TextView navigationTitle;
	private LinearLayout returnButton;
	private ImageView topMenuButton;
	PopupWindow deviceMenuPopup;
	private ListView deviceMenuList;

	// today_info card
	private LinearLayout todayInfoLayout;
	private ImageView shareButton;

	private View devicePm25View;
	private View outdoorPm25View;
	private TextView devicePm25Text;
	private TextView outdoorPm25Text;
	private TextView compareText;

	private MyGridView gridView;
	private TodayInfoGridAdapter gridAdapter;
	
	private TextView smellText;

	// wind speed card
	RelativeLayout speedModeLayout;
	ImageView autoModeButton;
	ImageView manualModeButton;

	// filter card
	RelativeLayout filterLayout;
	private ImageView filterMenuButton;

	private CircleProgressViewFilter circleView;
	private TextView progressValue;
	private TextView progressUnit;
	private TextView filterNotice;
	PopupWindow filterPopup;
	private ListView filterMenuList;

	/**
	 * Last wind mode shown on screen, as read from the device by updateSpeedModeView; -1 until the
	 * first update, so the first status refresh differs from it and draws the mode buttons.
	 */
	int currentMode = -1;
	/**
	 * Mode sent by setSpeedMode that the device has not yet confirmed; -1 means nothing is
	 * waiting, and both the timeout and the confirmation reset it to -1.
	 */
	int pendingMode = -1;

	View speedSeekbarCard;
	private SeekBar speedSeekBar;

	private SeekBarTextLayout speedSeekBarText;

	/**
	 * Labels drawn under the speed bar, one for each of the bar's snap points.
	 */
	private String[] windSpeedModes;

	/**
	 * Filter life left, in percent, as last computed by refreshDeviceStatus and
	 * showFilterProgress.
	 */
	private int filterPercent;

	// auto_child card
	private ImageView childLockToggle;
	private ImageView autoOnToggle;
	private RelativeLayout autoSwitchLayout;

	/**
	 * Whether this device's id is in the stored "ai_switch" string set; loaded in onResume and
	 * flipped by the auto toggle.
	 */
	private boolean aiSwitchOn;

	private int firstMode = 0x1;
	private int secondMode = 0x2;

	int pid = 0;
	/**
	 * Seven-day history list taken from the 10007 signal and cached in the app under a per-device,
	 * per-day key.
	 */
	private ArrayList filterHistory;

	private TextView stateText;

	GalbemexDevice device;

	private ProgressBar progressBar;

	private LinearLayout promptLayout;

	private ShareView shareView;

	// scroll to
	private int scrollTo;

	private View humidifyLayout;

	private TextView humidifyTitle;

	private TextView humidifyContent;

	private Button humidifyButton;

	private ImageView humidifyIcon;

	private RippleBackground autoRipple;

	private RippleBackground manualRipple;
	
	/**
	 * Ripple currently animating on the auto or manual button, or null; it is stopped before a new
	 * one starts and once the device's mode is shown.
	 */
	RippleBackground activeRipple;

	private Vibrator vibrator;

	/**
	 * Time in milliseconds of the last accepted mode tap; setSpeedMode ignores taps that come
	 * within 300 ms of it.
	 */
	private long lastSpeedChangeTime;

	/**
	 * Outdoor PM2.5 for the chosen city, set in onResume; it stays 0 when the weather value is
	 * missing or cannot be parsed.
	 */
	private int outdoorPm25;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the whole view tree once. Device data is not read here, because onResume fetches
		// the current device each time the screen returns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_device_detail_tcl);
		// Product id passed by the caller; 0 when the intent has no "pid" extra.
		pid = getIntent().getIntExtra("pid", 0);
		AppHolder.getInstance().client.start();

		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

		findViewById(R.id.navigationBarTop).setBackgroundColor(Color.rgb(96, 168, 255));
		// navigation bar
		navigationTitle = (TextView) ViewUtils.findView(this, R.id.textViewNavigationTitle);
		returnButton = (LinearLayout) ViewUtils.findView(this, R.id.FrameLayoutReturn);
		returnButton.setOnClickListener(this);
		topMenuButton = (ImageView) ViewUtils.findView(this, R.id.top_menu);
		topMenuButton.setOnClickListener(this);

		// content
		// today_info card
		todayInfoLayout = (LinearLayout) ViewUtils.findView(this, R.id.lyt_today_info);
		todayInfoLayout.setOnClickListener(this);
		shareButton = (ImageView) ViewUtils.findView(this, R.id.card_share_ic);
		shareButton.setOnClickListener(this);

		devicePm25View = ViewUtils.findView(this, R.id.today_device_pm25_view);
		outdoorPm25View = ViewUtils.findView(this, R.id.today_outdoor_pm25_view);
		devicePm25Text = (TextView) ViewUtils.findView(this, R.id.chart_device_PM25);
		outdoorPm25Text = (TextView) ViewUtils.findView(this, R.id.chart_outdoor_PM25);
		compareText = (TextView) ViewUtils.findView(this, R.id.compare_text);
		gridView = (MyGridView) ViewUtils.findView(this, R.id.gridview);
		smellText = (TextView) ViewUtils.findView(this, R.id.smell_text);
		gridView.setFocusable(false);
		gridAdapter = new TodayInfoGridAdapter(this, this);
		gridView.setAdapter(gridAdapter);

		// wind speed mode card
		speedModeLayout = (RelativeLayout) ViewUtils.findView(this, R.id.speed_mode_layout);
		autoModeButton = (ImageView) ViewUtils.findView(this,
				R.id.card_speed_mode_auto);
		autoModeButton.setOnClickListener(this);
		manualModeButton = (ImageView) ViewUtils.findView(this,
				R.id.card_speed_mode_manual);
		manualModeButton.setOnClickListener(this);
		ViewUtils.findView(this, R.id.card_speed_mode_sleep).setOnClickListener(this);

		// speed seekbar card
		speedSeekbarCard = ViewUtils.findView(this, R.id.card_speed_seekbar);
		// Only onStopTrackingTouch acts on the bar, so dragging sends nothing until the finger
		// lifts.
		speedSeekBar = (SeekBar) ViewUtils.findView(this, R.id.dev_seekbar);
		speedSeekBar.setOnSeekBarChangeListener(this);

		speedSeekBarText = (SeekBarTextLayout) ViewUtils.findView(this, R.id.dev_seekbar_text);

		windSpeedModes = getResources().getStringArray(R.array.array_wind_speed_mode);

		speedSeekBarText.setLabels(windSpeedModes);

		speedSeekBar.setMax(30); // 4 levels, 10 steps apart

		// filter card
		filterLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.filter_layout);
		filterMenuButton = (ImageView) ViewUtils.findView(this,
				R.id.card_filter_menu_ic);
		filterMenuButton.setOnClickListener(this);

		circleView = (CircleProgressViewFilter) ViewUtils.findView(this, R.id.circle_view);
		circleView.setOnClickListener(this);
		progressValue = (TextView) ViewUtils.findView(this, R.id.progress_value);
		progressUnit = (TextView) ViewUtils.findView(this, R.id.progress_value_unit);
		filterNotice = (TextView) ViewUtils.findView(this, R.id.filter_notic);

		// auto_child card
		childLockToggle = (ImageView) ViewUtils.findView(this,
				R.id.child_lock_toggle_image);
		childLockToggle.setOnClickListener(this);
		autoOnToggle = (ImageView) ViewUtils.findView(this,
				R.id.auto_on_toggle_image);
		
		autoOnToggle.setOnClickListener(this);
		
		autoSwitchLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.auto_swicth_lyt);
		autoSwitchLayout.setOnClickListener(this);


		promptLayout = (LinearLayout) ViewUtils.findView(this,
				R.id.prompt_layout);
		progressBar = (ProgressBar) ViewUtils.findView(this, R.id.progress);
		stateText = (TextView) ViewUtils.findView(this, R.id.txt_state);

		// Humidify Card
		humidifyLayout = ViewUtils.findView(this, R.id.humidify_layout);
		humidifyTitle = (TextView) ViewUtils.findView(this, R.id.humidify_card_title);
		humidifyContent = (TextView) ViewUtils.findView(this, R.id.humidify_content);
		humidifyButton = (Button) ViewUtils.findView(this, R.id.humidify_btn);
		humidifyButton.setOnClickListener(this);
		humidifyIcon = (ImageView) ViewUtils.findView(this, R.id.humidify_icon);

		autoRipple = (RippleBackground) ViewUtils.findView(this, R.id.ripple_auto);
		manualRipple = (RippleBackground) ViewUtils.findView(this, R.id.ripple_manual);

		// popup menu for filter
		View contentView = View.inflate(this, R.layout.menu_popup, null);
		// Focusable plus outside-touchable with a background drawable lets a tap outside the popup
		// close it and keeps back-key and touch input inside the popup while it shows.
		filterPopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		filterPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mune_bg));
		filterPopup.setOutsideTouchable(true);
		filterPopup.setFocusable(true);
		filterPopup.setTouchable(true);

		filterMenuList = (ListView) contentView.findViewById(R.id.lvMenu);
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(this, R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_view_filter_tcl));
		filterMenuList.setDivider(null);
		filterMenuList.setAdapter(menuAdapter);
		// Each menu row click goes to a listener object that holds this activity.
		filterMenuList.setOnItemClickListener(new TclBuyMenuClickListener(this));

		// popup menu for device detail
		View deviceMenuPopupLayout = View.inflate(this, R.layout.menu_popup, null);
		deviceMenuPopup = new PopupWindow(deviceMenuPopupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		deviceMenuPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mune_bg));
		deviceMenuPopup.setOutsideTouchable(true);
		deviceMenuPopup.setFocusable(true);
		deviceMenuPopup.setTouchable(true);

		deviceMenuList = (ListView) deviceMenuPopupLayout.findViewById(R.id.lvMenu);
		ArrayAdapter<String> deviceMenuAdapter = new ArrayAdapter<String>(this, R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_device_detail));
		deviceMenuList.setDivider(null);
		deviceMenuList.setAdapter(deviceMenuAdapter);
		deviceMenuList.setOnItemClickListener(new TclMenuClickListener(this));

		container = (ScrollView) findViewById(R.id.container);

		// The "scroll_to" extra is read only on a fresh start, so a restored instance does not
		// scroll again.
		if (savedInstanceState == null) {
			scrollTo = getIntent().getIntExtra("scroll_to", 0);
		}
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch with a new intent replaces the scroll target, and onResume, which runs next,
		// uses it.
		scrollTo = intent.getIntExtra("scroll_to", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The screen depends entirely on the current device; with none it shows an error toast and
		// closes before any view reads the device.
		device = (GalbemexDevice) DeviceManager.getCurrentDevice();
		if (device == null) {
			ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_init_err), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		((TextView) ViewUtils.findView(this, R.id.textViewNavigationTitle)).setText(StringAbbreviator.abbreviate(device.info.name, 15));
		if (device == null) {
			ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_init_err), Toast.LENGTH_SHORT).show();
			return;
		}

		navigationTitle.setText(StringAbbreviator.abbreviate(device.info.name, 15));
		refreshDeviceStatus();

		// The city comes from the located city code first, then from the first saved city; with
		// neither, the lookup below gets null.
		String cityCode = CityCodeManager.instance.getLocationCode();
		if (TextUtils.isEmpty(cityCode)) {
			List<String> cityCodes = CityCodeManager.instance.getCityCodes();
			if (cityCodes.size() > 0) {
				cityCode = cityCodes.get(0);
			} else {
				cityCode = null;
			}
		}
		int pm25 = 0;
		// Any failure here leaves pm25 at 0: no weather for the city, a null value, or text that
		// is not an integer. For example, "85" gives 85, while "--" throws and gives 0.
		try {
			pm25 = Integer.valueOf(WeatherManager.instance.getWeather(cityCode).pm25);
		} catch (Exception e) {
			e.printStackTrace();
		}
		outdoorPm25 = pm25;

		// The toggle image and aiSwitchOn both come from whether this device's id is in the stored
		// set.
		Set<String> aiSwitch = SettingsStore.getInstance().getStringSet("ai_switch");
		boolean includes = aiSwitch.contains(device.getDeviceId());
		autoOnToggle.setImageResource(includes ? R.drawable.card_switch_blue
				: R.drawable.card_switch_gray);
		this.aiSwitchOn = includes;

		refreshDeviceStatus();

		// The report is cached under a key made of the device id plus today's date, for example
		// "7DAYTRPORT_" + id + "2020-01-31". The request runs only when nothing is cached for
		// today, and the 10007 signal later fills that same key.
		String key = "7DAYTRPORT_" + device.getDeviceId() + DateFormatUtil.format(new Date(), "yyyy-MM-dd");
		Object object = AirPurifierApp.get2(key);
		ArrayList list = (ArrayList) object;
		if (list == null) {
			AirPurifierService.runTask(new WeatherLogRequest(this, UserSettingsHolder.DEFAULT.getUserId(), device.getDeviceId(), UserSettingsHolder.DEFAULT.getSessionToken()));
		}

		// The scroll is posted 100 ms later so the cards laid out by refreshDeviceStatus have
		// sizes before the scroll position is applied.
		if (scrollTo > 0) {
			container.postDelayed(new TclScrollRunnable(this, scrollTo), 100);
		}

		// Cleared so that a later resume without a new intent does not scroll again.
		scrollTo = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public final void onSignal(Signal signal) {
		// Handles status, history, delete and reconfiguration results. Several signals can be
		// checked on each call because these are separate if blocks, not an else chain.
		super.onSignal(signal);
		CmLogger.warn("TCL-DEBUG", "handleSignal code: " + signal.code);

		// Status signals for other devices, or ones carrying no device id, are ignored.
		if (3 == signal.code) {
			// refresh when receive status message from device
			Bundle message = signal.message;
			String did = message.getString("did");
			if (TextUtils.isEmpty(did)) {
				return;
			}
			if (device != null && did.equals(device.getDeviceId())) {
				Logger2.info(getClass(), "------------ refreshDeviceStatus ----------------");
				refreshDeviceStatus();
			}
		}

		// Stored under the same key onResume looks up, so the report request is not repeated
		// today.
		if (10007 == signal.code) {
			filterHistory = signal.message.getParcelableArrayList("list");
			String key = "7DAYTRPORT_" + device.getDeviceId() + DateFormatUtil.format(new Date(), "yyyy-MM-dd");
			AirPurifierApp.put(key, filterHistory);
		}

		if (10015 == signal.code) {
			signal.message.getInt("ret");
		}

		// A ret of 0 means the delete succeeded. The device's id, settings and location are then
		// removed from the store before the device leaves the manager.
		if (10008 == signal.code) {
			int ret = signal.message.getInt("ret");
			if (ret == 0) {
				Set<String> aiSwitch = SettingsStore.getInstance().getStringSet("ai_switch");
				aiSwitch.remove(device.getDeviceId());
				SettingsStore.getInstance().removeDevice(device.getDeviceId());
				SettingsStore.getInstance().putStringSet("ai_switch", aiSwitch);
				SettingsStore.getInstance().removeLocation(device.getDeviceId());

				// For a remote device, power state 1 and control mode 2 are set and published
				// before removal.
				if (device.isRemote()) {
					device.setPowerState(1);
					device.setControlMode(2);
					device.publishState();
				}
				DeviceManager.getInstance().removeDevice(device);
				// The screen closes first and the device list is refreshed afterwards.
				finish();
				DeviceManager.getInstance().refresh();
			} else {
				// delete device failed
				ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_delete_err), Toast.LENGTH_LONG).show();
			}
		}

		// 重新配网
		if (10017 == signal.code) {
			// Acts only on responses for this device. A non-zero ret with msg.code 2 starts the
			// add-device flow flagged for reconfiguration; any other error shows the message from
			// the response. A malformed response is only logged.
			Bundle message = signal.message;
			String deviceId = message.getString("did");
			if (!TextUtils.isEmpty(deviceId) && deviceId.equals(device.getDeviceId())) {
				String response = message.getString("response");
				try {
					JSONObject jsonObject = new JSONObject(response);
					int retCode = jsonObject.getInt("ret");
					if (retCode != 0) {
						JSONObject msgJson = jsonObject.getJSONObject("msg");
						String errorMsg = msgJson.getString("error");
						int errorCode = msgJson.getInt("code");
						if (errorCode == 2) {
							DeviceManager.markForReconfigure(device);
							// 设置发起重新配网的标志
							device.setReconfiguring(true);
							startAddDevice();
						} else {
							ToastHelper.INSTANCE.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the mode, humidifier, auto-switch and menu controls land here; each case checks
		// the network itself where it needs one.
		int id = v.getId();
		switch (id) {
		case R.id.circle_view:
			StatsReporter.reportUiClick(73);
			break;
		case R.id.card_share_ic:
			shareMessage(v);
			break;
		case R.id.card_filter_menu_ic:
			// Opens the filter menu shifted 64 dp to the left of its icon.
			filterPopup.showAsDropDown(v, -DensityUtil.dip2px(this, 64), DensityUtil.dip2px(this, -(v.getHeight() / 2)));
			StatsReporter.reportUiClick(70);
			break;
		case R.id.auto_on_toggle_image:
			// The image is flipped right away, before the stored set changes, so the tap shows at
			// once.
			ImageView imageView = autoOnToggle;
			imageView.setImageResource(aiSwitchOn ? R.drawable.card_switch_gray : R.drawable.card_switch_blue);

			// Clicks on the toggle are turned off and a task is scheduled 500 ms later with this
			// view, which stops rapid double taps.
			imageView.setClickable(false);
			new Timer().schedule(new TclClickableResetTask(this, imageView), 500);

			boolean enabled = this.aiSwitchOn;

			Set<String> ai_switch = SettingsStore.getInstance().getStringSet("ai_switch");
			// Turning the switch on adds the id and, when the device has one, saves its location.
			// Turning it off removes both. The whole set is then written back with the device
			// name.
			if (!enabled) {
				ai_switch.add(this.device.getDeviceId());

				if (this.device.hasLocation()) {
					SettingsStore.getInstance().putLocation(this.device.getDeviceId(), this.device.info.location);
				}
			} else {
				ai_switch.remove(this.device.getDeviceId());
				SettingsStore.getInstance().removeLocation(this.device.getDeviceId());
			}
			// The report below still uses the old value, so on-to-off and off-to-on send different
			// codes.
			this.aiSwitchOn = !enabled;
			StatsReporter.reportAppControl(device.isRemote() ? 1 : 0, enabled ? 30 : 31, device.getDeviceId(), device.getProductType());
			SettingsStore.getInstance().putStringSet("ai_switch", ai_switch);
			SettingsStore.getInstance().putDeviceName(this.device.getDeviceId(), device.info.name);
			break;

		case R.id.auto_swicth_lyt:
			// Opening the auto-switch screen needs a network connection; otherwise a network error
			// is shown and nothing opens.
			if (!NetWorkHelper.getInstance().ensureConnected()) {
				showNetworkError();
				return;
			}
			startActivity(new Intent(this, ActivitySetDeviceAutoSwitch.class));
			break;

		case R.id.lyt_today_info:

			startActivity(new Intent(this, Activity7DaysAirQualityReport.class).putExtra("did", device.getDeviceId()));

			break;

		case R.id.FrameLayoutReturn:
			super.onBackPressed();
			break;

		case R.id.top_menu:
			deviceMenuPopup.showAsDropDown(v, -DensityUtil.dip2px(this, 64),-DensityUtil.dip2px(this, 40));
			StatsReporter.reportUiClick(60);
			break;
		// Mode 11 is the auto mode and 10 the manual mode, matching what updateSpeedModeView draws
		// for each.
		case R.id.card_speed_mode_auto: {
			setSpeedMode(11);
		}
			break;
		case R.id.card_speed_mode_manual: {
			setSpeedMode(10);
		}
			break;
		case R.id.card_speed_mode_sleep: {
			// Sleep is manual mode at the lowest speed level, the one the speed bar labels sleep.
			setSpeedMode(10);
			device.setSpeedLevel(1);
		}
			break;
		case R.id.humidify_btn: {

			// The humidifier button toggles between states 51 and 50. It sends command 20 with the
			// other state and redraws the card at once instead of waiting for a status signal. Any
			// other state shows the card as unavailable and sends nothing.
			GalbemexDevice cullentDevice = device;
			if (!NetWorkHelper.getInstance().ensureConnected()) {
				showNetworkError();
				return;
			}
			int humidifyState = cullentDevice.getHumidification();
			// State 51 is drawn as running, so this tap sends 50 and shows the stopped look.
			if (humidifyState == 51) {
				cullentDevice.sendCommand(20, (byte) 50);
				humidifyIcon.setImageResource(R.drawable.tcl_humidify_off);

				humidifyButton.setText(getString(R.string.fast_mode_btn));
				humidifyButton.setTextColor(getResources().getColor(R.color.color_white));
				humidifyButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_open);

				humidifyContent.setText(getString(R.string.tcl_humidify_content_off));
				StatsReporter.reportAppControl(device.isRemote() ? 1 : 0, 112, device.getDeviceId(), device.getProductType());
			} else if (cullentDevice.getHumidification() == 50) {
				cullentDevice.sendCommand(20, (byte) 51);
				humidifyIcon.setImageResource(R.drawable.tcl_humidify_start);
				humidifyButton.setText(getString(R.string.fast_mode_btn_close));
				humidifyButton.setTextColor(getResources().getColor(R.color.color_blue));
				humidifyButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_close);
				humidifyContent.setText(getString(R.string.tcl_humidify_content_on));
				StatsReporter.reportAppControl(device.isRemote() ? 1 : 0, 111, device.getDeviceId(), device.getProductType());
			} else {
				// Neither 50 nor 51, so no command is sent.
				humidifyIcon.setImageResource(R.drawable.tcl_humidify_empty);
				humidifyContent.setText(getString(R.string.tcl_humidify_content_invalid));
			}
		}

		default:
			break;
		}
	}

	/**
	 * Sends a new wind mode to the device and starts the wait for its confirmation. Taps are
	 * dropped when they come too fast, when offline, when a remote device is still logging in, or
	 * when it is not authorized. The button ripple runs until refreshDeviceStatus sees the mode or
	 * the 3-second timeout fires.
	 */
	private void setSpeedMode(int mode) {
		// Debounce: a tap 200 ms after the last accepted one returns here with no vibration and no
		// command.
		long interval = System.currentTimeMillis() - lastSpeedChangeTime;
		if (interval < 300) {
			Logger2.debug(getClass(), "change speed mode too fast");
			return;
		}
		vibrator.cancel();
		vibrator.vibrate(20);
		// The time is saved before the network and login checks, so a tap refused by those checks
		// still blocks the next 300 ms.
		lastSpeedChangeTime = System.currentTimeMillis();

		if (!NetWorkHelper.getInstance().ensureConnected()) {
			showNetworkError();
			return;
		}

		// A remote device that is not logged in yet refuses all commands; the user is asked to
		// wait.
		if (device.isRemote() && !device.isLoggedIn()) {
			// 等待设备登录，禁止一切操作，并提示等待
			ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
			return;
		}

		// Logged in but not authorized sends the user to the add-device screen to set a password.
		if (device.isRemote() && device.isLoggedIn() && !device.isAuthorized()) {
			startAddDevice();
			return;
		}

		if (activeRipple != null) {
			activeRipple.stopRipple();
		}
		// Any earlier timeout or pending confirmation is dropped, so only the newest request is
		// tracked.
		handler.removeMessages(WHAT_DELAY_TOO_MUCH);
		handler.removeMessages(WHAT_RECOVER_FROM_WRITE);

		// Tapping the mode already shown does nothing more than the vibration.
		if (currentMode != mode) {
			if (activeRipple != null) {
				activeRipple.stopRipple();
			}
			pendingMode = mode;
			if (mode == 11) {
				autoRipple.startRipple();
				activeRipple = autoRipple;
				device.setWindMode(mode);
			} else if (mode == 10) {
				manualRipple.startRipple();
				activeRipple = manualRipple;
				device.setWindMode(mode);
			}

			// If no matching status arrives within 3 s, the handler clears pendingMode and shows a
			// network error.
			Message msg = handler.obtainMessage(WHAT_DELAY_TOO_MUCH);
			handler.sendMessageDelayed(msg, 3000);
		}
	}

	/**
	 * Message codes for the handler: the confirmation timeout, and the redraw once the device
	 * reports the mode.
	 */
	final static int WHAT_DELAY_TOO_MUCH = 1;
	final static int WHAT_RECOVER_FROM_WRITE = 2;

	/**
	 * Runs on the main looper, so both cases may touch views directly.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The timeout frees the pending request. The ripple keeps running until the next
			// updateSpeedModeView or setSpeedMode call stops it.
			case WHAT_DELAY_TOO_MUCH:
				pendingMode = -1;
				showNetworkError();
				break;
			case WHAT_RECOVER_FROM_WRITE:
				// The requested mode arrived, so its timeout is dropped.
				removeMessages(WHAT_DELAY_TOO_MUCH);
				pendingMode = -1;
				updateSpeedModeView();
				break;
			}
		}
	};

	// shows the confirmation dialog for deleting this device
	void showDeleteDeviceDialog() {
		// The two dialog buttons are keyed by their labels, cancel and delete, and each maps to a
		// callback object built on this activity.
		ActionMap buttons = new ActionMap();
		buttons.put(getString(R.string.btn_cancel), new TclModeCallback(this));
		buttons.put(getString(R.string.dlg_title_promote_del_device), new TclSyncCallback(this));
		new ConfirmDialog(this,
				getString(R.string.dlg_title_promote_del_device),
				getString(R.string.dlg_msg_delete_user_device), buttons).dialog.show();
	}

	// syncs the auto/manual buttons with the mode reported by the device
	void updateSpeedModeView() {
		// Copying the device's mode into currentMode lets refreshDeviceStatus detect the next
		// change.
		int mode = device.getWindMode();
		currentMode = mode;
		if (mode == 11) {
			autoModeButton.setImageResource(R.drawable.tcl_card_auto_btn_sel);
			manualModeButton.setImageResource(R.drawable.tcl_card_manual_btn_nor);
			speedSeekbarCard.setVisibility(View.GONE);
		} else if (mode == 10) {
			autoModeButton.setImageResource(R.drawable.tcl_card_auto_btn_nor);
			manualModeButton.setImageResource(R.drawable.tcl_card_manual_btn_sel);
			speedSeekbarCard.setVisibility(View.VISIBLE);
		} else {
			// Any other mode marks manual as selected but leaves the speed bar's visibility as it
			// was.
			autoModeButton.setImageResource(R.drawable.tcl_card_auto_btn_nor);
			manualModeButton.setImageResource(R.drawable.tcl_card_manual_btn_sel);
		}
		if (activeRipple != null) {
			activeRipple.stopRipple();
		}
	}

	int getDensityDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	/**
	 * Offline, sharing stops with a toast. Otherwise one ShareView is created lazily and reused to
	 * share a screenshot of the scroll container.
	 */
	public void shareMessage(View v) {
		if (NetWorkHelper.getInstance().networkState == NetworkStatus.DISCONNECTED) {
			ToastHelper.INSTANCE.makeText(this, R.string.no_network_connected).show();
			return;
		}
		device.getPm25();

		if (shareView == null) {
			shareView = new ShareView(this);

		}
		shareView.shareScreenshot(container);
	}

	/**
	 * Opens the add-device screen with the extras for an unauthorized device and for setting a
	 * password; used when authorization fails and when reconfiguration is needed.
	 */
	private void startAddDevice() {
		Intent intent = new Intent(this, ActivityAddDevice.class);
		intent.putExtra("AddDeviceUnAuth", true);
		intent.putExtra("setPasswd", true);
		startActivity(intent);
	}

	// 更新设备状态信息
		void refreshDeviceStatus() {

			// Redraws every card from the device's current values. It is called from onResume and
			// for each status signal about this device.
			CmLogger.warn("TCL-DEBUG", "refreshDeviceStatus");

			// Filter life left is (2160 - used hours) / 2160, rounded to a percent. For example,
			// 540 used hours gives round(100 * 1620 / 2160) = 75, and any value above 2160 gives
			// 0.
			int allHours = 2160;
			int filterTime = device.getFilterTime();
			int percent = filterTime > allHours ? 0 : Math
					.round(100f * (allHours - filterTime) / allHours);
			this.filterPercent = percent;

			// Work state 0 shows only the filter card, state 1 shows all cards, and any other
			// state hides all four.
			int deviceState = device.getWorkState();
			switch (deviceState) {
			// Returns right after the filter card, skipping mode tracking, the humidifier and the
			// speed bar.
			case 0:
				todayInfoLayout.setVisibility(View.GONE);
				speedModeLayout.setVisibility(View.GONE);
				humidifyLayout.setVisibility(View.GONE);
				filterLayout.setVisibility(View.VISIBLE);
				showFilterProgress(percent);
				return;
			case 1:
				todayInfoLayout.setVisibility(View.VISIBLE);
				speedModeLayout.setVisibility(View.VISIBLE);
				humidifyLayout.setVisibility(View.VISIBLE);
				filterLayout.setVisibility(View.VISIBLE);
				gridView.setExpanded(true);
				devicePm25Text.setText(String.valueOf(device.getPm25()));
				int pm25 = device.getPm25();

				// clamp both values to 0..500 for the bar chart
				int devicePm25 = pm25 > 500 ? 500 :
						pm25 < 0 ? 0 :
								pm25;
				// The outdoor value comes from onResume, not from the device.
				int outdoorPm25 = this.outdoorPm25 > 500 ? 500 :
						this.outdoorPm25 < 0 ? 0 :
								this.outdoorPm25;

				outdoorPm25Text.setText(String.valueOf(outdoorPm25));

				// Bar scale in dp per 500 PM2.5: 150 when both values are at most 200, 80
				// otherwise. This keeps tall values from overflowing the card.
				int base = 500;
				if(outdoorPm25 <= 200 && devicePm25 <= 200){
					base = 150;
				}else {
					base = 80;
				}
				ViewGroup.LayoutParams lp = devicePm25View.getLayoutParams();
				// Height in dp is value * base / 500. For example, with device 100 and outdoor
				// 200, base is 150, giving bars of 30 dp and 60 dp.
				lp.height = DensityUtil.dip2px(this, devicePm25 * (base / 500f));
				lp = outdoorPm25View.getLayoutParams();
				lp.height = DensityUtil.dip2px(this, base / 500f * outdoorPm25);
				devicePm25View.invalidate();
				outdoorPm25View.invalidate();

				// Percent by which indoor is below outdoor. With outdoor 200 and device 100: (200
				// - 100) / 200 * 100 = 50%. Indoor above outdoor gives a negative value that
				// becomes 0, and outdoor 0 gives 0 without dividing.
				int compare = outdoorPm25 == 0 ? 0 : (int) (((float)(outdoorPm25 - devicePm25) / outdoorPm25) * 100);
				if (compare < 0) {
					compare = 0;
				}
				compareText.setText(String.format(getString(R.string.msg_compare_result), compare + "%"));
				gridAdapter.notifyDataSetChanged();

				Log.d("TCLDEBUG", "pm: " + device.getPm25()
						+ ", humidity: " + device.getHumidity()
						+ ", wind mode: " + device.getWindMode()
						+ ", filter time: " + device.getFilterTime()
						+ " ,WHAT_STATE_TEMPERATURE" + device.getStateValue(1)
				);

				Log.d("TCLDEBUG", "Hydropenia: " + device.getHydropenia()
						+ ", Humidification: " + device.getHumidification()
				);

				// The mode view is redrawn only when the reported mode changed and either nothing
				// is pending or the report matches the pending mode. A stale report that arrives
				// while a different mode is pending is ignored.
				int reallyWindSpeed = device.getWindMode();
				if (currentMode != reallyWindSpeed && (pendingMode == -1 || device.getWindMode() == pendingMode)) {
					handler.removeMessages(WHAT_RECOVER_FROM_WRITE);
					long delay = 0;
					if (activeRipple != null) {
						long excedTime = activeRipple.getRippleExcedTime();
						// let a running ripple last at least one second
						if (activeRipple.running && excedTime < 1000 && excedTime > 0) {
							// If the ripple has run 400 ms, the redraw waits 600 ms more so the
							// ripple lasts a full second.
							delay = 1000 - excedTime;
						}
					}
					// A delay of 0 still goes through the handler, and the handler's redraw also
					// cancels the 3-second timeout.
					handler.sendEmptyMessageDelayed(WHAT_RECOVER_FROM_WRITE, delay);
				}

				// 加湿器的状态
				int Hydropenia = device.getHydropenia();

				// When hydropenia reads 1, the card shows the unavailable state and hides the
				// button so no humidifier command can be sent.
				if (Hydropenia == 1) {
					humidifyIcon.setImageResource(R.drawable.tcl_humidify_empty);
					humidifyButton.setVisibility(View.GONE);
					humidifyContent.setText(getString(R.string.tcl_humidify_content_invalid));
				} else {
					humidifyButton.setVisibility(View.VISIBLE);

					if (device.getHumidification() == 51) {
						humidifyIcon.setImageResource(R.drawable.tcl_humidify_start);
						humidifyButton.setText(getString(R.string.fast_mode_btn_close));
						humidifyButton.setTextColor(getResources().getColor(R.color.color_blue));
						humidifyButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_close);
						humidifyContent.setText(getString(R.string.tcl_humidify_content_on));
					} else {
						humidifyIcon.setImageResource(R.drawable.tcl_humidify_off);

						humidifyButton.setText(getString(R.string.fast_mode_btn));
						humidifyButton.setTextColor(getResources().getColor(R.color.color_white));
						humidifyButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_open);
						humidifyContent.setText(getString(R.string.tcl_humidify_content_off));
					}
				}

				// Speed levels 1 to 4 map to bar positions 0, 10, 20 and 30. Any other level
				// leaves the bar where it was.
				if (device.getSpeedLevel() == 1) {
					speedSeekBar.setProgress(0);
				} else if (device.getSpeedLevel() == 2) {
					speedSeekBar.setProgress(10);
				} else if (device.getSpeedLevel() == 3) {
					speedSeekBar.setProgress(20);
				} else if (device.getSpeedLevel() == 4) {
					speedSeekBar.setProgress(30);
				}

				// Filter progress is drawn last in the state-1 path, as it is in the state-0 path.
				showFilterProgress(percent);
				break;

			// Unknown work states hide every card, including the filter card.
			default:
				todayInfoLayout.setVisibility(View.GONE);
				speedModeLayout.setVisibility(View.GONE);
				humidifyLayout.setVisibility(View.GONE);
				filterLayout.setVisibility(View.GONE);
			}

		}
	
	// 通用的加载Filter进度的方法
	private void showFilterProgress(int percent) {
		GalbemexDevice.getDefault();
		// Draws the ring and number and picks one of three looks: normal above 9%, almost dead
		// from 1% to 9%, and dead at 0% or below, where a status word replaces the number and the
		// unit is hidden.
		this.circleView.setProgress(percent);
		this.filterPercent = percent;
		progressValue.setText(String.valueOf(percent));
		// Above 9%, the notice shows the device's used filter hours, for example 75% with 540
		// hours used.
		if (percent > 9) {
			progressUnit.setVisibility(View.VISIBLE);
			filterNotice.setText(String.format(getString(R.string.msg_filter_time), Integer.toString(device.getFilterTime())));
			circleView.setCircleColor(getResources().getColor(R.color.card_filter_normal));
			progressValue.setTextColor(getResources().getColor(R.color.card_filter_normal));
			filterNotice.setTextColor(getResources().getColor(R.color.card_filter_normal));
		} else if (percent <= 9 && percent > 0) {
			progressUnit.setVisibility(View.VISIBLE);
			filterNotice.setText(getString(R.string.filter_almost_dead));
			filterNotice.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
			circleView.setCircleColor(getResources().getColor(R.color.card_filter_almost_dead));
			progressValue.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
		} else {
			// At 0%, the dead status text replaces the digits, so the unit is hidden as well.
			filterNotice.setText(getResources().getString(R.string.filter_dead));
			filterNotice.setTextColor(getResources().getColor(R.color.card_filter_dead));
			circleView.setCircleColor(getResources().getColor(R.color.card_filter_dead));
			progressValue.setTextColor(getResources().getColor(R.color.card_filter_dead));
			progressValue.setText(getString(R.string.filter_dead_status));
			progressUnit.setVisibility(View.GONE);
		}
	}

	/**
	 * Intentionally empty: speed is sent only when the finger lifts.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Offline, the level is not sent and the bar stays where the user released it.
		if (!NetWorkHelper.getInstance().ensureConnected()) {
			showNetworkError();
			return;
		}

		// Releases snap to the nearest of four positions, 10 apart. For example, 14 becomes level
		// 2 at 10, 15 becomes level 3 at 20, and anything from 25 up becomes level 4 at 30.
		int p = seekBar.getProgress();
		if (p < 5) {
			device.setSpeedLevel(1);
			speedSeekBar.setProgress(0);
		} else if (p < 15) {
			device.setSpeedLevel(2);
			speedSeekBar.setProgress(10);
		} else if (p < 25) {
			device.setSpeedLevel(3);
			speedSeekBar.setProgress(20);
		} else {
			device.setSpeedLevel(4);
			speedSeekBar.setProgress(30);
		}
	}
}
