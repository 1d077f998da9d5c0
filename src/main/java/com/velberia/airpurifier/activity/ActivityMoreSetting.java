/*
 * Shows and changes the extra settings of the device that DeviceManager has selected. onCreate
 * binds the rows and sets click handlers. onResume loads the selected device, and refreshViews
 * paints the switch icons, the name and the version text from it. A tap on the signal light,
 * screen or voice switch greys it out for 500 ms, then waits for the connection, routes to
 * password setup, or toggles the setting. onSignal repaints on status updates for this device,
 * removes the device after a successful delete, and handles error replies to commands.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.universal.R;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.ralsadex.service.PushSdk;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.widget.ToastHelper;
import com.xxx.framework.util.Logger2;

import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多设备相关的设定，
 */
public class ActivityMoreSetting extends AirpurifierBaseActivity implements
		View.OnClickListener {
	private TextView deviceNameText, versionText;
	private ImageView detectTitleImage, strongWindImage, signalLightImage,
			deviceScreenImage, voiceImage;
	private LinearLayout returnLayout;
	private RelativeLayout versionLayout, deviceNameLayout, resetPasswordLayout,
			detectTitleLayout, strongWindLayout, signalLightLayout,
			deviceScreenLayout, voiceLayout;
	int pendingState = 0;
	/**
	 * Assigned in onResume, so refreshViews, onClick and onSignal all depend on onResume having
	 * run first.
	 */
	GalbemexDevice device;
	/**
	 * Read from the "pid" extra (0 when absent). It is used only when opening the password-change
	 * screen.
	 */
	private int deviceId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_more_setting);

		deviceId = getIntent().getIntExtra("pid", 0);

		TextView textView = (TextView) ViewUtils.findView(this,
				R.id.textViewNavigationTitle);
		textView.setText(R.string.more_setting);

		deviceNameText = (TextView) ViewUtils.findView(this,
				R.id.device_name_text_explanation);
		versionText = (TextView) ViewUtils.findView(this,
				R.id.version_text_explanation);

		/** 添加切换按钮 */
		strongWindLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.setting_strong_wind_lyt);
		signalLightLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.setting_signal_light_lyt);
		deviceScreenLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.setting_device_screen_lyt);
		detectTitleLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.setting_detect_title_lyt);
		voiceLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.setting_device_voice_lyt);

		strongWindImage = (ImageView) ViewUtils.findView(this,
				R.id.setting_strong_wind_img);
		strongWindImage.setOnClickListener(this);
		signalLightImage = (ImageView) ViewUtils.findView(this,
				R.id.setting_signal_light_img);
		signalLightImage.setOnClickListener(this);
		deviceScreenImage = (ImageView) ViewUtils.findView(this,
				R.id.setting_device_screen_img);
		deviceScreenImage.setOnClickListener(this);
		detectTitleImage = (ImageView) ViewUtils.findView(this,
				R.id.setting_detect_title_img);
		detectTitleImage.setOnClickListener(this);
		voiceImage = (ImageView) ViewUtils.findView(this,
				R.id.setting_device_voice_img);
		voiceImage.setOnClickListener(this);

		returnLayout = (LinearLayout) ViewUtils.findView(this,
				R.id.FrameLayoutReturn);
		returnLayout.setOnClickListener(this);
		deviceNameLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.lyt_device_name);
		deviceNameLayout.setOnClickListener(this);

		resetPasswordLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.lyt_reset_password);
		resetPasswordLayout.setOnClickListener(this);

		versionLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.lyt_device_version);
		// The version row uses its own listener, so taps on it never reach onClick below.
		versionLayout.setOnClickListener(new MoreSettingDebugClickListener(this));
		// The auto-switch row is handled in onClick, but no reference to it is kept.
		ViewUtils.findView(this, R.id.auto_swicth_lyt).setOnClickListener(this);

	}

	public void onResume() {
		super.onResume();

		// Re-read on every resume so that a device selected or changed on another screen shows
		// current data. The cast requires the selected device to be a GalbemexDevice.
		device = (GalbemexDevice) DeviceManager.getSelectedDevice();

		refreshViews();
	}

	/**
	 * Runs on every resume and on each status signal for this device. The strong wind icon is
	 * never painted here, and a switch greyed by setSwitchPending keeps that look until this runs
	 * again.
	 */
	private void refreshViews() {

		// 状态显示
		setSwitchImage(signalLightImage, device.isSignalLightOn());
		setSwitchImage(deviceScreenImage, device.isDeviceScreenOn());
		setSwitchImage(voiceImage, device.isVoiceOn());
		setSwitchImage(detectTitleImage, device.isDetectTitleOn());

		deviceNameText.setText(device.info.name);
		// The version text depends on the product id. One id gets a fixed "V1.0" after PushSdk is
		// obtained. Another appends the device id, so version "1.2" and id "abc" give "1.2-abc".
		// Two ids share a fixed string, and every other product shows the raw version.
		if (device.getProductId() == 2000001000) {

			PushSdk.getInstance(ActivityMoreSetting.this);
			versionText.setText("V1.0");

		} else if (device.getProductId() == 1000000003) {
			versionText.setText(device.version + "-" + device.getDeviceId());
		} else if (device.getProductId() == 2000000001 || device.getProductId() == 2000000002){
			versionText.setText("cmversion.0.1.0");
		} else {
			versionText.setText(device.version);
		}

		// The strong wind and detect title rows have no action, so only they stay hidden.
		strongWindLayout.setVisibility(View.GONE);
		detectTitleLayout.setVisibility(View.GONE);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			this.finish();
			break;
		case R.id.auto_swicth_lyt:
			startActivity(new Intent(ActivityMoreSetting.this, ActivitySetDeviceAutoSwitch.class));
			break;
		case R.id.lyt_device_name:
			{
				Intent intent = new Intent(ActivityMoreSetting.this, ActivityAddDevice.class);
				intent.putExtra("to_change_name", true);
				startActivity(intent);
			}
			break;
		case R.id.lyt_reset_password:
			{
				Intent intent = new Intent(ActivityMoreSetting.this, ActivityAddDevice.class);
				intent.putExtra("to_change_password", true);
				intent.putExtra("pid", deviceId);
				startActivity(intent);
			}
			break;
		// The strong wind switch does nothing when tapped.
		case R.id.setting_strong_wind_img:
			break;
		case R.id.setting_signal_light_img:
			device.isSignalLightOn();
			// The image goes into the pending state before the checks, so even the early returns
			// below leave it grey and unclickable for 500 ms. A device that is online but not
			// ready only gets a toast. One that is online and ready but has no password is saved
			// and sent to password setup. An offline device falls through to the toggle.
			setSwitchPending(signalLightImage);
			if (device.isOnline() && !device.isReady()) {
				// 等待设备连接完成
				ToastHelper.INSTANCE.makeText(ActivityMoreSetting.this, getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
				return;
			}
			if (device.isOnline() && device.isReady() && !device.isPasswordSet()) {
				DeviceManager.saveDevice(device);
				openPasswordSetup();
				return;
			}
			device.toggleSignalLight();
			break;
		case R.id.setting_device_screen_img:
			device.isDeviceScreenOn();
			// Same sequence as the signal light case, ending in toggleDeviceScreen.
			setSwitchPending(deviceScreenImage);
			if (device.isOnline() && !device.isReady()) {
				// 等待设备连接完成
				ToastHelper.INSTANCE.makeText(ActivityMoreSetting.this, getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
				return;
			}
			if (device.isOnline() && device.isReady() && !device.isPasswordSet()) {
				DeviceManager.saveDevice(device);
				openPasswordSetup();
				return;
			}
			device.toggleDeviceScreen();
			break;
		case R.id.setting_device_voice_img:
			device.isVoiceOn();
			// Same sequence as the signal light case, ending in toggleVoice.
			setSwitchPending(voiceImage);
			if (device.isOnline() && !device.isReady()) {
				// 等待设备连接完成
				ToastHelper.INSTANCE.makeText(ActivityMoreSetting.this, getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
				return;
			}
			if (device.isOnline() && device.isReady() && !device.isPasswordSet()) {
				DeviceManager.saveDevice(device);
				openPasswordSetup();
				return;
			}
			device.toggleVoice();
			break;
		}
	}

	/**
	 * 设置开关图标
	 */
	private static void setSwitchImage(ImageView imgView, boolean isAutoSwitch) {
		// true paints the blue switch and false the grey one.
		if (isAutoSwitch) {
			imgView.setImageResource(R.drawable.card_switch_blue);
		} else {
			imgView.setImageResource(R.drawable.card_switch_gray);
		}
	}

	/**
	 * The image stays unclickable until MoreSettingEnableClickTask, given this activity and the
	 * image, runs 500 ms later on the new Timer's own thread.
	 */
	private void setSwitchPending(ImageView imgView) {
		imgView.setImageResource(R.drawable.card_switch_gray);
		imgView.setClickable(false);

		// 防连击
		Timer timer = new Timer();
		timer.schedule(new MoreSettingEnableClickTask(this, imgView), 500);

	}

	/**
	 * Opens ActivityAddDevice with both "AddDeviceUnAuth" and "setPasswd" set to true. It is used
	 * by the switch taps and by error code 2 of a command reply.
	 */
	private void openPasswordSetup() {
		Intent addDevice = new Intent(ActivityMoreSetting.this,
				ActivityAddDevice.class);
		addDevice.putExtra("AddDeviceUnAuth", true);
		addDevice.putExtra("setPasswd", true);
		startActivity(addDevice);
	}

	/**
	 * The base class handles the signal first. The three blocks then check the code independently,
	 * and a signal whose "did" is empty returns before any later check.
	 */
	@Override
	public final void onSignal(Signal signal) {
		super.onSignal(signal);

		// A status signal repaints only when its "did" matches the current device, so updates for
		// other devices are ignored.
		if (3 == signal.code) {
			String did = signal.message.getString("did");

			if (TextUtils.isEmpty(did)) {
				return;
			}

			if (did.equals(device.getDeviceId())) {
				Logger2.info(getClass(),
						"------------ refreshDeviceStatus ----------------");

				this.refreshViews();

			}
		}

		// 返回删除结果：
		if (10008 == signal.code) {
			// ret 0 means the delete succeeded. The device id is removed from the stored
			// "ai_switch" set, which is written back only after its per-device settings are
			// removed. Its saved state is then cleared.
			if (signal.message.getInt("ret") == 0) {
				Set<String> ids = SettingsStore.getInstance().getStringSet(
						"ai_switch");
				ids.remove(device.getDeviceId());
				SettingsStore.getInstance().removeDeviceSettings(
						device.getDeviceId());
				SettingsStore.getInstance().putStringSet(
						"ai_switch", ids);
				SettingsStore.getInstance().clearDeviceState(
						device.getDeviceId());

				// An online device has its status set to 1 and its mode to 2 and is saved before
				// it leaves the device set. An offline device is only removed.
				if (device.isOnline()) {
					device.setStatus(1);
					device.setMode(2);
					device.save();
					DeviceManager.getDeviceSet().remove(device);
				} else {
					DeviceManager.getDeviceSet().remove(device);
				}

				finish();

				// MoreSettingTask runs 50 ms after finish, on its own Timer thread.
				Timer timer = new Timer();
				timer.schedule(new MoreSettingTask(this), 50);
			} else {
				ToastHelper.INSTANCE.makeText(
						ActivityMoreSetting.this,
						"删除失败！", 1)
						.show();
			}
		}

		// The "response" string is parsed as JSON, and ret 0 does nothing. For example,
		// {"ret":1,"msg":{"code":2,"error":"x"}} saves the device, marks it ready and opens
		// password setup. Any other code shows the "error" text. "error" is read before "code", so
		// if it is missing, a JSONException is thrown and nothing is shown.
		if (10017 == signal.code) {
			String did = signal.message.getString("did");
			if (TextUtils.isEmpty(did)) {
				return;
			}

			if (did.equals(device.getDeviceId())) {
				String result = signal.message.getString("response");
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("ret") != 0) {
						JSONObject msgObject = jsonObject.getJSONObject("msg");
						final String msgString = msgObject.getString("error");
						int msgCode = msgObject.getInt("code");

						if (msgCode == 2) {
							DeviceManager.saveDevice(device);
							device.setReady(true);
							openPasswordSetup();
							return;
						} else {
							ToastHelper.INSTANCE.makeText(
									ActivityMoreSetting.this,
									msgString,
									1).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
