/*
 * Shows one air purifier on a detail screen and lets the user control it. onCreate binds the views
 * and builds two popup menus. onResume takes the current device from DeviceManager, reads an
 * outdoor PM2.5 value for a city code and calls refreshView, which shows sections by device state
 * and draws the PM2.5 bars, the speed mode, the switches and the filter ring. A tap on a speed
 * image sets the device's speed mode at once, starts a ripple and posts message 1 to speedHandler
 * three seconds later; refreshView posts message 2 when the device reports a new mode. onSignal
 * handles numeric signal codes for status refresh, trend data, deletion results and
 * unauthorized-device replies, and the fields currentSpeedMode, pendingSpeedMode and activeRipple
 * are shared by the click handler, refreshView and the static helpers that take the activity as an
 * argument.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.collections.ActionMap;
import com.galbemex.app.AppHolder;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.galbemex.util.StringAbbreviator;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.account.WeatherLogRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.view.CircleProgressViewFilter;
import com.velberia.airpurifier.view.MyGridView;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.RippleBackground;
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
import java.util.Random;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceDetail_3M extends AirpurifierBaseActivity implements
		View.OnClickListener {

	private int defaultSpeedMode = 1;

	int unusedModeValue = 2;

	private LinearLayout backLayout;
	private ImageView topMenuIcon;
	private TextView titleText;

	PopupWindow topMenuPopup;

	private LinearLayout todayInfoLayout;
	private ImageView shareIcon;

	private View devicePm25View;
	private View outdoorPm25View;
	private TextView devicePm25Text;
	private TextView outdoorPm25Text;
	private TextView compareText;

	private MyGridView gridView;
	private TextView smellText;
	int productId;

	ImageView autoModeImage;
	ImageView standardModeImage;
	ImageView fastModeImage;
	ImageView nightModeImage;
	RelativeLayout speedModeLayout;

	RelativeLayout filterLayout;
	private ImageView filterMenuIcon;
	private CircleProgressViewFilter filterProgressView;
	private TextView progressValueText;
	private TextView progressUnitText;

	private TextView filterNoticeTitle;
	private TextView filterNoticeContent;

	private ImageView childLockToggleImage;
	private ImageView autoOnToggleImage;
	private RelativeLayout autoSwitchLayout;
	private RelativeLayout childLockLayout;

	PopupWindow filterMenuPopup;
	private ListView filterMenuListView;

	/**
	 * Speed mode last drawn by updateSpeedModeImages. It starts at -1, so the first refreshView
	 * that reads a real mode always sees a difference and schedules a redraw.
	 */
	int currentSpeedMode = -1;
	/**
	 * Mode asked for by the latest speed tap, or -1 when none is pending. While it is set,
	 * refreshView schedules a redraw only once the device reports this same mode, so an older
	 * status report cannot move the highlight back.
	 */
	int pendingSpeedMode = -1;

	private ListView topMenuListView;

	/**
	 * Section index from the "scroll_to" extra. onResume scrolls only when it is above zero and
	 * then sets it to 0, so later resumes do not scroll again.
	 */
	private int scrollTarget;
	ScrollView containerScroll;

	private Vibrator vibrator;

	private RippleBackground autoRipple;
	private RippleBackground standardRipple;
	private RippleBackground fastRipple;
	private RippleBackground nightRipple;
	/**
	 * Ripple of the most recently tapped mode. It is stopped before another one starts and when
	 * updateSpeedModeImages draws the selection.
	 */
	RippleBackground activeRipple;

	/**
	 * Set from the device in refreshView, then overwritten by updateFilterStatus with its own
	 * computed remaining percent.
	 */
	private int filterPercent;
	/**
	 * Mirrors whether this device id is in the "ai_switch" string set. It is reread on resume and
	 * refresh and flipped by the auto-on toggle.
	 */
	private boolean autoSwitchOn;
	/**
	 * Handler bound to this activity. onClick posts message 1 and refreshView posts message 2, and
	 * each side removes the other's pending messages as described where they are sent.
	 */
	private Handler speedHandler = new DeviceDetailHandler(this);

	/**
	 * Time of the last accepted speed tap, used by the 300 ms debounce in onClick.
	 */
	private long lastClickTime;
	GalbemexDevice device;
	private ArrayList trendList;

	private ShareView shareDialog;
	/**
	 * Outdoor PM2.5 parsed in onResume, or 0 when it could not be read. refreshView shows the
	 * "detecting" text for 0.
	 */
	private int outdoorPm25Value;

	// opens the filter change page for the shown device
	static void openColatoriumChange(ActivityDeviceDetail_3M activity,
			int entranceType) {
		// Reads activity.device, which onResume assigns; before the first resume that field is
		// null. The extra "ctype" is fixed at 1, and the caller's entrance type is passed through
		// unchanged.
		Intent intent = new Intent(activity, FilterChangeActivity.class);
		intent.putExtra("did", activity.device.getDeviceId());
		intent.putExtra("ctype", 1);
		intent.putExtra("entrance_type", entranceType);
		activity.startActivity(intent);
	}

	/**
	 * Builds a two-button ConfirmDialog: a cancel button and a second button labelled with the
	 * delete title, each wired to a callback that holds the activity.
	 */
	static void showDeleteDeviceDialog(ActivityDeviceDetail_3M activity) {
		ActionMap buttons = new ActionMap();
		buttons.put(activity.getString(R.string.btn_cancel),
				new MainActionCallback(activity));
		buttons.put(activity.getString(R.string.dlg_title_promote_del_device),
				new DetailActionCallback(activity));
		new ConfirmDialog(activity,
				activity.getString(R.string.dlg_title_promote_del_device),
				activity.getString(R.string.dlg_msg_delete_user_device),
				buttons).dialog.show();
	}

	/**
	 * Clears the pending tap so that refreshView compares the reported mode only against
	 * currentSpeedMode. Returns the new value, -1.
	 */
	static int resetPendingSpeedMode(ActivityDeviceDetail_3M activity) {
		activity.pendingSpeedMode = -1;
		return -1;
	}

	// highlights the image of the device's current speed mode
	static void updateSpeedModeImages(ActivityDeviceDetail_3M activity) {
		// Storing the mode here is what stops refreshView from posting message 2 again for the
		// same mode. Values map as in onClick: 1 auto, 4 standard, 3 fast, 2 night. Any other
		// value, such as -1, draws all four images unselected.
		int speedMode = activity.device.getSpeedMode();
		activity.currentSpeedMode = speedMode;
		if (speedMode == 1) {
			activity.autoModeImage.setImageResource(R.drawable.mmm_card_auto_btn_sel);
			activity.standardModeImage.setImageResource(R.drawable.mmm_card_standard_btn_nor);
			activity.fastModeImage.setImageResource(R.drawable.mmm_card_fast_btn_nor);
			activity.nightModeImage.setImageResource(R.drawable.mmm_card_night_btn_nor);
		} else if (speedMode == 4) {
			activity.autoModeImage.setImageResource(R.drawable.mmm_card_auto_btn_nor);
			activity.standardModeImage.setImageResource(R.drawable.mmm_card_standard_btn_sel);
			activity.fastModeImage.setImageResource(R.drawable.mmm_card_fast_btn_nor);
			activity.nightModeImage.setImageResource(R.drawable.mmm_card_night_btn_nor);
		} else if (speedMode == 3) {
			activity.autoModeImage.setImageResource(R.drawable.mmm_card_auto_btn_nor);
			activity.standardModeImage.setImageResource(R.drawable.mmm_card_standard_btn_nor);
			activity.fastModeImage.setImageResource(R.drawable.mmm_card_fast_btn_sel);
			activity.nightModeImage.setImageResource(R.drawable.mmm_card_night_btn_nor);
		} else if (speedMode == 2) {
			activity.autoModeImage.setImageResource(R.drawable.mmm_card_auto_btn_nor);
			activity.standardModeImage.setImageResource(R.drawable.mmm_card_standard_btn_nor);
			activity.fastModeImage.setImageResource(R.drawable.mmm_card_fast_btn_nor);
			activity.nightModeImage.setImageResource(R.drawable.mmm_card_night_btn_sel);
		} else {
			activity.autoModeImage.setImageResource(R.drawable.mmm_card_auto_btn_nor);
			activity.standardModeImage.setImageResource(R.drawable.mmm_card_standard_btn_nor);
			activity.fastModeImage.setImageResource(R.drawable.mmm_card_fast_btn_nor);
			activity.nightModeImage.setImageResource(R.drawable.mmm_card_night_btn_nor);
		}
		// Ends the tap animation once the selected image has been drawn.
		if (activity.activeRipple != null) {
			activity.activeRipple.stopRipple();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_activity_device_detail_3m);
		// Defaults to 0 when the starting intent carries no "pid" extra.
		productId = getIntent().getIntExtra("pid", 0);
		AppHolder.getInstance().client.start();
		this.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		titleText = ViewUtils.findView(this, R.id.textViewNavigationTitle);

		backLayout = ViewUtils.findView(this, R.id.FrameLayoutReturn);
		backLayout.setOnClickListener(this);

		topMenuIcon = ViewUtils.findView(this, R.id.top_menu);
		topMenuIcon.setOnClickListener(this);

		todayInfoLayout = ViewUtils.findView(this, R.id.lyt_today_info);

		todayInfoLayout.setOnClickListener(this);

		shareIcon = ViewUtils.findView(this, R.id.card_share_ic);
		shareIcon.setOnClickListener(this);

		devicePm25View = ViewUtils.findView(this, R.id.today_device_pm25_view);
		outdoorPm25View = ViewUtils
				.findView(this, R.id.today_outdoor_pm25_view);

		devicePm25Text = ViewUtils.findView(this, R.id.chart_device_PM25);
		outdoorPm25Text = ViewUtils.findView(this, R.id.chart_outdoor_PM25);
		compareText = ViewUtils.findView(this, R.id.compare_text);

		gridView = ViewUtils.findView(this, R.id.gridview);
		smellText = ViewUtils.findView(this, R.id.smell_text);
		// Keeps the grid from taking focus inside the scrolling container.
		gridView.setFocusable(false);

		autoModeImage = ViewUtils.findView(this, R.id.card_speed_mode_image1);
		autoModeImage.setOnClickListener(this);

		standardModeImage = ViewUtils.findView(this, R.id.card_speed_mode_image2);
		standardModeImage.setOnClickListener(this);

		fastModeImage = ViewUtils.findView(this, R.id.card_speed_mode_image3);
		fastModeImage.setOnClickListener(this);

		nightModeImage = ViewUtils.findView(this, R.id.card_speed_mode_image4);
		nightModeImage.setOnClickListener(this);

		speedModeLayout = ViewUtils.findView(this, R.id.speed_mode_layout);

		filterLayout = ViewUtils.findView(this, R.id.filter_layout);
		filterMenuIcon = ViewUtils.findView(this, R.id.card_filter_menu_ic);
		filterMenuIcon.setOnClickListener(this);
		filterProgressView = ViewUtils.findView(this, R.id.circle_view);
		progressValueText = ViewUtils.findView(this, R.id.progress_value);
		progressUnitText = ViewUtils.findView(this, R.id.progress_value_unit);

		filterNoticeTitle = ViewUtils.findView(this, R.id.filter_notic);
		filterNoticeContent = ViewUtils.findView(this, R.id.filter_notic_content);

		childLockToggleImage = ViewUtils.findView(this,
				R.id.child_lock_toggle_image);

		childLockToggleImage.setOnClickListener(this);

		autoOnToggleImage = ViewUtils
				.findView(this, R.id.auto_on_toggle_image);
		autoOnToggleImage.setOnClickListener(this);

		autoSwitchLayout = ViewUtils.findView(this, R.id.auto_swicth_lyt);
		autoSwitchLayout.setOnClickListener(this);

		childLockLayout = ViewUtils.findView(this, R.id.child_lock_lyt);

		containerScroll = (ScrollView) findViewById(R.id.container);

		autoRipple = ViewUtils.findView(this, R.id.ripple_1);
		standardRipple = ViewUtils.findView(this, R.id.ripple_2);
		fastRipple = ViewUtils.findView(this, R.id.ripple_3);
		nightRipple = ViewUtils.findView(this, R.id.ripple_4);

		// Both popups inflate their own copy of menu_popup, each with its own list, adapter and
		// item click listener. The background drawable plus outside-touchable lets a touch outside
		// the popup dismiss it.
		View filterMenuPopupView = View.inflate(this, R.layout.menu_popup, null);
		filterMenuPopup = new PopupWindow(filterMenuPopupView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		filterMenuPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.mune_bg));
		filterMenuPopup.setOutsideTouchable(true);

		filterMenuPopup.setFocusable(true);
		filterMenuPopup.setTouchable(true);
		filterMenuListView = (ListView) filterMenuPopupView
				.findViewById(R.id.lvMenu);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.menu_item, R.id.txtMenuItem, getResources()
						.getStringArray(
								R.array.array_menu_items_of_view_filter_activity));
		filterMenuListView.setDivider(null);
		filterMenuListView.setAdapter(adapter);
		filterMenuListView.setOnItemClickListener(new FilterMenuItemClickListener(this));

		// top menu
		View topMenuPopupView = View.inflate(this, R.layout.menu_popup, null);
		topMenuPopup = new PopupWindow(topMenuPopupView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		topMenuPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.mune_bg));
		topMenuPopup.setOutsideTouchable(true);

		topMenuPopup.setFocusable(true);
		topMenuPopup.setTouchable(true);
		topMenuListView = (ListView) topMenuPopupView.findViewById(R.id.lvMenu);

		adapter = new ArrayAdapter<String>(this, R.layout.menu_item,
				R.id.txtMenuItem, getResources().getStringArray(
						R.array.array_menu_items_of_device_detail));
		topMenuListView.setDivider(null);
		topMenuListView.setAdapter(adapter);
		topMenuListView.setOnItemClickListener(new MoreMenuItemClickListener(this));

		// Only a fresh start reads "scroll_to"; after a recreation with saved state the old extra
		// is not used again.
		if (null == savedInstanceState) {
			scrollTarget = getIntent().getIntExtra("scroll_to", 0);
		}

		// Used for the 20 ms vibration on each accepted speed tap.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity is reused, the new intent's section index replaces the old one, and
		// the onResume that follows acts on it.
		scrollTarget = intent.getIntExtra("scroll_to", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The device is fetched again on every resume. When it is null, a toast is shown, the
		// activity finishes and nothing else in this method runs.
		device = (GalbemexDevice) DeviceManager.getCurrentDevice();
		if (device == null) {
			ToastHelper.INSTANCE.makeText(this,
					"设备信息被重置，请重新打开应用。", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (device == null) {
				ToastHelper.INSTANCE.makeText(this,
						"设备信息被重置，请重新打开应用。", Toast.LENGTH_SHORT).show();
			} else {
				// The title is the device name shortened by StringAbbreviator to 15 characters.
				titleText.setText(StringAbbreviator.abbreviate(device.info.name,
						15));
				// This first refresh still uses the previous outdoorPm25Value (0 on the first
				// resume). The second call further down redraws with the value read here.
				this.refreshView();
				// Uses the located city code. If that is empty it falls back to the first saved
				// city code, and to null when the list is empty.
				String cityCode = CityCodeManager.instance.getLocationCode();
				if (TextUtils.isEmpty(cityCode)) {
					List cityCodes = CityCodeManager.instance.getCityCodes();
					if (cityCodes.size() > 0) {
						cityCode = (String) cityCodes.get(0);
					} else {
						cityCode = null;
					}
				}
				
				int outdoorPm25;
				// Any failure, such as no weather for the code, a null pm25 or non-numeric text,
				// leaves the outdoor value at 0.
				try {
					outdoorPm25 = Integer.valueOf(WeatherManager.instance
							.getWeather(cityCode).pm25).intValue();
				} catch (Exception e) {
					e.printStackTrace();
					outdoorPm25 = 0;
				}
				this.outdoorPm25Value = outdoorPm25;
				setSwitchImage(childLockToggleImage, device.isChildLock());
				// The "ai_switch" set holds the ids of devices whose auto-on switch is enabled;
				// membership drives both the image and autoSwitchOn.
				Set<String> aiDid = SettingsStore.getInstance()
						.getStringSet("ai_switch");
				setSwitchImage(autoOnToggleImage,
						aiDid.contains(device.getDeviceId()));
				autoSwitchOn = aiDid.contains(device.getDeviceId());
			}
			this.refreshView();
			// The key joins the device id with today's date in yyyy-MM-dd form. It is the same key
			// onSignal uses to store the list from signal 10007, and a WeatherLogRequest is queued
			// only when get2 returns null for it.
			String trendKey = "7DAYTRPORT_"
					+ device.getDeviceId()
					+ DateFormatUtil.format(new Date(), "yyyy-MM-dd");
			if ((ArrayList) AirPurifierApp.get2(trendKey) == null) {
				AirPurifierService.runTask(new WeatherLogRequest(this,
						UserSettingsHolder.DEFAULT.getUserId(), device
								.getDeviceId(),
						UserSettingsHolder.DEFAULT.getSessionToken()));
			}
			// The scroll is posted to the ScrollView 100 ms later through ScrollToSectionRunnable
			// rather than run directly.
			if (this.scrollTarget > 0) {
				int sectionIndex = this.scrollTarget;
				ScrollToSectionRunnable runnable = new ScrollToSectionRunnable(
						this, sectionIndex);
				this.containerScroll.postDelayed(runnable, 100L);
			}
			this.scrollTarget = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Blue image for on, gray for off. refreshView and onResume use this to show the real state,
	 * while flashSwitch draws the opposite.
	 */
	private static void setSwitchImage(ImageView view, boolean isSwitchOn) {
		if (isSwitchOn) {
			view.setImageResource(R.drawable.card_switch_blue);
			return;
		}
		view.setImageResource(R.drawable.card_switch_gray);
	}

	@Override
	public final void onSignal(Signal signalReceived) {
		super.onSignal(signalReceived);
		int code = signalReceived.code;
		// Code 3 carries a device id. Only a status change for the shown device refreshes the
		// view, and an empty id returns before any other code is checked.
		if (3 == signalReceived.code) {
			String did = signalReceived.message.getString("did");
			if (TextUtils.isEmpty(did)) {
				return;
			}
			if (did.equals(this.device.getDeviceId())) {
				Logger2.info(this.getClass(),
						"------------ refreshDeviceStatus ----------------");
				this.refreshView();
			}
		}
		// Code 10007 delivers the trend list, which is stored under today's key so that onResume
		// skips the request on later resumes.
		if (10007 == signalReceived.code) {
			trendList = signalReceived.message
					.getParcelableArrayList("list");
			String pmKey = "7DAYTRPORT_"
					+ device.getDeviceId()
					+ DateFormatUtil.format(new Date(), "yyyy-MM-dd");
			AirPurifierApp.put(pmKey, trendList);
		}
		if (10015 == signalReceived.code) {
			signalReceived.message.getInt("ret");
		}
		// Code 10008 reports a deletion. On ret 0 the device id is dropped from "ai_switch" and
		// from its stored state and auto-switch entries, an online device is saved with mode 1 and
		// status 2, the device is removed, the activity finishes and DeviceManager reloads. Any
		// other ret shows a failure toast.
		if (10008 == signalReceived.code) {
			int ret = signalReceived.message.getInt("ret");
			if (ret == 0) {
				Set<String> stringSet = SettingsStore.getInstance()
						.getStringSet("ai_switch");
				stringSet.remove(this.device.getDeviceId());
				SettingsStore.getInstance().clearDeviceState(
						this.device.getDeviceId());
				SettingsStore.getInstance().putStringSet("ai_switch", stringSet);
				SettingsStore.getInstance().removeAutoSwitch(
						this.device.getDeviceId());
				if (this.device.isOnline()) {
					this.device.setMode(1);
					this.device.setStatus(2);
					this.device.save();
				}
				DeviceManager.getInstance();
				DeviceManager.removeDevice(this.device);
				finish();
				DeviceManager.getInstance().reload();
			}else{
				ToastHelper.INSTANCE.makeText(this, "删除失败！", Toast.LENGTH_LONG).show();
			}
		} 

		// Code 10017 applies only to the shown device. A nonzero ret with error code 2 registers
		// the device as unauthorized, marks it bound and opens the add-device flow. Other codes
		// toast the server's error text, and any JSON parse or missing-key error is only printed.
		if (10017 == signalReceived.code) {
			String did = signalReceived.message.getString("did");
			if ((TextUtils.isEmpty(did))
					|| (!did.equals(this.device.getDeviceId()))) {
				return;
			}
			String response = signalReceived.message.getString("response");
			try {
				JSONObject setUnauthDeviceResp = new JSONObject(response);
				int ret = setUnauthDeviceResp.getInt("ret");
				if (ret != 0) {
					JSONObject msg = setUnauthDeviceResp.getJSONObject("msg");
					String errmsg = msg.getString("error");
					int errorCode = msg.getInt("code");
					if (errorCode == 2) {
						DeviceManager.addUnauthDevice(this.device);
						this.device.setBound(true);
						openAddDevice();
					} else {
						ToastHelper.INSTANCE.makeText(this, errmsg, Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View clickView) {
		Logger2.debug(
				super.getClass(),
				new StringBuilder().append(clickView.getId())
						.append("  -- clicked!").toString());
		switch (clickView.getId()) {
		case R.id.lyt_today_info:
			startActivity(new Intent(this, Activity7DaysAirQualityReport.class).putExtra("did", device.getDeviceId()));
			break;
		case R.id.FrameLayoutReturn:
			super.onBackPressed();
			break;
		case R.id.card_share_ic:
			shareMessage(clickView);
			break;
		case R.id.top_menu:
			topMenuPopup.showAsDropDown(clickView, -DensityUtil.dip2px(this, 64), -DensityUtil.dip2px(this, 40));
			StatsReporter.reportUiClick(60);
			break;
		case R.id.card_speed_mode_image1:
		case R.id.card_speed_mode_image2:
		case R.id.card_speed_mode_image3:
		case R.id.card_speed_mode_image4:
			// Speed taps first require a connected network.
			if (!NetWorkHelper.getInstance().ensureConnected()) {
				showNetworkError();
				break;
			}

			// Taps within 300 ms of the last accepted tap are dropped. For example, a tap accepted
			// at t=1000 ms followed by one at 1200 ms ignores the second, and only accepted taps
			// update lastClickTime.
			if (System.currentTimeMillis() - lastClickTime < 300) {
				Logger2.debug(this.getClass(),
						"change speed mode too fast");
				break;
			}
			vibrator.cancel();
			vibrator.vibrate(20);
			lastClickTime = System.currentTimeMillis();
			// A device that is online but not bound gets a waiting toast. One that is online and
			// bound but powered off goes to the add-device flow. Any other device, offline ones
			// included, goes on to change the mode.
			if (device.isOnline() && !device.isBound()) {
				ToastHelper.INSTANCE.makeText(this,
						getString(R.string.dev_detail_waiting),
						Toast.LENGTH_LONG).show();
			} else {
				if (device.isOnline() && device.isBound()
						&& !device.isPowerOn()) {
					openAddDevice();
				} else {
					int speedModeTemp = -1;

					// Image to mode: image1→1, image2→4, image3→3, image4→2, matching
					// updateSpeedModeImages.
					switch (clickView.getId()) {
					case R.id.card_speed_mode_image1:
						speedModeTemp = 1;
						break;
					case R.id.card_speed_mode_image2:
						speedModeTemp = 4;
						break;
					case R.id.card_speed_mode_image3:
						speedModeTemp = 3;
						break;
					case R.id.card_speed_mode_image4:
						speedModeTemp = 2;
						break;
					}
					if (activeRipple != null) {
						activeRipple.stopRipple();
					}
					// Removing both message kinds cancels the timer of an earlier tap and any
					// redraw scheduled by refreshView, so only the latest tap stays in effect.
					speedHandler.removeMessages(1);
					speedHandler.removeMessages(2);
					// Tapping the mode already shown only stops the ripple and cancels pending
					// messages; nothing is sent to the device.
					if (currentSpeedMode != speedModeTemp) {
						pendingSpeedMode = speedModeTemp;
						if (activeRipple != null) {
							activeRipple.stopRipple();
						}
						switch (speedModeTemp) {
						case 1:
							autoRipple.startRipple();
							activeRipple = autoRipple;
							break;
						case 4:
							standardRipple.startRipple();
							activeRipple = standardRipple;
							break;
						case 3:
							fastRipple.startRipple();
							activeRipple = fastRipple;
							break;
						case 2:
							nightRipple.startRipple();
							activeRipple = nightRipple;
							break;
						}

						// The mode is written to the device immediately, and message 1 follows
						// 3000 ms later unless another tap removes it first.
						device.setSpeedMode(speedModeTemp);

						Message msg = speedHandler.obtainMessage(1);
						speedHandler.sendMessageDelayed(msg, 3000);
					}
				}
			}
			break;
		case R.id.card_filter_menu_ic:
			// The filter menu is shifted 64 dp left and up by half the icon height, converted
			// through dip2px.
			this.filterMenuPopup.showAsDropDown(clickView, -DensityUtil.dip2px(this, 64),
					DensityUtil.dip2px(this, -(clickView.getHeight() / 2)));
			StatsReporter.reportUiClick(70);
			break;
		// The child lock needs a network. flashSwitch shows the flipped image and blocks clicks
		// for 500 ms before the same bound and power checks as the speed taps. A device that is
		// online and bound but powered off is also added as unauthorized before the add-device
		// flow opens.
		case R.id.child_lock_toggle_image:
			if (!NetWorkHelper.getInstance().ensureConnected()) {
				showNetworkError();
				break;
			}
			this.flashSwitch(this.childLockToggleImage,
					this.device.isChildLock());
			boolean isChildLock = this.device.isChildLock();
			if ((this.device.isOnline()) && (!this.device.isBound())) {
				ToastHelper.INSTANCE.makeText(this,
						getString(R.string.dev_detail_waiting),
						Toast.LENGTH_LONG).show();
				// Returns rather than breaks. This has the same effect here because nothing
				// follows the switch.
				return;
			}
			if ((this.device.isOnline()) && (this.device.isBound())
					&& (!this.device.isPowerOn())) {
				DeviceManager.addUnauthDevice(this.device);
				openAddDevice();
			} else {
				// Uses the lock state read before the checks, so the device gets its inverse.
				this.device.setChildLock(!isChildLock);
			}
			break;
		// The auto-on toggle has no network check because it only changes local SettingsStore
		// data. Turning it on adds the id and, when auto switch is enabled on the device, stores
		// its type. Turning it off removes the id and its auto-switch entry.
		case R.id.auto_on_toggle_image:
			this.flashSwitch(autoOnToggleImage, this.autoSwitchOn);
			boolean aiSwitchOn = this.autoSwitchOn;
			Set<String> aiDidSet = SettingsStore.getInstance().getStringSet(
					"ai_switch");
			if (!aiSwitchOn) {
				aiDidSet.add(device.getDeviceId());
				if (device.isAutoSwitchEnabled())
					SettingsStore.getInstance().putDeviceType(
							device.getDeviceId(), device.info.type);
			} else {
				aiDidSet.remove(device.getDeviceId());
				SettingsStore.getInstance().removeAutoSwitch(
						device.getDeviceId());
			}
			autoSwitchOn = !aiSwitchOn;
			// Reports 30 when the switch was on (now turning off) and 31 when it was off.
			StatsReporter.reportAppControl(
					device.isOnline() ? 1 : 0,
					aiSwitchOn ? 30 : 31,
					device.getDeviceId(), device.getDeviceType());
			SettingsStore.getInstance().putStringSet("ai_switch", aiDidSet);
			SettingsStore.getInstance().putDeviceName(device.getDeviceId(),
					device.info.name);
			break;
		case R.id.auto_swicth_lyt:
			if (!NetWorkHelper.getInstance().ensureConnected()) {
				showNetworkError();
				break;
			}
			startActivity(new Intent(this, ActivitySetDeviceAutoSwitch.class));
			break;
		case R.id.circle_view:
			StatsReporter.reportUiClick(73);
			break;
		case R.id.filter_layout:
			StatsReporter.reportUiClick(73);
			break;
		}

	}

	/**
	 * Draws the opposite of isSwitchOn at once as immediate feedback, makes the image unclickable,
	 * and gives it to ClickableResetTask, which runs after 500 ms on a new Timer's thread rather
	 * than the UI thread.
	 */
	private void flashSwitch(ImageView switchImage, boolean isSwitchOn) {
		if (!isSwitchOn)
			switchImage.setImageResource(R.drawable.card_switch_blue);
		else
			switchImage.setImageResource(R.drawable.card_switch_gray);

		switchImage.setClickable(false); 
		Timer timer = new Timer();
		ClickableResetTask task = new ClickableResetTask(this, switchImage);
		timer.schedule(task, 500);
	}

	public void shareMessage(View parentView) {
		NetWorkHelper netWorkHelper = NetWorkHelper.getInstance();
		// Only the DISCONNECTED state blocks sharing. The ShareView is created on first use, then
		// reused to share a screenshot of the scroll container.
		if (netWorkHelper.networkState == NetworkStatus.DISCONNECTED) {
			ToastHelper.INSTANCE.makeText(this,
					R.string.no_network_connected).show();
			return;
		} else {
			this.device.getDevicePm25();
			if (shareDialog == null) {
				shareDialog = new ShareView(this);
			}
			shareDialog.shareScreenshot(containerScroll);
		}
	}

	private void openAddDevice() {
		// Opens ActivityAddDevice with both "AddDeviceUnAuth" and "setPasswd" set to true. Speed
		// taps, the child lock and signal 10017 all use this path.
		Intent addDeviceIntent = new Intent(ActivityDeviceDetail_3M.this,
				ActivityAddDevice.class);
		addDeviceIntent.putExtra("AddDeviceUnAuth", true);
		addDeviceIntent.putExtra("setPasswd", true);
		startActivity(addDeviceIntent);
	}

	void refreshView() {
		this.filterPercent = this.device.getFilterPercent();

		// State 0 shows only the filter section, state 1 shows all sections and fills them, and
		// any other state hides all four.
		switch (device.getState()) {
		case 0:
			childLockLayout.setVisibility(View.GONE);
			todayInfoLayout.setVisibility(View.GONE);
			speedModeLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.VISIBLE);
			updateFilterStatus();
			break;
		case 1:
		{
			todayInfoLayout.setVisibility(View.VISIBLE);
			speedModeLayout.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.VISIBLE);
			childLockLayout.setVisibility(View.VISIBLE);

			// Smell levels 1 to 4 get fixed texts, blue for 1 and red for 2 to 4. Any other level
			// shows the "detecting" string in blue.
			int smell = device.getSmellLevel();
			if (smell == 1) {
				smellText.setText("室内无异味");
				smellText.setTextColor(getResources().getColor(R.color.color_blue));
			} else if (smell == 2) {
				smellText.setText("少量");
				smellText.setTextColor(getResources().getColor(R.color.color_red));
			} else if (smell == 3) {
				smellText.setText("较多");
				smellText.setTextColor(getResources().getColor(R.color.color_red));
			} else if (smell == 4) {
				smellText.setText("强烈");
				smellText.setTextColor(getResources().getColor(R.color.color_red));
			} else {
				smellText.setText(getString(R.string.detecting));
				smellText.setTextColor(getResources().getColor(R.color.color_blue));
			}

			gridView.setExpanded(true);

			// The number shown comes from getDisplayValue(3), while the bar uses getDevicePm25
			// clamped to 0..500.
			this.devicePm25Text.setText(device.getDisplayValue(3));
			int devicePm25 = this.device.getDevicePm25();
			if (devicePm25 > 500)
				devicePm25 = 500;
			if (devicePm25 < 0)
				devicePm25 = 0;
			int outDoorPm25 = this.outdoorPm25Value;
			if (outDoorPm25 > 500)
				outDoorPm25 = 500;
			if (outDoorPm25 < 0) {
				outDoorPm25 = 0;
			}
			if (outDoorPm25 == 0) {
				this.outdoorPm25Text.setText(getString(R.string.detecting));
			} else {
				this.outdoorPm25Text.setText(String.valueOf(outDoorPm25));
			}
			// Bars scale to 80 dp when either value is above 200, otherwise to 150 dp, over a
			// 0..500 range. For example, with device 100 and outdoor 250 the rate is 0.16, giving
			// 16 dp and 40 dp; with device 100 and outdoor 150 the rate is 0.3, giving 30 dp and
			// 45 dp.
			float chartMax;
			if ((outDoorPm25 > 200) || (devicePm25 > 200)) {
				chartMax = 80.0f;
			} else {
				chartMax = 150.0f;
			}
			float scaleRate = chartMax / 500.0f;
			this.devicePm25View.getLayoutParams().height = DensityUtil.dip2px(this,
					devicePm25 * scaleRate);
			this.outdoorPm25View.getLayoutParams().height = DensityUtil.dip2px(this,
					outDoorPm25 * scaleRate);
			this.devicePm25View.invalidate();
			this.outdoorPm25View.invalidate();

			// Percent cleaner than outdoors. For example, outdoor 150 and device 30 give
			// (120/150)*100 = 80%. A dirtier indoor reading is clamped to 0%, and an outdoor value
			// of 0 also gives 0%.
			int ratio = 0;
			if (outDoorPm25 != 0) {
				float difference = (outDoorPm25 - devicePm25);
				ratio = (int) (difference / outDoorPm25 * 100);
			}
			if (ratio < 0)
				ratio = 0;
			this.compareText.setText(String.format(
					this.getString(R.string.msg_compare_result), ratio + "%"));

			// When the reported mode differs from the drawn one and matches any pending tap,
			// message 2 is posted so the ripple plays for at least 1000 ms. If a running ripple's
			// getRippleExcedTime is 400 ms, the delay is 600 ms; otherwise it is 0.
			int speedMode = device.getSpeedMode();
			if ((currentSpeedMode != speedMode)
					&& ((pendingSpeedMode == -1) || (device.getSpeedMode() == pendingSpeedMode))) {
				speedHandler.removeMessages(2);
				long duration = 0L;
				if (activeRipple != null) {
					long rippleDuration = activeRipple.getRippleExcedTime();
					if ((activeRipple.running) && (rippleDuration < 1000L)
							&& (rippleDuration > 0L))
						duration = 1000L - rippleDuration;
				}
				speedHandler.sendEmptyMessageDelayed(2, duration);
			}
			this.updateFilterStatus();

			// Switch images are redrawn from device and stored state here, which also undoes any
			// flashSwitch image that did not take effect.
			setSwitchImage(this.childLockToggleImage,
					this.device.isChildLock());
			Set<String> aiDid = SettingsStore.getInstance().getStringSet(
					"ai_switch");
			setSwitchImage(this.autoOnToggleImage,
					aiDid.contains(this.device.getDeviceId()));
			this.autoSwitchOn = aiDid.contains(this.device.getDeviceId());
			break;
		}
		default:
			childLockLayout.setVisibility(View.GONE);
			todayInfoLayout.setVisibility(View.GONE);
			speedModeLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void updateFilterStatus() {
		// The remaining share of 2000 used-time units, rounded to a whole percent. For example,
		// used 500 gives round(1500*100/2000) = 75, and used 1990 gives round(0.5) = 1. Used 2000
		// or more gives 0.
		int remain = 0;
		int usedTime = this.device.getFilterUsedTime();
		if (usedTime > 2000) {
			remain = 0;
		} else {
			remain = Math.round((2000 - usedTime) * 100 / 2000f);
		}
		GalbemexDevice.refreshAll();
		this.device.getFilterUsedTime();
		if (this.device.getFilterPercent() == -1) {
			new Random().nextInt(10);
		}

		filterProgressView.setProgress(remain);
		// Replaces the device's percent stored at the start of refreshView with this computed
		// value.
		this.filterPercent = remain;
		this.progressValueText.setText(String.valueOf(remain));

		// Above 9 percent the ring and text use the normal color and show 2000 minus used time as
		// the amount left. From 1 to 9 the almost-dead title and text appear. At 0 the dead status
		// text replaces the number and the unit is hidden.
		if (remain > 9) {
			filterNoticeTitle.setVisibility(View.GONE);
			filterNoticeContent.setVisibility(View.VISIBLE);
			progressUnitText.setVisibility(View.VISIBLE);
			filterNoticeContent.setText(String.format(
					this.getString(R.string.filter_total_content_3m),
					2000 - this.device.getFilterUsedTime()));
			filterProgressView.setCircleColor(getResources().getColor(
					R.color.card_filter_normal));
			progressValueText.setTextColor(getResources().getColor(
					R.color.card_filter_normal));
			filterNoticeContent.setTextColor(getResources().getColor(
					R.color.card_filter_normal));
		} else if (remain > 0) {
			progressUnitText.setVisibility(View.VISIBLE);
			filterNoticeTitle.setVisibility(View.VISIBLE);
			filterNoticeContent.setVisibility(View.VISIBLE);
			filterNoticeTitle.setText(getString(R.string.filter_almost_dead));
			filterNoticeContent
					.setText(getString(R.string.filter_almost_dead_content));
			filterNoticeTitle.setTextColor(getResources().getColor(
					R.color.card_filter_almost_dead));
			filterNoticeContent.setTextColor(getResources().getColor(
					R.color.card_filter_almost_dead));
			filterProgressView.setCircleColor(getResources().getColor(
					R.color.card_filter_almost_dead));
			progressValueText.setTextColor(getResources().getColor(
					R.color.card_filter_almost_dead));
		} else {
			filterNoticeTitle.setText(getResources().getString(
					R.string.filter_dead));
			filterNoticeTitle.setVisibility(View.VISIBLE);
			filterNoticeContent.setVisibility(View.GONE);
			filterNoticeTitle.setTextColor(getResources().getColor(
					R.color.card_filter_dead));
			filterNoticeContent.setTextColor(getResources().getColor(
					R.color.card_filter_dead));
			filterProgressView.setCircleColor(getResources().getColor(
					R.color.card_filter_dead));
			progressValueText.setTextColor(getResources().getColor(
					R.color.card_filter_dead));
			progressValueText.setText(getString(R.string.filter_dead_status));
			progressUnitText.setVisibility(View.GONE);
		}
	}
}
