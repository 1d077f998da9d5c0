/*
 * Runs the detail screen for one air purifier. onCreate binds the card views and builds two popup
 * menus. onResume reads the current device from DeviceManager, looks up the outdoor PM2.5 value
 * for the located city (or the first saved city) and redraws the cards through
 * refreshDeviceStatus. onSignal reacts to broadcasts for status, reports, deletion and reset
 * errors. Mode buttons, the speed seek bar and the fast-mode button all go through
 * changeSpeedMode, which sends the mode to the device, starts a ripple and posts messages to
 * modeHandler. The device field is set in onResume, and the click and signal handlers use it
 * without null checks.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

import com.cm.collections.ActionMap;
import com.galbemex.app.AppHolder;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.core.device.ColatoriumState;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.account.WeatherLogRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.view.CircleProgressViewFilter;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.MyGridView;
import com.velberia.airpurifier.view.RippleBackground;
import com.velberia.airpurifier.view.SeekBarTextLayout;
import com.velberia.airpurifier.view.ShareView;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStatus;
import com.xxx.framework.util.DateFormatUtil;
import com.xxx.framework.util.DensityUtil;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.widget.ToastHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceDetail_Mfresh extends AirpurifierBaseActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * These are the message codes used on modeHandler. changeSpeedMode posts CHANGE_SPEED_MODE
     * 3000 ms after a mode request, and scheduleRefresh posts REFRESH_DATA. changeSpeedMode
     * removes both first, so at most one of each is pending and it belongs to the latest request.
     */
    private static final int CHANGE_SPEED_MODE = 1, REFRESH_DATA = 2;

    ProgressBar progressBar;
    TextView stateText;

    GalbemexDevice device;
    int devicePid;

    private ImageView shareIcon, childLockToggle, anionToggle, topMenuIcon, autoOnToggle,
            filterMenuIcon;
    LinearLayout promptLayout;
    private LinearLayout returnLayout, todayInfoLayout;
    private TextView compareText, smellText, fastModeTitle, fastModeContent, filterNotice,
            filterNoticeContent, progressValue, progressValueUnit, chartDevicePm25, chartOutdoorPm25;
    /**
     * Holds the outdoor PM2.5 value parsed in onResume. It is set to 0 when the lookup or the
     * parse throws. refreshDeviceStatus clamps only its local copy to 0..500, so this field keeps
     * the raw value.
     */
    private int pm25Value;

    private MyGridView gridView;
    private RippleBackground autoRipple, sleepRipple, manualRipple;
    RippleBackground activeRipple;
    private View devicePm25View, outdoorPm25View, modeBgLayout;
    View speedSeekBarCard;
    RelativeLayout speedModeLayout, filterLayout;
    private RelativeLayout autoSwicthLayout;
    private Button fastModeButton;
    private ImageView fastModeSmellIcon;
    private CircleProgressViewFilter filterCircleView;

    /**
     * onCreate sets this to the runtime class name. Because it is static, the last created
     * instance overwrites it for all instances.
     */
    public static
    String className;
    private ListView menuListView, moreMenuListView;
    PopupWindow menuPopup, moreMenuPopup;
    /**
     * This is true when the device id is in the "ai_switch" string set. onResume loads it and the
     * auto-on toggle click flips it.
     */
    private boolean autoOnState;

    SeekBar speedSeekBar;
    private SeekBarTextLayout seekBarText;
    ImageView autoModeButton, sleepModeButton, manualModeButton;
    /**
     * refreshDeviceStatus computes this and updateFilterView reads it. Remaining hours are capped
     * at 4380 first, so the value is at most 100.
     */
    private int filterPercent;
    /**
     * Holds the list delivered by signal 10007, which is also cached under today's per-device key.
     * onResume declares a local with the same name, used only to decide whether to send a request.
     */
    private ArrayList filterRecords;
    private ShareView sharePopup;
    /**
     * Records the time of the last changeSpeedMode call that passed the 300 ms throttle. It is
     * updated even when the network check that follows then fails.
     */
    private long lastSwitchTime;
    private MfreshTodayInfoAdapter adapter;
    /**
     * refreshDeviceStatus copies the device's mode into currentMode. lastMode is saved when
     * entering fast mode and restored when leaving it. A lastMode of 0 means nothing was saved
     * yet, so auto (85) is used instead. lastMode is never 84, because it is only assigned while
     * currentMode is not 84.
     */
    private int lastMode, currentMode;
    private Vibrator vibrator;

    ScrollView scrollView;
    /**
     * Comes from the "scroll_to" extra. onResume consumes it once and then resets it to 0.
     */
    private int scrollToPosition;

    /**
     * Holds the mode last drawn by updateSpeedModeViews, or -1 before the first draw.
     * refreshDeviceStatus compares it with the device's mode to decide whether to schedule a
     * refresh.
     */
    int currentSpeedMode = -1;
    /**
     * Holds the mode last requested through changeSpeedMode when it differed from
     * currentSpeedMode, or -1 before any such request. scheduleRefresh waits until the device
     * reports this mode.
     */
    int pendingSpeedMode = -1;

    private Handler modeHandler = new MfreshHandler(this);

    /**
     * Builds an ActionMap that maps each button label to its callback: a cancel button and a
     * delete button. It then shows them in a confirm dialog.
     */
    void showDeleteDeviceDialog() {
        ActionMap actions = new ActionMap();
        actions.put(getString(R.string.btn_cancel), new MfreshModeCallback(this));
        actions.put(getString(R.string.dlg_title_promote_del_device),
                new MfreshSyncCallback(this));
        new ConfirmDialog(this, getString(R.string.dlg_title_promote_del_device),
                getString(R.string.dlg_msg_delete_user_device), actions).dialog.show();
    }

    /**
     * Shows the prompt overlay with its spinner and the resetting text. Nothing in this class
     * hides it again.
     */
    void showResettingPrompt() {
        promptLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        stateText.setText(R.string.colatorium_reseting);
    }

    /**
     * Redraws the mode card from the device's current speed mode and records that mode as
     * currentSpeedMode. Manual modes 81, 82 and 83 all select the manual button and place the seek
     * bar at 0, 15 and 30. Each of those positions falls inside the band onStopTrackingTouch maps
     * back to the same mode.
     */
    void updateSpeedModeViews() {
        boolean fastMode = true;
        int mode = device.getSpeedMode();
        currentSpeedMode = mode;
        // Mode 84 disables the mode buttons and seek bar. fastMode stays true, so
        // updateFastModeView shows the running card with its close button. Every other mode
        // re-enables the controls and shows the intro card.
        if (84 == mode) {
            setSpeedControlsEnabled(false);
        } else {
            setSpeedControlsEnabled(true);
            fastMode = false;
        }
        updateFastModeView(fastMode);
        // Mode 84 matches none of these branches. In that mode the button images and seek bar
        // visibility keep whatever state they had before.
        if (mode == 85) {
            autoModeButton.setImageResource(R.drawable.card_auto_btn_selected_for_able);
            sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            manualModeButton.setImageResource(R.drawable.card_manual_btn_nor_for_able);
            speedSeekBarCard.setVisibility(View.GONE);
        } else if (mode == 81) {
            autoModeButton.setImageResource(R.drawable.card_auto_btn_nor_for_able);
            sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            manualModeButton.setImageResource(R.drawable.card_manual_btn_selected_for_able);
            speedSeekBarCard.setVisibility(View.VISIBLE);
            speedSeekBar.setProgress(0);
        } else if (mode == 80) {
            autoModeButton.setImageResource(R.drawable.card_auto_btn_nor_for_able);
            sleepModeButton.setImageResource(R.drawable.card_sleep_btn_selected_for_able);
            manualModeButton.setImageResource(R.drawable.card_manual_btn_nor_for_able);
            speedSeekBarCard.setVisibility(View.GONE);
        } else if (mode == 82) {
            autoModeButton.setImageResource(R.drawable.card_auto_btn_nor_for_able);
            sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            manualModeButton.setImageResource(R.drawable.card_manual_btn_selected_for_able);
            speedSeekBarCard.setVisibility(View.VISIBLE);
            speedSeekBar.setProgress(15);
        } else if (mode == 83) {
            autoModeButton.setImageResource(R.drawable.card_auto_btn_nor_for_able);
            sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            manualModeButton.setImageResource(R.drawable.card_manual_btn_selected_for_able);
            speedSeekBarCard.setVisibility(View.VISIBLE);
            speedSeekBar.setProgress(30);
        }
        // The ripple stops once the view shows the device's reported mode. activeRipple is not
        // cleared, so later calls may stop it again.
        if (activeRipple != null) {
            activeRipple.stopRipple();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findView lookups below, or they find nothing.
        setContentView(R.layout.layout_activity_device_detail_mfresh);
        devicePid = getIntent().getIntExtra("pid", 0);
        AppHolder.getInstance().client.start();
        findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        findViewById(R.id.navigationBarTop).setBackgroundColor(Color.rgb(96, 168, 255));
        returnLayout = (LinearLayout) ViewUtils.findView(this, R.id.FrameLayoutReturn);
        returnLayout.setOnClickListener(this);
        topMenuIcon = (ImageView) ViewUtils.findView(this, R.id.top_menu);
        topMenuIcon.setOnClickListener(this);
        todayInfoLayout = (LinearLayout) ViewUtils.findView(this, R.id.lyt_today_info);
        todayInfoLayout.setOnClickListener(this);
        shareIcon = (ImageView) ViewUtils.findView(this, R.id.card_share_ic);
        shareIcon.setOnClickListener(this);
        devicePm25View = ViewUtils.findView(this, R.id.today_device_pm25_view);
        outdoorPm25View = ViewUtils.findView(this, R.id.today_outdoor_pm25_view);
        chartDevicePm25 = (TextView) ViewUtils.findView(this, R.id.chart_device_PM25);
        chartOutdoorPm25 = (TextView) ViewUtils.findView(this, R.id.chart_outdoor_PM25);
        compareText = (TextView) ViewUtils.findView(this, R.id.compare_text);
        gridView = (MyGridView) ViewUtils.findView(this, R.id.gridview);
        smellText = (TextView) ViewUtils.findView(this, R.id.smell_text);
        gridView.setFocusable(false);
        adapter = new MfreshTodayInfoAdapter(this, this);
        gridView.setAdapter(adapter);
        speedModeLayout = (RelativeLayout) ViewUtils.findView(this, R.id.speed_mode_layout);
        autoModeButton = (ImageView) ViewUtils.findView(this, R.id.card_speed_mode_auto);
        autoModeButton.setOnClickListener(this);
        sleepModeButton = (ImageView) ViewUtils.findView(this, R.id.card_speed_mode_sleep);
        sleepModeButton.setOnClickListener(this);
        manualModeButton = (ImageView) ViewUtils.findView(this, R.id.card_speed_mode_manual);
        manualModeButton.setOnClickListener(this);
        modeBgLayout = ViewUtils.findView(this, R.id.mode_bg_lyt);
        fastModeButton = (Button) ViewUtils.findView(this, R.id.fast_mode_btn);
        fastModeButton.setOnClickListener(this);
        fastModeSmellIcon = (ImageView) ViewUtils.findView(this, R.id.fast_mode_smell_icon);
        fastModeTitle = (TextView) ViewUtils.findView(this, R.id.fast_mode_title);
        fastModeContent = (TextView) ViewUtils.findView(this, R.id.fast_mode_content);
        speedSeekBarCard = ViewUtils.findView(this, R.id.card_speed_seekbar);
        speedSeekBar = (SeekBar) ViewUtils.findView(this, R.id.dev_seekbar);
        speedSeekBar.setOnSeekBarChangeListener(this);
        seekBarText = (SeekBarTextLayout) ViewUtils.findView(this, R.id.dev_seekbar_text);
        // Three labels sit under a seek bar of range 0..30. The positions 0, 15 and 30 stand for
        // speed modes 81, 82 and 83.
        String[] textList = {"1", "2", "3"};
        seekBarText.setLabels(textList);
        speedSeekBar.setMax(30);
        filterLayout = (RelativeLayout) ViewUtils.findView(this, R.id.filter_layout);
        filterLayout.setOnClickListener(this);
        filterMenuIcon = (ImageView) ViewUtils.findView(this, R.id.card_filter_menu_ic);
        filterMenuIcon.setOnClickListener(this);
        filterCircleView = (CircleProgressViewFilter) ViewUtils.findView(this, R.id.circle_view);
        filterCircleView.setOnClickListener(this);
        progressValue = (TextView) ViewUtils.findView(this, R.id.progress_value);
        progressValueUnit = (TextView) ViewUtils.findView(this, R.id.progress_value_unit);
        filterNotice = (TextView) ViewUtils.findView(this, R.id.filter_notic);
        filterNoticeContent = (TextView) ViewUtils.findView(this, R.id.filter_notic_content);
        childLockToggle = (ImageView) ViewUtils.findView(this, R.id.child_lock_toggle_image);
        childLockToggle.setOnClickListener(this);
        autoOnToggle = (ImageView) ViewUtils.findView(this, R.id.auto_on_toggle_image);
        autoOnToggle.setOnClickListener(this);
        autoSwicthLayout = (RelativeLayout) ViewUtils.findView(this, R.id.auto_swicth_lyt);
        autoSwicthLayout.setOnClickListener(this);
        anionToggle = (ImageView) ViewUtils.findView(this, R.id.anion_on_toggle_image);
        anionToggle.setOnClickListener(this);
        promptLayout = (LinearLayout) ViewUtils.findView(this, R.id.prompt_layout);
        progressBar = (ProgressBar) ViewUtils.findView(this, R.id.progress);
        stateText = (TextView) ViewUtils.findView(this, R.id.txt_state);
        autoRipple = (RippleBackground) ViewUtils.findView(this, R.id.ripple_auto);
        sleepRipple = (RippleBackground) ViewUtils.findView(this, R.id.ripple_sleep);
        manualRipple = (RippleBackground) ViewUtils.findView(this, R.id.ripple_manual);

        // Builds the filter card's dropdown menu. With a background drawable, outside touch and
        // focus set, a PopupWindow can be dismissed by tapping outside it or by pressing back.
        View menuView = View.inflate(this, R.layout.menu_popup, null);
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setTouchable(true);
        menuListView = (ListView) menuView.findViewById(R.id.lvMenu);
        // This local adapter shadows the adapter field, so the field keeps pointing at the grid's
        // MfreshTodayInfoAdapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityDeviceDetail_Mfresh.this,
                R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_view_filter_activity));
        menuListView.setDivider(null);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new MfreshBuyMenuClickListener(this));

        // Builds a second popup from the same layout for the top-bar menu, with its own item array
        // and click listener.
        View moreMenuView = View.inflate(this, R.layout.menu_popup, null);
        moreMenuPopup = new PopupWindow(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setFocusable(true);
        moreMenuPopup.setTouchable(true);
        moreMenuListView = (ListView) moreMenuView.findViewById(R.id.lvMenu);
        ArrayAdapter<String> moreMenuAdapter = new ArrayAdapter<String>(this, R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_device_detail));
        moreMenuListView.setDivider(null);
        moreMenuListView.setAdapter(moreMenuAdapter);
        moreMenuListView.setOnItemClickListener(new MfreshMenuClickListener(this));

        scrollView = (ScrollView) findViewById(R.id.container);

        className = getClass().getName();
        // Only a fresh launch reads "scroll_to". After recreation the field keeps its default of
        // 0, so no scroll happens.
        if (savedInstanceState == null) {
            scrollToPosition = getIntent().getIntExtra("scroll_to", 0);
        }

        // Used for the 20 ms haptic pulse on each changeSpeedMode call that passes the throttle.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Android calls onResume after onNewIntent, and onResume applies the new scroll target.
        scrollToPosition = intent.getIntExtra("scroll_to", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The device is fetched again on every resume, so a change of the current device takes
        // effect when the user returns.
        device = (GalbemexDevice) DeviceManager.getCurrentDevice();

        // A null device shows a toast and finishes. None of the later reads of device in onResume
        // run.
        if (device == null) {
            ToastHelper.INSTANCE.makeText(this,
                    "\u8bbe\u5907\u4fe1\u606f\u88ab\u91cd\u7f6e\uff0c\u8bf7\u91cd\u65b0\u6253\u5f00\u5e94\u7528\u3002",
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (device == null) {
                ToastHelper.INSTANCE.makeText(this,
                        "\u8bbe\u5907\u4fe1\u606f\u88ab\u91cd\u7f6e\uff0c\u8bf7\u91cd\u65b0\u6253\u5f00\u5e94\u7528\u3002",
                        Toast.LENGTH_SHORT).show();
            } else {
                // This first refresh still uses the previous pm25Value. The second call below
                // redraws with the freshly read outdoor value.
                refreshDeviceStatus();
                // The city is chosen in order: the located city code, then the first saved code,
                // then null when the list is empty.
                String cityCode = CityCodeManager.instance.getLocationCode();
                if (TextUtils.isEmpty(cityCode)) {
                    List<String> codes = CityCodeManager.instance.getCityCodes();
                    if (codes.size() > 0) {
                        cityCode = codes.get(0);
                    } else {
                        cityCode = null;
                    }
                }
                // Any exception thrown while looking up the weather or parsing its pm25 text
                // leaves the outdoor value at 0.
                try {
                    pm25Value = Integer.valueOf(WeatherManager.instance.getWeather(cityCode).pm25);
                } catch (Exception e) {
                    e.printStackTrace();
                    pm25Value = 0;
                }
            }
            refreshDeviceStatus();
            autoOnState = SettingsStore.getInstance().getStringSet("ai_switch").contains(device.getDeviceId());
            // The cache key joins "7DAYTRPORT_", the device id and today's date as yyyy-MM-dd, so
            // entries are per device per day. Signal 10007 writes under the same key. While it is
            // missing, every resume sends a WeatherLogRequest.
            ArrayList filterRecords = (ArrayList) AirPurifierApp.get2("7DAYTRPORT_"
                    + device.getDeviceId()
                    + DateFormatUtil.format(new Date(), "yyyy-MM-dd"));
            if (filterRecords == null) {
                AirPurifierService.runTask(
                        new WeatherLogRequest(this, UserSettingsHolder.DEFAULT.getUserId(), device.getDeviceId(),
                                UserSettingsHolder.DEFAULT.getSessionToken()));
            }
            // The scroll runs 100 ms later through MfreshScrollRunnable, after this resume pass
            // has finished.
            if (scrollToPosition > 0) {
                MfreshScrollRunnable scrollRunnable = new MfreshScrollRunnable(this, scrollToPosition);
                scrollView.postDelayed(scrollRunnable, 100);
            }
            // Resetting here stops later resumes from scrolling again unless a new "scroll_to"
            // extra arrives.
            scrollToPosition = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Without a connection this only shows the network error. Otherwise it opens a confirm dialog
     * with a cancel action and a second action handled by MfreshRefreshListener.
     */
    final void showResetFilterDialog() {
        NetWorkHelper nn = NetWorkHelper.getInstance();

        if (!nn.ensureConnected()) {
            showNetworkError();
        } else {
            ActionMap actions = new ActionMap();
            actions.put(getString(R.string.dialog_button_cancel), new MfreshNoOpListener(this));
            actions.put(getString(R.string.title_change_colatorium),
                    new MfreshRefreshListener(this));
            new ConfirmDialog(this, getString(R.string.reset_filter),
                    getString(R.string.reset_filter_content), actions).dialog.show();
        }
    }

    /**
     * The super handler runs first. Each code below is then tested on its own, so one signal is
     * handled by at most the block whose code matches.
     */
    @Override
    public final void onSignal(Signal signal) {

        int status;

        super.onSignal(signal);
        int code = signal.code;
        if (3 == signal.code) {

            // Signal 3 redraws only when its "did" matches the current device. An empty "did"
            // returns from the whole method, which skips nothing because no later block matches
            // code 3.
            String did = signal.message.getString("did");

            if (TextUtils.isEmpty(did)) {
                return;
            } else {

                if (did.equals(device.getDeviceId())) {
                    Logger2.info(this.getClass(), "------------ refreshDeviceStatus ----------------");
                    refreshDeviceStatus();
                }
            }
        }

        if (10007 == signal.code) {
            // Stores the delivered list in the field and in the per-device daily cache that
            // onResume checks.
            filterRecords = signal.message.getParcelableArrayList("list");
            AirPurifierApp.put(
                    "7DAYTRPORT_" + device.getDeviceId() + DateFormatUtil.format(new Date(), "yyyy-MM-dd"),
                    this.filterRecords);
        }

        if (10015 == signal.code) {
            status = signal.message.getInt("ret");
        }

        // A ret of 0 removes the device from the "ai_switch" set and drops its stored AI switch
        // and threshold. A remote device also gets bind state 1 and connect state 2, and listeners
        // are notified. The device is then removed from the manager, the screen finishes and the
        // device list is notified. Any other ret shows a failure toast.
        if (10008 == signal.code) {
            int ret = signal.message.getInt("ret");
            if (ret == 0) {
                Set<String> aiSet = SettingsStore.getInstance().getStringSet("ai_switch");
                aiSet.remove(device.getDeviceId());
                SettingsStore.getInstance().removeAiSwitch(device.getDeviceId());
                SettingsStore.getInstance().putStringSet("ai_switch", aiSet);
                SettingsStore.getInstance().removeAiThreshold(device.getDeviceId());
                if (device.isRemote()) {
                    device.setBindState(1);
                    device.setConnectState(2);
                    device.notifyStateChanged();
                }
                DeviceManager.getInstance();
                DeviceManager.removeDevice(device);
                finish();
                DeviceManager.getInstance().notifyDevicesChanged();
            } else {
                ToastHelper.INSTANCE.makeText(this, "\u5220\u9664\u5931\u8d25\uff01",
                        Toast.LENGTH_LONG).show();
            }
        }

        // For signal 10017 about this device, the "response" string is parsed as JSON. A ret of 0
        // does nothing. Otherwise msg.code 2 resets authorization and reopens the add-device flow,
        // and other codes show msg.error. Missing fields throw a JSONException, which is caught
        // and printed.
        if ((10017 == signal.code) && (!TextUtils.isEmpty(
                signal.message.getString("did"))) && (
                signal.message.getString("did").equals(device.getDeviceId()))) {
            String deviceResetParams = signal.message.getString("response");
            try {
                JSONObject jsonObject = new JSONObject(deviceResetParams);
                if (jsonObject.getInt("ret") != 0) {
                    JSONObject errJson = jsonObject.getJSONObject("msg");
                    String error = errJson.getString("error");
                    int errCode = errJson.getInt("code");
                    if (errCode == 2) {
                        DeviceManager.resetAuth(device);
                        device.setNeedAuth(true);
                        openAddDevice();
                    } else {
                        ToastHelper.INSTANCE.makeText(this, error, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        Logger2.debug(this.getClass(), v.getId() + "  -- clicked!");

        switch (v.getId()) {
            case R.id.circle_view:
                showResetFilterDialog();
                StatsReporter.reportUiClick(73);
                break;
            case R.id.card_share_ic:
                shareMessage(v);
                break;
            case R.id.card_filter_menu_ic:
                // The dropdown shifts 64 dp to the left. The vertical offset passes half the
                // icon's pixel height, integer-divided and negated, through dip2px. A 100 px icon
                // gives dip2px(-50).
                menuPopup.showAsDropDown(v,
                        -DensityUtil.dip2px(this, 64.0F),
                        DensityUtil.dip2px(this, -(v.getHeight() / 2)));
                StatsReporter.reportUiClick(70);
                break;
            case R.id.child_lock_toggle_image:
                // The image is switched from the lock state before the command is sent. It
                // therefore shows the toggled look even if the checks below refuse the command.
                updateToggleImage(childLockToggle, device.isChildLocked());

                boolean lock = device.isChildLocked();

                // Remote devices are gated in three steps. When disconnected, only the waiting
                // toast appears. When connected but not authorized, authorization is reset and the
                // add-device screen opens. In every other case, including every non-remote device,
                // the inverted lock state is sent.
                if (device.isRemote() && !device.isConnected()) {
                    ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
                } else if (device.isRemote() && device.isConnected() && !device.isAuthorized()) {
                    DeviceManager.resetAuth(device);
                    openAddDevice();
                } else {
                    device.setChildLock(lock ? false : true);
                }
                break;
            case R.id.auto_on_toggle_image:
                // There is no connectivity check here. Turning on adds the id to the set and saves
                // the threshold only if the device has an AI config. Turning off removes the id
                // and the threshold. The report uses 30 when switching off and 31 when switching
                // on, because autoOn holds the old state.
                updateToggleImage(autoOnToggle, autoOnState);
                boolean autoOn = autoOnState;
                Set<String> added = SettingsStore.getInstance().getStringSet("ai_switch");
                if (!autoOn) {
                    added.add(device.getDeviceId());
                    if (device.hasAiConfig()) {
                        SettingsStore.getInstance().saveAiThreshold(device.getDeviceId(), device.aiConfig.threshold);
                    }
                } else {
                    added.remove(device.getDeviceId());
                    SettingsStore.getInstance().removeAiThreshold(device.getDeviceId());
                }
                autoOnState = !autoOn;
                StatsReporter.reportAppControl(device.isRemote() ? 1 : 0, autoOn ? 30 : 31, device.getDeviceId(), device.getProductId());
                SettingsStore.getInstance().putStringSet("ai_switch", added);
                SettingsStore.getInstance().saveAiSwitch(device.getDeviceId(), device.aiConfig.switchState);
                break;
            // The auto-switch settings screen opens only when a connection is available.
            case R.id.auto_swicth_lyt:
                NetWorkHelper nn = NetWorkHelper.getInstance();
                if (!nn.ensureConnected()) {
                    showNetworkError();
                } else {
                    Intent switchIntent = new Intent(this, ActivitySetDeviceAutoSwitch.class);
                    startActivity(switchIntent);
                }
                break;
            // The buttons map to fixed mode values: auto sends 85, sleep sends 80 and manual sends
            // 81.
            case R.id.card_speed_mode_auto:
                changeSpeedMode(85);
                break;
            case R.id.card_speed_mode_sleep:
                changeSpeedMode(80);
                break;
            case R.id.card_speed_mode_manual:
                changeSpeedMode(81);
                break;
            case R.id.anion_on_toggle_image:
                NetWorkHelper nn1 = NetWorkHelper.getInstance();
                if (!nn1.ensureConnected()) {
                    showNetworkError();
                } else {
                    // Property 13 is cast to Byte, so it must be stored as a Byte. The image is
                    // chosen from whether the value is currently 0, before the toggle. The command
                    // then flips it between 0 and 1.
                    updateToggleImage(anionToggle, ((Byte) device.getProperty(13)) == 0);

                    if (device.isRemote() && !device.isConnected()) {
                        ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
                    } else if (device.isRemote() && device.isConnected() && !device.isAuthorized()) {
                        DeviceManager.resetAuth(device);
                        openAddDevice();
                    } else {
                        if ((Byte) device.getProperty(13) == 0) {
                            device.setProperty(13, (byte) 1);
                        } else {
                            device.setProperty(13, (byte) 0);
                        }
                    }
                }
                break;
            case R.id.fast_mode_btn:
                NetWorkHelper nn2 = NetWorkHelper.getInstance();
                if (!nn2.ensureConnected()) {
                    showNetworkError();
                } else {
                    // Leaving fast mode restores lastMode, or 85 when none was saved. Entering it
                    // saves currentMode, disables the speed controls and requests 84. The card is
                    // redrawn even when changeSpeedMode drops the request, for example inside the
                    // 300 ms throttle.
                    boolean needOpen = true;
                    // 84 is the fast mode; leaving it restores the previous mode
                    if (84 == currentMode) {
                        setSpeedControlsEnabled(true);
                        if (lastMode == 0) {
                            changeSpeedMode(85);
                        } else {
                            changeSpeedMode(lastMode);
                        }
                        needOpen = false;
                    } else {
                        lastMode = currentMode;
                        setSpeedControlsEnabled(false);
                        changeSpeedMode(84);
                    }
                    updateFastModeView(needOpen);
                }
                break;
            case R.id.lyt_today_info:
                // The report screen receives the device id under the "did" extra.
                startActivity(new Intent(this, Activity7DaysAirQualityReport.class).putExtra("did", device.getDeviceId()));
                break;
            case R.id.FrameLayoutReturn:
                super.onBackPressed();
                break;
            case R.id.top_menu:
                moreMenuPopup.showAsDropDown(v,
                        -DensityUtil.dip2px(this, 64.0F),
                        -DensityUtil.dip2px(this, 40.0F));
                StatsReporter.reportUiClick(60);
                break;
        }
    }

    /**
     * An on value of false shows the blue image and true shows the gray one. The view stops taking
     * clicks, and MfreshClickableResetTask is scheduled 500 ms later on a new Timer, whose tasks
     * run on a background thread.
     */
    private void updateToggleImage(ImageView toggleImg, boolean on) {
        int colorId;
        if (!on) {
            colorId = R.drawable.card_switch_blue;
        }else {
            colorId =R.drawable.card_switch_gray;
        }
        toggleImg.setImageResource(colorId);
        toggleImg.setClickable(false);
        Timer timer = new Timer();
        timer.schedule(new MfreshClickableResetTask(this, toggleImg), 500);
    }

    /**
     * Calls less than 300 ms after the last accepted one are dropped. For example, taps at 0, 200
     * and 400 ms accept the first and the third. The mode is sent even when it equals
     * currentSpeedMode, but in that case no ripple starts and no message is posted.
     */
    private void changeSpeedMode(int mode) {
        if (System.currentTimeMillis() - lastSwitchTime < 300) {
            Logger2.debug(getClass(), "change speed mode too fast");
            return;
        }
        vibrator.cancel();
        vibrator.vibrate(20);
        lastSwitchTime = System.currentTimeMillis();
        NetWorkHelper nn = NetWorkHelper.getInstance();
        if (!nn.ensureConnected()) {
            showNetworkError();
        } else {
            if (device.isRemote() && !device.isConnected()) {
                ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
            } else if (device.isRemote() && device.isConnected() && !device.isAuthorized()) {
                // Unlike the lock and anion handlers, this path opens the add-device screen
                // without calling DeviceManager.resetAuth first.
                openAddDevice();
            } else {
                device.setSpeedMode(mode);
                // Clearing both messages stops an earlier request's timeout or refresh from firing
                // after this newer request.
                modeHandler.removeMessages(CHANGE_SPEED_MODE);
                modeHandler.removeMessages(REFRESH_DATA);
                if (currentSpeedMode != mode) {
                    pendingSpeedMode = mode;
                    if (activeRipple != null) {
                        activeRipple.stopRipple();
                    }
                    switch (mode) {
                        case 85:
                            autoRipple.startRipple();
                            activeRipple = autoRipple;
                            break;
                        case 80:
                            sleepRipple.startRipple();
                            activeRipple = sleepRipple;
                            break;
                        // Manual starts a ripple only when the seek bar card is hidden, which
                        // means the current mode is not already manual. When the card is already
                        // shown, the method returns before posting CHANGE_SPEED_MODE.
                        case 81:
                            speedSeekBar.setProgress(0);
                            if (speedSeekBarCard.getVisibility() == View.GONE) {
                                manualRipple.startRipple();
                                activeRipple = manualRipple;
                            } else {
                                return;
                            }
                            break;
                        // Modes 82 and 83 only move the seek bar and return. They start no ripple
                        // and post no 3000 ms message.
                        case 82:
                            speedSeekBar.setProgress(15);
                            return;
                        case 83:
                            speedSeekBar.setProgress(30);
                            return;
                    }

                    // This message is sent only for auto, sleep and manual-from-hidden. It fires
                    // 3000 ms after the request unless a newer changeSpeedMode call removes it
                    // first.
                    Message msg = modeHandler.obtainMessage(CHANGE_SPEED_MODE);
                    modeHandler.sendMessageDelayed(msg, 3000);
                }
            }
        }
    }

    /**
     * Sharing needs any network state except NONE. The ShareView is created once, reused
     * afterwards, and captures the scroll view.
     */
    public void shareMessage(View view) {
        NetWorkHelper netWorkHelper = NetWorkHelper.getInstance();

        if (netWorkHelper.networkState == NetworkStatus.NONE) {
            ToastHelper.INSTANCE.makeText(this, R.string.no_network_connected).show();
        } else {
            this.device.getPm25();
            if (sharePopup == null) {
                this.sharePopup = new ShareView(this);
            }
            sharePopup.shareScreenshot(scrollView);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seek bar positions map to bands: 0 to 6 gives 81, 7 to 20 gives 82 and 21 to 30 gives 83. A
     * release at 10 requests 82.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (progress < 7) {
           changeSpeedMode(81);
        } else if (progress < 21) {
            changeSpeedMode(82);
        } else {
            changeSpeedMode(83);
        }
    }

    /**
     * Both boolean extras are set to true before the add-device screen opens.
     */
    private void openAddDevice() {
        Intent addIntent = new Intent(this, ActivityAddDevice.class);
        addIntent.putExtra("AddDeviceUnAuth", true);
        addIntent.putExtra("setPasswd", true);
        startActivity(addIntent);
    }

    /**
     * Filter percent is computed as round(hours × 100 / 4380). For example, 2190 h gives 50, 5000
     * h is capped to 4380 and gives 100, and 100 h gives round(2.28), which is 2. Negative hours
     * give a negative percent, which updateFilterView treats as dead.
     */
    void refreshDeviceStatus() {
        currentMode = device.getSpeedMode();
        chartDevicePm25.setText(device.getPropertyText(3));
        // remaining filter life as a percentage of 4380 hours
        int hours = device.getFilterRemainingHours();
        if (hours > 4380) {
            hours = 4380;
        }
        filterPercent = Math.round(hours * 100.0f / 4380.0f);
        // Power state 1 shows all three cards. State 0 shows only the filter card. Any other value
        // hides all three and leaves the filter view as it was.
        switch (device.getPowerState()) {
            case 1:
                todayInfoLayout.setVisibility(View.VISIBLE);
                speedModeLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);

                // A new adapter is built on every powered-on refresh. The field is replaced, so
                // notifyDataSetChanged below reaches the grid's current adapter.
                adapter = new MfreshTodayInfoAdapter(this, this);
                gridView.setAdapter(adapter);
                gridView.setExpanded(true);
                chartDevicePm25.setText(device.getPropertyText(3));
                int deviceValue = device.getPm25();
                // Both readings are clamped to 0..500 before the bar heights and the percentage
                // are computed.
                int outdoorValue = pm25Value > 500 ? 500 : pm25Value;
                if (deviceValue > 500) {
                    deviceValue = 500;
                }
                if (deviceValue < 0) {
                    deviceValue = 0;
                }
                if (outdoorValue < 0) {
                    outdoorValue = 0;
                }
                chartOutdoorPm25.setText(String.valueOf(outdoorValue));
                // The bar scale is 150 dp for a reading of 500, or 80 dp when either reading is
                // above 200. For example, outdoor 100 and device 20 give bars of 30 dp and 6 dp.
                // Outdoor 300 gives 300 × 80 / 500, which is 48 dp.
                float standard = outdoorValue > 200 || deviceValue > 200 ? 80 : 150;
                devicePm25View.getLayoutParams().height = DensityUtil.dip2px(this,
                        deviceValue * (standard / 500.0f));
                outdoorPm25View.getLayoutParams().height = DensityUtil.dip2px(this,
                        outdoorValue * (standard / 500.0f));
                devicePm25View.invalidate();
                outdoorPm25View.invalidate();
                int percent = 0;
                // An outdoor value of 0 skips the division and reports 0 %. With outdoor 100 and
                // device 20 the result is (100 − 20) / 100 × 100, which is 80 %. A device value
                // above outdoor gives a negative result, clamped to 0.
                if (outdoorValue != 0) {
                    percent = (int) (((outdoorValue - deviceValue) / (float) outdoorValue) * 100);
                }
                if (percent < 0) {
                    percent = 0;
                }
                compareText.setText(
                        String.format(getString(R.string.msg_compare_result), percent + "%"));
                adapter.notifyDataSetChanged();
                int mode = device.getSpeedMode();
                // A refresh is scheduled only when the device's mode differs from the one last
                // drawn, so unchanged status reports do not post REFRESH_DATA.
                if (currentSpeedMode != mode) {
                    scheduleRefresh();
                }
                updateFilterView();
                break;
            case 0:
                todayInfoLayout.setVisibility(View.GONE);
                speedModeLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.VISIBLE);

                updateFilterView();
                break;
            default:
                todayInfoLayout.setVisibility(View.GONE);
                speedModeLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A refresh is posted only when no request is pending or the device has reached the pending
     * mode. A report still showing an older mode posts nothing. A ripple that has been running for
     * 400 ms delays the refresh by 600 ms. A stopped ripple, or one past 1000 ms, gives no delay.
     */
    private void scheduleRefresh() {
        int delay = 0;
        if (pendingSpeedMode == -1 || device.getSpeedMode() == pendingSpeedMode) {
            modeHandler.removeMessages(REFRESH_DATA);
            if (activeRipple != null) {
                long playTime = activeRipple.getRippleExcedTime();
                // let a running ripple finish its first second before refreshing
                if (activeRipple.running && playTime < 1000L && playTime > 0) {
                    delay = (int) (1000L - playTime);
                }
            }
            modeHandler.sendEmptyMessageDelayed(REFRESH_DATA, delay);
        }
    }

    /**
     * A percent above 9 is normal, and the text shows the remaining days as round(hours / 24);
     * 2190 h shows 91. A percent of 1 to 9 shows the almost-dead warning. A percent of 0 or less
     * shows the dead state: the number is replaced by status text and the unit is hidden. The
     * number is written again at the top of every call.
     */
    private void updateFilterView() {

        GalbemexDevice.getFilterTotalHours();
        filterCircleView.setProgress(filterPercent);
        progressValue.setText(String.valueOf(filterPercent));

        if (filterPercent > 9) {
            progressValueUnit.setVisibility(View.VISIBLE);
            filterNotice.setVisibility(View.GONE);
            filterNoticeContent.setText(String.format(getString(R.string.filter_total_content),
                    Math.round(device.getFilterRemainingHours() / 24.0f)));
            filterCircleView.setCircleColor(getResources().getColor(R.color.card_filter_normal));
            progressValue.setTextColor(getResources().getColor(R.color.card_filter_normal));
            progressValueUnit.setTextColor(getResources().getColor(R.color.card_filter_normal));
            filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_normal));
        } else if (filterPercent > 0) {
            progressValueUnit.setVisibility(View.VISIBLE);
            filterNotice.setVisibility(View.VISIBLE);
            filterNotice.setText(getString(R.string.filter_almost_dead));
            filterNoticeContent.setText(getString(R.string.filter_almost_dead_content));
            this.filterNotice.setTextColor(
                    getResources().getColor(R.color.card_filter_almost_dead));
            this.filterNoticeContent.setTextColor(
                    getResources().getColor(R.color.card_filter_almost_dead));
            this.filterCircleView.setCircleColor(
                    getResources().getColor(R.color.card_filter_almost_dead));
            this.progressValue.setTextColor(
                    getResources().getColor(R.color.card_filter_almost_dead));
            this.progressValueUnit.setTextColor(
                    getResources().getColor(R.color.card_filter_almost_dead));
        } else {
            filterNotice.setText(getResources().getString(R.string.filter_dead));
            filterNotice.setVisibility(View.VISIBLE);
            filterNoticeContent.setText(getResources().getString(R.string.filter_dead_content));
            filterNotice.setTextColor(getResources().getColor(R.color.card_filter_dead));
            filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_dead));
            filterCircleView.setCircleColor(getResources().getColor(R.color.card_filter_dead));
            progressValue.setTextColor(getResources().getColor(R.color.card_filter_dead));
            progressValue.setText(getString(R.string.filter_dead_status));
            progressValueUnit.setVisibility(View.GONE);
        }
    }

    /**
     * Passing true shows the overlay, the running title and the close-style button. Passing false
     * shows the smell icon, the intro text and the open-style button.
     */
    private void updateFastModeView(boolean isClosed) {
        if (isClosed) {
            modeBgLayout.setVisibility(View.VISIBLE);
            fastModeSmellIcon.setVisibility(View.GONE);
            fastModeTitle.setVisibility(View.VISIBLE);
            fastModeTitle.setText(getString(R.string.fast_mode_running));
            fastModeContent.setVisibility(View.GONE);
            fastModeButton.setText(getString(R.string.fast_mode_btn_close));
            fastModeButton.setTextColor(getResources().getColor(R.color.color_blue));
            fastModeButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_close);
        } else {
            modeBgLayout.setVisibility(View.GONE);
            fastModeSmellIcon.setVisibility(View.VISIBLE);
            fastModeTitle.setVisibility(View.VISIBLE);
            fastModeTitle.setText(getString(R.string.fast_mode_title));
            fastModeContent.setVisibility(View.VISIBLE);
            fastModeButton.setText(getString(R.string.fast_mode_btn));
            fastModeButton.setTextColor(getResources().getColor(R.color.color_white));
            fastModeButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_open);
        }
    }

    /**
     * Sets click, enabled, focus and selected state on the three mode buttons and the seek bar
     * together. Ripples and images are left unchanged.
     */
    final void setSpeedControlsEnabled(boolean enabled) {
        autoModeButton.setClickable(enabled);
        sleepModeButton.setClickable(enabled);
        manualModeButton.setClickable(enabled);
        speedSeekBar.setClickable(enabled);
        speedSeekBar.setEnabled(enabled);
        speedSeekBar.setFocusable(enabled);
        speedSeekBar.setSelected(enabled);
    }

    /**
     * The device is read again from DeviceManager rather than from the field. It passes the same
     * remote connection and authorization gates as the other commands. After resetFilter is sent,
     * MfreshChangeSuccessRunnable runs 3000 ms later on a Handler bound to the calling thread's
     * Looper.
     */
    void resetFilter() {
        GalbemexDevice current = (GalbemexDevice) DeviceManager.getCurrentDevice();
        if (current.isRemote() && !current.isConnected()) {
            ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
        } else if (current.isRemote() && current.isConnected() && !current.isAuthorized()) {
            DeviceManager.resetAuth(current);
            openAddDevice();
        } else {
            ColatoriumState state = ColatoriumState.NORMAL;
            current.resetFilter();
            new Handler().postDelayed(new MfreshChangeSuccessRunnable(this), 3000L);
        }
    }
}
