/*
 * Shows a compact control card for one device: an off panel with an air-quality summary and a
 * power-on button, or an on panel with wind mode, filter life and a power-off button. Callers
 * assign state and call refresh, which cancels pending timeouts and redraws through
 * updatePowerState. Clicks look the device up by name, then send a power command, open a detail
 * screen chosen by device type, or clear the filter alert dot. A power command disables its button
 * and posts a 3500 ms timeout task that re-enables it and reports failure to the PowerListener.
 */
package com.galbemex.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.collections.ActionMap;
import com.galbemex.device.Device;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.FilterAlertStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.activity.ActivityDeviceDetail_3M;
import com.velberia.airpurifier.activity.ActivityDeviceDetail_Healthlead;
import com.velberia.airpurifier.activity.ActivityDeviceDetail_Mfresh;
import com.velberia.airpurifier.activity.ActivityDeviceDetail_TCL;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.weather.AqiLevel;
import com.xxx.framework.network.NetWorkHelper;

public class MiniPowerPanel extends FrameLayout implements View.OnClickListener {
	/**
	 * Both buttons are package-private so the timeout tasks can re-enable them.
	 */
	Button powerOnButton;
	TextView powerOffButton;
	private LinearLayout powerOffPanel;
	private RelativeLayout powerOnPanel;
	private TextView airSummary;
	private TextView colatoriumSummary;
	private TextView windSummary;
	
	/**
	 * Must be assigned before any click, since onClick reads state.deviceName directly; refresh
	 * does nothing while it is null.
	 */
	public DeviceControlState state;
	/**
	 * -1 means nothing drawn yet, so the first update picks a panel without fading; after that it
	 * holds 0 or 1.
	 */
	private int lastPowerState = -1;
	/**
	 * Package-private because the timeout tasks read it to report failures.
	 */
	PowerListener powerEventListener;
	
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	
	/**
	 * Its tag holds the key of the alert it shows, which onClick marks read.
	 */
	public ImageView filterAlertIcon;
	/** The filter alerts of the shown device, taken on each power-on refresh. */
	public FilterAlertStore filterAlertStore;
	/**
	 * All icons are bounded through getBoundedDrawable, since setCompoundDrawables uses whatever
	 * bounds a drawable already has.
	 */
	private Drawable speedIcon;
	private Drawable autoIcon;
	private Drawable quietIcon;
	private Drawable windSpeedIcon;
	private Drawable filterAlertDrawable;
	private Drawable filterNormalIcon;
	
	public MiniPowerPanel(Context context) {
		super(context);
		initViews();
	}

	public MiniPowerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MiniPowerPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	/**
	 * Every constructor calls this; both panels start hidden until the first updatePowerState
	 * shows one.
	 */
	private void initViews() {
		Context context = getContext();
		View rootView = LayoutInflater.from(context).inflate(R.layout.widget_mini_device_control, this, true);
		
		powerOffPanel = (LinearLayout)rootView.findViewById(R.id.power_off_panel);
		powerOffPanel.setVisibility(View.GONE);
		
		powerOnPanel = (RelativeLayout)rootView.findViewById(R.id.power_on_panel);
		powerOnPanel.setVisibility(View.GONE);
		
		airSummary = (TextView)powerOffPanel.findViewById(R.id.air_summary);
		powerOnButton = (Button)powerOffPanel.findViewById(R.id.btn_power_on);
		// Each clickable child routes to onClick, which tells them apart by view id.
		powerOnButton.setOnClickListener(this);
		
		colatoriumSummary = (TextView)powerOnPanel.findViewById(R.id.colatorium_summary);
		colatoriumSummary.setOnClickListener(this);
		windSummary = (TextView)powerOnPanel.findViewById(R.id.wind_summary);
		windSummary.setOnClickListener(this);
		powerOffButton = (TextView)powerOnPanel.findViewById(R.id.btn_power_off);
		powerOffButton.setOnClickListener(this);

		// Looked up on the whole view rather than inside either panel.
		filterAlertIcon = (ImageView) ViewUtils.findView(this, R.id.filter_alert_point);
		filterAlertDrawable = getBoundedDrawable(R.drawable.filter_alert);
		filterNormalIcon = getBoundedDrawable(R.drawable.text_drawable_colatorium);
		
		// One fade-in and one fade-out object serve both directions; updatePowerState sets their
		// start offsets before each use.
		fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
	}
	
	@Override
	public void onClick(View v) {
		// The device is looked up by name on each click; if it is gone, the click is ignored.
		Device device = DeviceManager.getDevice(state.deviceName);
		if (device == null) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.btn_power_off:
			sendPowerCommand(device, false);
			break;
		case R.id.btn_power_on:
			sendPowerCommand(device, true);
			break;
		case R.id.colatorium_summary:
			// The number is passed on as the scroll_to extra of the detail screen: 2 for filter, 1
			// for wind.
			openDeviceDetail(device, 2);
			
			// 消除过滤网提醒的小小小圈
			if (filterAlertIcon.getVisibility()==View.VISIBLE){
				filterAlertIcon.setVisibility(View.GONE);
				String value = String.valueOf(filterAlertIcon.getTag());
				if ("filter_alert_point_0".equals(value)) {
					filterAlertStore.markRead("filter_alert_point_0");
				} else if ("filter_alert_point_5".equals(value)) {
					filterAlertStore.markRead("filter_alert_point_5");
				} 
			}
			
			break;
		case R.id.wind_summary:
			openDeviceDetail(device, 1);
			break;
		default:
			break;
		}
	}
	public void setPowerEventListener(PowerListener l) {
		powerEventListener = l;
	}
	
	/**
	 * Non-null while a timeout may be posted; setWaitStateAndUpdateUI creates each once and reuses
	 * it.
	 */
	private Runnable powerOnTimeout;
	private Runnable powerOffTimeout; 

	/** 刷新页面 */
	public final void refresh() {
		// New state has arrived, so pending timeouts are cancelled and both buttons re-enabled
		// before redrawing; only powerState 1 draws the on panel, any other value the off panel.
		if (state != null) {
			if (powerOffTimeout != null) {
				removeCallbacks(powerOffTimeout);
				powerOffTimeout = null;
			}
			if (powerOnTimeout != null) {
				removeCallbacks(powerOnTimeout);
				powerOnTimeout = null;
			}
			powerOffButton.setEnabled(true);
			powerOnButton.setEnabled(true);
			updatePowerState(state.powerState == 1);
		}
	}
	/**
	 * Draws one panel from newState and state. On: fills wind and filter text, which needs the
	 * device to still exist. Off: fills the air summary and button text.
	 */
	void updatePowerState(boolean newState) {
		int newPowerState = newState ? 1 : 0;
		// True only when a previous state exists and differs: -1 then 1 shows the on panel without
		// fading, 1 then 0 fades.
		boolean powerStateChanged = (lastPowerState != -1 && newPowerState != lastPowerState);
		lastPowerState = newPowerState;
		if (newState) {
			if (powerStateChanged) {
				// Offsets go back to 0 because the off branch leaves them at 500.
				fadeOutAnimation.setStartOffset(0);
				fadeInAnimation.setStartOffset(0);
				powerOffPanel.startAnimation(fadeOutAnimation);
				powerOnPanel.startAnimation(fadeInAnimation);
			}
			// Visibility is set on every call, animated or not, so the result depends only on
			// newState.
			powerOffPanel.setVisibility(View.GONE);
			powerOnPanel.setVisibility(View.VISIBLE);
			Device device = DeviceManager.getDevice(state.deviceName);
			if (null != device) {
				// Fetched by getDid() before the filter bands below read it.
				filterAlertStore = FilterAlertStore.get(device.getDid());
				//新3M的风速
				if(device.getType() == 1000000001) {
					int mode = state.mode;
					if (mode == 1) {
						windSummary.setText(R.string.dev_speed_mode_auto);
						autoIcon = getBoundedDrawable(R.drawable.mmm_text_drawable_wind_auto);
						windSummary.setCompoundDrawables(autoIcon, null, null,null);
					} else if (mode == 3) {
						windSummary.setText(R.string.dev_speed_mode_fast);
						speedIcon = getBoundedDrawable(R.drawable.mmm_text_drawable_wind_strong);
						windSummary.setCompoundDrawables(speedIcon, null, null,null);
					} else if (mode == 4) {
						windSummary.setText(R.string.dev_speed_mode_none);
						speedIcon = getBoundedDrawable(R.drawable.mmm_text_drawable_wind_normal);
						windSummary.setCompoundDrawables(speedIcon, null, null,null);
					} else if (mode == 2) {
						windSummary.setText(R.string.dev_speed_mode_night);
						quietIcon = getBoundedDrawable(R.drawable.mmm_text_drawable_wind_quiet);
						windSummary.setCompoundDrawables(quietIcon, null, null,null);
					}
				}else if (device.getType() == 1000000003) {
					int mode = state.mode;
					if (mode == 1) {
						windSummary.setText(R.string.dev_speed_mode_auto);
						autoIcon = getBoundedDrawable(R.drawable.mmm_text_drawable_wind_auto);
						windSummary.setCompoundDrawables(autoIcon, null, null,null);
					} else if (mode == 2) {
						if (device.getType() == 1000000003) {
							windSummary.setText(R.string.dev_speed_mode_night);
						}else{
							windSummary.setText(R.string.dev_speed_mode_quite);
						}
						
						quietIcon = getBoundedDrawable(R.drawable.text_drawable_wind_quiet);
						windSummary.setCompoundDrawables(quietIcon,null,null,null);
					}else if (mode == 3) {
						// Text comes from state.windSpeed 1 to 5; the icon is set even when the
						// speed is outside that range.
						int windSpeed = state.windSpeed;
						if (windSpeed == 1) {
							windSummary.setText(getResources().getString(R.string.list_page_windspeed_one));
						}else if(windSpeed == 2){
							windSummary.setText(getResources().getString(R.string.list_page_windspeed_two));
						}else if(windSpeed == 3){
							windSummary.setText(getResources().getString(R.string.list_page_windspeed_three));
						}else if(windSpeed == 4){
							windSummary.setText(getResources().getString(R.string.list_page_windspeed_four));
						}else if (windSpeed == 5) {
							windSummary.setText(getResources().getString(R.string.list_page_windspeed_five));
						}
						windSpeedIcon = getBoundedDrawable(R.drawable.list_page_wind_speed);
						windSummary.setCompoundDrawables(windSpeedIcon,null,null,null);
					}

				} else if(device.getType() == 2000000001 || device.getType() == 2000000002) {
						// Modes 80 to 85 map to sleep, three manual levels, fast and auto.
						int mode = device.getMode();
						if (mode == 85) {
							windSummary.setText(R.string.dev_speed_mode_auto_mfresh);
							autoIcon = getBoundedDrawable(R.drawable.text_drawable_wind_auto);
							windSummary.setCompoundDrawables(autoIcon, null, null,null);
						} else if (mode == 84) {
							windSummary.setText(R.string.dev_speed_mode_fast_mfresh);
							speedIcon = getBoundedDrawable(R.drawable.text_drawable_wind_rocket);
							windSummary.setCompoundDrawables(speedIcon, null, null,null);
						} else if (mode == 81) {
							windSummary.setText(R.string.dev_speed_mode_manual1_mfresh);
							speedIcon = getBoundedDrawable(R.drawable.text_drawable_wind_m);
							windSummary.setCompoundDrawables(speedIcon, null, null,null);
						} else if (mode == 82) {
							windSummary.setText(R.string.dev_speed_mode_manual2_mfresh);
							speedIcon = getBoundedDrawable(R.drawable.text_drawable_wind_m);
							windSummary.setCompoundDrawables(speedIcon, null, null,null);
						} else if (mode == 83) {
							windSummary.setText(R.string.dev_speed_mode_manual3_mfresh);
							speedIcon = getBoundedDrawable(R.drawable.text_drawable_wind_m);
							windSummary.setCompoundDrawables(speedIcon, null, null,null);
						}  else if (mode == 80) {
							windSummary.setText(R.string.dev_speed_mode_sleep_mfresh);
							quietIcon = getBoundedDrawable(R.drawable.text_drawable_wind_quiet);
							windSummary.setCompoundDrawables(quietIcon, null, null,null);
						}

				} else if(device.getType() == 2000001000) {
						// Mode 11 shows auto; mode 10 shows the device's wind speed.
						int mode = device.getMode();
						if (mode == 11) {
							windSummary.setText(R.string.dev_speed_mode_auto_mfresh);
							autoIcon = getBoundedDrawable(R.drawable.mmm_text_drawable_wind_auto);
							windSummary.setCompoundDrawables(autoIcon, null, null,null);
						} else if (mode == 10) {
							// Speed levels 1 to 4 map to sleep, low, middle and high; other values
							// keep the previous text.
							if(1 == device.getWindSpeed()){
								windSummary.setText(R.string.tcl_wind_mode_sleep);
								speedIcon = getBoundedDrawable(R.drawable.tcl_wind_mode_icon);
								windSummary.setCompoundDrawables(speedIcon, null, null,null);
							}else if(2 == device.getWindSpeed()){
								windSummary.setText(R.string.tcl_wind_mode_low);
								speedIcon = getBoundedDrawable(R.drawable.tcl_wind_mode_icon);
								windSummary.setCompoundDrawables(speedIcon, null, null,null);
							}else if(3 == device.getWindSpeed()){
								windSummary.setText(R.string.tcl_wind_mode_middle);
								speedIcon = getBoundedDrawable(R.drawable.tcl_wind_mode_icon);
								windSummary.setCompoundDrawables(speedIcon, null, null,null);
							}else if(4 == device.getWindSpeed()){
								windSummary.setText(R.string.tcl_wind_mode_high);
								speedIcon = getBoundedDrawable(R.drawable.tcl_wind_mode_icon);
								windSummary.setCompoundDrawables(speedIcon, null, null,null);
							}
						}
					}
				// Starts from the reported share; the three types below replace it with a value
				// from used hours, any other type keeps state.filterPercent.
				int percent = state.filterPercent;
				if (device.getType() == 2000000001 
						|| device.getType() == 2000000002) {
					int hour = ((GalbemexDevice)device).getUsedHours();
					// Share left of a 4380-hour life, as for the other types: 4161 hours gives
					// round(21900 / 4380f) = 5, and anything past 4380 gives 0.
					if (hour > 4380) {
						percent = 0;
					} else {
						percent = Math.round((4380 - hour) * 100 / 4380f);
					}
				} else if (device.getType() == 1000000001) {
					int hour = ((GalbemexDevice)device).getUsedHours();
					// Capped so the share bottoms out at 0: 1500 hours gives round(100 * 500 /
					// 2000f) = 25, and 2500 hours gives 0.
					if (hour > 2000) {
						hour = 2000;
					}
					percent = Math.round(100 * (2000 - hour) / (float) 2000);
				} else if(device.getType() == 2000001000) {
					int hour = ((GalbemexDevice)device).getUsedHours();
					// Same scheme with a 2160-hour life: 2100 hours gives round(6000 / 2160f) = 3.
					if (hour > 2160) {
						hour = 2160;
					}
					percent = Math.round(100 * (2160 -hour) / (float) 2160);
				}
				
				TextView v = colatoriumSummary;
				// Three bands: 0 or less reads as not working, 1 to 5 shows the share in alert
				// colour, above 5 in white with the dot hidden; each alert band has its own read
				// key.
				if (percent <= 0) {
					v.setText(R.string.dev_filter_alert_not_work);
					v.setTextColor(getResources().getColor(R.color.text_filter_alert));
					v.setCompoundDrawables(filterAlertDrawable, null, null, null);
						
					// 过滤网已失效时的提醒标记
					if (filterAlertStore.isUnread("filter_alert_point_0")) {
						// A dot already showing keeps its earlier tag; only a newly shown dot gets
						// this band's key.
						if (filterAlertIcon.getVisibility() != View.VISIBLE) {
							filterAlertIcon.setVisibility(View.VISIBLE);
							filterAlertIcon.setTag("filter_alert_point_0");
						}
					} else {
						filterAlertIcon.setVisibility(View.GONE);
					}
				} else if(percent <= 5) {
					// The share fills the format argument of the status string, e.g. 4 for four
					// percent.
					v.setText(getContext().getString(R.string.device_filter_status_content, percent));
					v.setTextColor(getResources().getColor(R.color.text_filter_alert));
					v.setCompoundDrawables(filterAlertDrawable, null, null, null);

					// 过滤网剩余不超过5%
					if (filterAlertStore.isUnread("filter_alert_point_5")) {
						if (filterAlertIcon.getVisibility() != View.VISIBLE) {
							filterAlertIcon.setVisibility(View.VISIBLE);
							filterAlertIcon.setTag("filter_alert_point_5");
						}
					} else {
						filterAlertIcon.setVisibility(View.GONE);
					}
				} else {			
					v.setText(getContext().getString(
							R.string.device_filter_status_content, percent));
					v.setTextColor(getResources().getColor(R.color.color_white));
					v.setCompoundDrawables(filterNormalIcon, null, null, null);
					filterAlertIcon.setVisibility(View.GONE);
				}
			}
		} else {
			if (powerStateChanged) {
				// Turning off waits 500 ms before fading, and the fades swap so the off panel
				// comes in.
				fadeOutAnimation.setStartOffset(500);
				fadeInAnimation.setStartOffset(500);
				powerOffPanel.startAnimation(fadeInAnimation);
				powerOnPanel.startAnimation(fadeOutAnimation);
			}
			powerOffPanel.setVisibility(View.VISIBLE);
			powerOnPanel.setVisibility(View.GONE);
			// Default button text, replaced only for polluted levels.
			String buttonText = getResources().getString(R.string.device_control_turn_on);
			String summary;
			// Excellent and good use fixed summaries; every polluted level shares one format with
			// a level number; an unknown type gives empty text.
			switch (state.summaryType) {
			case AqiLevel.EXCELLENT:
				summary = getContext().getString(R.string.device_control_summary1);
				break;
			case AqiLevel.GOOD:
				summary = getContext().getString(R.string.device_control_summary2);
				break;
			case AqiLevel.LIGHT_POLLUTION:
			case AqiLevel.MODERATE_POLLUTION:
			case AqiLevel.HEAVY_POLLUTION:
			case AqiLevel.SEVERE_POLLUTION:
			case AqiLevel.EXTREME_POLLUTION:
				// summaryArg is a percent string, turned into a level by parseWindLevel.
				summary = String.format(getContext().getString(R.string.device_control_summary3), parseWindLevel(state.summaryArg));
				buttonText = getContext().getString(R.string.device_control_button);
				break;
			default:
				summary = "";
				break;
			}
			airSummary.setText(summary);
			powerOnButton.setText(buttonText);
		}
	}

	/**
	 * Integer division of val * 4 by 100, never below 1: "60" gives 2, "10" gives 0 and then 1,
	 * "150" gives 6, and null or non-numeric text gives 1.
	 */
	private static int parseWindLevel(String strPercent) {
		try {
			int val = Integer.parseInt(strPercent);
			int level = val * 4 / 100;
			if (level <= 0) {
				level = 1;
			}
			return level;
		} catch (Exception ex) {
		}
		return 1;
	}
	
	/** 发送开关机命令 */
	private void sendPowerCommand(Device device, final boolean on) {
		// Offline: a one-button dialog is shown and no command is sent.
		if (!NetWorkHelper.getInstance().ensureConnected()){
			ActionMap actions = new ActionMap();
			actions.put("确定", new EmptyDialogCallback(this));
			ConfirmDialog dialog = new ConfirmDialog(getContext(), "操作失败", "请检查设备网络是否连接正常", actions);
			dialog.dialog.show();
		} else if (device != null && state != null) {
			// With powerState 2 the listener is told true whatever was pressed, and nothing is
			// sent to the device.
			if (state.powerState == 2) {
				notifyPowerEvent(true);
			} else {
				// An online, setupable device that is not authed is selected and sent to the
				// add-device screen with both flags instead of being powered.
				if (device.isOnline() && device.isSetupable() && !device.isAuthed()) {
					DeviceManager.select(device);
					Intent intent = new Intent(getContext(), ActivityAddDevice.class);
					intent.putExtra("AddDeviceUnAuth", true);
					intent.putExtra("setPasswd", true);
					getContext().startActivity(intent);
				} else {
					// The command goes out first, then the button waits and the listener is told.
					device.setPower(on?1:0);
					setWaitStateAndUpdateUI(on);
					notifyPowerEvent(on);
				}
			}
		}
	}
	
	/**
	 * Disables only the pressed button and posts its timeout 3500 ms out; refresh removes the task
	 * if new state arrives first.
	 */
	private void setWaitStateAndUpdateUI(boolean on) {
		if (on) {
			powerOnButton.setEnabled(false);
			if (null == powerOnTimeout) {
				powerOnTimeout = new PowerOnTimeoutTask(this);
			}
			postDelayed(powerOnTimeout, 3500);
		} else {
			powerOffButton.setEnabled(false);
			if (null == powerOffTimeout) {
				powerOffTimeout = new PowerOffTimeoutTask(this);
			}
			postDelayed(powerOffTimeout, 3500);
		}
	}

	/**
	 * The listener is optional; with none set, power events go nowhere.
	 */
	private void notifyPowerEvent(boolean newState) {
		if (powerEventListener != null) {
			powerEventListener.onPowerCommand(newState);
		}
	}

	private void openDeviceDetail(Device device, int position) {
		// The device is selected in DeviceManager before its detail screen is chosen by type.
		DeviceManager.select(device);
		Context context = getContext();
		Intent intent = null;
		if (device.getType() == 1000000001) {
			intent = new Intent(context, ActivityDeviceDetail_3M.class);
		} else if (device.getType() == 1000000003) {
			intent = new Intent(context, ActivityDeviceDetail_Healthlead.class);
		}else if(device.getType() == 2000000001 || device.getType() == 2000000002) {
			intent = new Intent(context, ActivityDeviceDetail_Mfresh.class);
		} else if (device.getType() == 2000001000) {
			intent = new Intent(context, ActivityDeviceDetail_TCL.class);
		}
		// A type not listed above has no detail page, so nothing opens.
		if (intent == null) {
			return;
		}
		// position decides where the detail screen scrolls; pid comes from the device's product
		// id.
		intent.putExtra("scroll_to", position);
		intent.putExtra("pid", device.getProductId());
		context.startActivity(intent);
	}
	
	/**
	 * Loads the drawable and bounds it to its intrinsic size so setCompoundDrawables can draw it.
	 */
	private Drawable getBoundedDrawable(int resId) {
		Drawable d = getResources().getDrawable(resId);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}
}
