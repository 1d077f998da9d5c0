/*
 * Drives the detail page for one air purifier. onCreate binds every view, the two drop-down menus
 * and the seek bar. onResume then takes the current device from DeviceManager, reads the outdoor
 * PM2.5 and the local switch settings, and draws everything through refreshDevice. Status signals
 * for the same did redraw the page, and other signal codes cache report data, finish a deletion or
 * handle a rejected command. Taps send commands through the device object and give immediate
 * feedback with ripples and switch images. currentMode, pendingMode, currentRipple and the two
 * handler2 messages together decide when the mode buttons catch up with what the device reports.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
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
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.core.device.ColatoriumState;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.product.DeviceProductInfoHolder;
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
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.MyGridView;
import com.velberia.airpurifier.view.RippleBackground;
import com.velberia.airpurifier.view.SeekBarTextLayout;
import com.velberia.airpurifier.view.ShareView;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.widget.ToastHelper;
import com.xxx.framework.util.DateFormatUtil;
import com.xxx.framework.util.DensityUtil;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情页
 */
public class ActivityDeviceDetail_Healthlead extends AirpurifierBaseActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // 指定默认风速模式, 默认是自动=1
    private int defaultSpeedMode = 1;

    // 睡眠模式对应的风速代号
    int sleepModeCode = 2;

    // 滚动到
    private int scrollTo;

    // 震动器
    private Vibrator vibrator;

    /**
     * Filled in onResume with the device name, cut down by StringAbbreviator to at most 15
     * characters.
     */
    private TextView navigationTitle;

    private ImageView topMenuIcon;

    private LinearLayout returnButton;

    /**
     * Assigned in onResume from DeviceManager.getCurrentDevice(). The refresh, mode, toggle and
     * signal paths all dereference it, so they depend on onResume having found a device first.
     */
    GalbemexDevice device;

    /** 容器 */
    ScrollView container;

    /**
     * Holds the list from signal 10007. It is also stored under the "7DAYTRPORT_" + did + date
     * key, which onResume checks before requesting the records again.
     */
    private ArrayList dayRecords;

    /**
     * Created on the first share and reused on later shares.
     */
    private ShareView shareDialog; // 分享浮动层

    /**
     * Built with this activity passed twice. It is told to redraw on every refresh while the
     * device status is 1.
     */
    private HealthleadTodayInfoAdapter gridAdapter;

    // GridView
    private MyGridView gridView;

    // 室内PM25，外环境PM2.5的可视化内容
    private View todayDevicePm25View, todayOutdoorPm25View;
    /**
     * chartDevicePm25 shows device.getValueText(3) as given, while chartOutdoorPm25 shows the
     * outdoor value after it is clamped to 0..500.
     */
    private TextView chartDevicePm25, chartOutdoorPm25;

    // 对比结果百分比的文字
    private TextView compareText;

    // 气味
    private TextView smellText;

    // 室外环境pm2.5数值
    private int outdoorPm25;
    /**
     * Starts at -1, so the first mode the device reports always counts as a change.
     * refreshSpeedModeButtons overwrites it with the device mode, and changeSpeedMode sends
     * nothing when the tapped mode already equals it.
     */
    int currentMode = -1;// 记录当前的模式
    /**
     * Set by changeSpeedMode before the command is sent. refreshDevice only lets the buttons
     * follow the device while this is -1 or matches the reported mode. clearPendingMode puts it
     * back to -1.
     */
    int pendingMode = -1;// 将要改变的模式

    // 风速模式按钮以及点击反馈的动画效果
    RelativeLayout speedModeLayout;
    // 自动，睡眠，手动三种模式
    ImageView autoModeButton, sleepModeButton, manualModeButton;

    // 滤芯
    RelativeLayout filterLayout;
    /**
     * The arrow icon that opens filterMenuPopup.
     */
    private ImageView filterMenuIcon;
    /**
     * Tapping the circle asks whether to reset the filter. refreshFilter sets its progress and
     * colour from the remaining percentage.
     */
    private CircleProgressViewFilter circleView;
    /**
     * progressValueUnit is hidden only in the used-up state, where progressValue shows a status
     * text in place of a number.
     */
    private TextView progressValue, progressValueUnit, filterNotice;// 滤芯
    private TextView filterNoticeContent;// 滤芯内容

    // 滤芯popupwindow
    PopupWindow filterMenuPopup;
    /**
     * Its rows come from array_menu_items_of_view_filter_activity and are handled by
     * HealthleadMenuClickListener.
     */
    private ListView filterMenuList;

    // 更多popupwindow
    PopupWindow deviceMenuPopup;
    /**
     * Its rows come from array_menu_items_of_device_detail and are handled by
     * MoreItemClickListener.
     */
    private ListView deviceMenuList;

    // 手动风速的开关
    View speedSeekbarCard;
    // 手动风速seekbar，自定义文字
    private SeekBar devSeekBar;

    /**
     * Draws the labels "1", "2" and "3" above the three seek bar stops at 0, 15 and 30.
     */
    private SeekBarTextLayout devSeekBarText;

    /**
     * Remaining filter percentage. refreshDevice sets it from device.getFilterLife(), and
     * refreshFilter sets it again from its argument.
     */
    private int filterLife;

    // 小图标视图
    private LinearLayout todayInfoLayout;

    // 童锁，自动开机，负离子设置
    private ImageView childLockToggle, autoOnToggle, anionToggle;

    // 自动化开关的相关信息
    private RelativeLayout autoSwitchLayout;
    /**
     * True when this did is in the "ai_switch" string set. The auto-on tap reads it and then flips
     * it.
     */
    private boolean autoSwitchOn;

    /**
     * Time of the last accepted mode tap, used for the 300 ms guard in changeSpeedMode. It is
     * updated before the network and device checks, so a tap that those checks stop still opens a
     * new guard window.
     */
    private long lastSpeedChangeTime;

    /**
     * Set by a sleep tap or by a reported mode of 2, and cleared by the other two mode taps or any
     * other reported mode. While it is true, a tap on the anion toggle returns at once.
     */
    private boolean sleepMode;

    /**
     * These three views show the reset progress prompt that showResetting turns on.
     */
    LinearLayout promptLayout;
    ProgressBar progressBar;
    TextView stateText;

    /**
     * There is one ripple per mode button, and changeSpeedMode starts the one that matches the
     * tapped mode.
     */
    private RippleBackground autoRipple, sleepRipple, manualRipple;

    /**
     * The ripple started most recently. It is stopped before a new one starts and again in
     * refreshSpeedModeButtons. refreshDevice reads its elapsed time to work out how long to hold
     * the button refresh.
     */
    RippleBackground currentRipple;

    /**
     * Read from the "pid" extra and 0 when it is missing. It is only used as the product argument
     * of the anion statistics call.
     */
    int productId;

    /**
     * Receives the two delayed messages below. changeSpeedMode removes both before it sends a new
     * mode, so an older timer cannot fire in the middle of a new command.
     */
    private Handler handler2 = new HealthleadHandler(this);

    /**
     * Posted 3000 ms after each mode command is sent.
     */
    private static final int MSG_LISTEN_AI_SWITCH = 1;

    /**
     * Posted by refreshDevice when the device reports a mode that differs from currentMode. The
     * delay lets a running ripple last at least 1000 ms.
     */
    private static final int MSG_FLASHSWITCH_COMPLETE = 2;

    // 打开更换滤芯的界面
    static void openColatoriumChange(ActivityDeviceDetail_Healthlead healthlead, int entranceType) {
        // Opens FilterChangeActivity for the current did with "ctype" fixed at 1 and the caller's
        // entrance type. It reads healthlead.device, so it must run after onResume has set that
        // field.
        Intent intent = new Intent(healthlead, FilterChangeActivity.class);
        intent.putExtra("did", healthlead.device.getDid());
        intent.putExtra("ctype", 1);
        intent.putExtra("entrance_type", entranceType);
        healthlead.startActivity(intent);
    }

    // 确认删除设备的对话框
    static void showDeleteDialog(ActivityDeviceDetail_Healthlead healthlead) {
        // ActionMap keys are the button labels and its values are their callbacks. The cancel
        // label maps to HealthleadModeCallback and the delete label to HealthleadActionCallback.
        // The same delete string also serves as the dialog title.
        ActionMap map = new ActionMap();
        map.put(healthlead.getString(R.string.btn_cancel), new HealthleadModeCallback(healthlead));
        map.put(healthlead.getString(R.string.dlg_title_promote_del_device),
                new HealthleadActionCallback(healthlead));
        new ConfirmDialog(healthlead, healthlead.getString(R.string.dlg_title_promote_del_device),
                healthlead.getString(R.string.dlg_msg_delete_user_device), map).dialog.show();
    }

    // 显示正在重置滤芯的提示
    static void showResetting(ActivityDeviceDetail_Healthlead healthlead) {
        // Makes the prompt area and its spinner visible and shows the resetting text. Nothing in
        // this method hides them again.
        healthlead.promptLayout.setVisibility(View.VISIBLE);
        healthlead.progressBar.setVisibility(View.VISIBLE);
        healthlead.stateText.setText(R.string.colatorium_reseting);
    }

    static int clearPendingMode(ActivityDeviceDetail_Healthlead healthlead) {
        // Always returns -1, which is the same value it has just stored in pendingMode.
        healthlead.pendingMode = -1;
        return -1;
    }

    // 根据设备当前的风速模式刷新三个模式按钮
    static void refreshSpeedModeButtons(ActivityDeviceDetail_Healthlead healthlead) {
        // The buttons follow the mode the device reports, not pendingMode, and currentMode is
        // synced to it. Mode 1 selects auto, 2 selects sleep and 3 selects manual. Only mode 3
        // shows the manual speed card, and modes 1 and 2 hide it.
        int mode = healthlead.device.getSpeedMode();
        healthlead.currentMode = mode;
        if (mode == 1) {
            healthlead.autoModeButton.setImageResource(R.drawable.card_auto_btn_sel);
            healthlead.sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            healthlead.manualModeButton.setImageResource(R.drawable.card_manual_btn_nor);
            healthlead.speedSeekbarCard.setVisibility(View.GONE);
        } else if (mode == 3) {
            healthlead.autoModeButton.setImageResource(R.drawable.card_auto_btn_nor);
            healthlead.sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            healthlead.manualModeButton.setImageResource(R.drawable.card_manual_btn_sel);
            healthlead.speedSeekbarCard.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            healthlead.autoModeButton.setImageResource(R.drawable.card_auto_btn_nor);
            healthlead.sleepModeButton.setImageResource(R.drawable.card_sleep_btn_selected_for_able);
            healthlead.manualModeButton.setImageResource(R.drawable.card_manual_btn_nor);
            healthlead.speedSeekbarCard.setVisibility(View.GONE);
        } else {
            // For any other mode all three buttons appear unselected, and the speed card keeps
            // whatever visibility it had before.
            healthlead.autoModeButton.setImageResource(R.drawable.card_auto_btn_nor);
            healthlead.sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            healthlead.manualModeButton.setImageResource(R.drawable.card_manual_btn_nor);
        }
        // The tap-feedback ripple stops here, once the buttons show the device's real mode.
        if (healthlead.currentRipple != null) {
            healthlead.currentRipple.stopRipple();
        }
    }

    static int getDensityDpi(ActivityDeviceDetail_Healthlead healthlead) {
        // Returns the screen density in dpi, read from the default display of the window manager.
        DisplayMetrics metrics = new DisplayMetrics();
        healthlead.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_device_detail_healthlead);

        // A missing "pid" extra leaves productId at 0.
        productId = getIntent().getIntExtra("pid", 0);
        // Loads the product info before any view is set up.
        DeviceProductInfoHolder.getInstance().productInfo.load();

        findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        // 初始化顶部的Bar
        View navView = findViewById(R.id.navigationBarTop);
        // Paints the top bar in a fixed RGB blue (96, 168, 255).
        navView.setBackgroundColor(Color.rgb(96, 168, 255));
        navigationTitle = ViewUtils.findView(this, R.id.textViewNavigationTitle);
        returnButton = ViewUtils.findView(this, R.id.FrameLayoutReturn);
        returnButton.setOnClickListener(this);
        topMenuIcon = ViewUtils.findView(this, R.id.top_menu);
        topMenuIcon.setOnClickListener(this);

        // 小图标视图
        todayInfoLayout = ViewUtils.findView(this, R.id.lyt_today_info);
        todayInfoLayout.setOnClickListener(this);

        shareIcon = ViewUtils.findView(this, R.id.card_share_ic);
        shareIcon.setOnClickListener(this);

        // 室内PM25，外环境PM2.5的可视化内容
        todayDevicePm25View = ViewUtils.findView(this, R.id.today_device_pm25_view);
        todayOutdoorPm25View = ViewUtils.findView(this, R.id.today_outdoor_pm25_view);
        chartDevicePm25 = ViewUtils.findView(this, R.id.chart_device_PM25);
        chartOutdoorPm25 = ViewUtils.findView(this, R.id.chart_outdoor_PM25);

        // 对比结果百分比的文字
        compareText = ViewUtils.findView(this, R.id.compare_text);

        // GridView展示响应的图标和其中的文字
        gridView = ViewUtils.findView(this, R.id.gridview);
        smellText = ViewUtils.findView(this, R.id.smell_text);
        // Stops the grid from taking focus.
        gridView.setFocusable(false);
        gridAdapter = new HealthleadTodayInfoAdapter(this, this);
        gridView.setAdapter(gridAdapter);

        // 风速模式按钮以及点击反馈的动画效果
        speedModeLayout = ViewUtils.findView(this, R.id.speed_mode_layout);
        autoModeButton = ViewUtils.findView(this, R.id.card_speed_mode_auto);
        autoModeButton.setOnClickListener(this);
        sleepModeButton = ViewUtils.findView(this, R.id.card_speed_mode_sleep);
        sleepModeButton.setOnClickListener(this);
        manualModeButton = ViewUtils.findView(this, R.id.card_speed_mode_manual);
        manualModeButton.setOnClickListener(this);

        // 手动风速的开关
        speedSeekbarCard = ViewUtils.findView(this, R.id.card_speed_seekbar);
        devSeekBar = ViewUtils.findView(this, R.id.dev_seekbar);
        devSeekBar.setOnSeekBarChangeListener(this);
        devSeekBarText = ViewUtils.findView(this, R.id.dev_seekbar_text);
        // Three labels for the three fan speeds. Together with the maximum of 30 set below, the
        // seek bar uses stops at 0, 15 and 30, and both onStopTrackingTouch and refreshDevice snap
        // to those stops.
        String[] speeds = new String[3];
        speeds[0] = "1";
        speeds[1] = "2";
        speeds[2] = "3";
        devSeekBarText.setLabels(speeds);
        devSeekBar.setMax(30);

        // 滤芯
        filterLayout = ViewUtils.findView(this, R.id.filter_layout);
        filterMenuIcon = ViewUtils.findView(this, R.id.card_filter_menu_ic);
        filterMenuIcon.setOnClickListener(this);
        circleView = ViewUtils.findView(this, R.id.circle_view);
        circleView.setOnClickListener(this);
        progressValue = ViewUtils.findView(this, R.id.progress_value);
        progressValueUnit = ViewUtils.findView(this, R.id.progress_value_unit);
        filterNotice = ViewUtils.findView(this, R.id.filter_notic);
        filterNoticeContent = ViewUtils.findView(this, R.id.filter_notic_content);

        // 童锁，自动开机和自动化开关
        childLockToggle = ViewUtils.findView(this, R.id.child_lock_toggle_image);
        childLockToggle.setOnClickListener(this);
        autoOnToggle = ViewUtils.findView(this, R.id.auto_on_toggle_image);
        autoOnToggle.setOnClickListener(this);
        autoSwitchLayout = ViewUtils.findView(this, R.id.auto_swicth_lyt);
        autoSwitchLayout.setOnClickListener(this);
        anionToggle = ViewUtils.findView(this, R.id.anion_on_toggle_image);
        anionToggle.setOnClickListener(this);

        // 控制通信过程中的提示
        promptLayout = ViewUtils.findView(this, R.id.prompt_layout);
        progressBar = ViewUtils.findView(this, R.id.progress);
        stateText = ViewUtils.findView(this, R.id.txt_state);

        // 风速动画效果显示区域
        autoRipple = ViewUtils.findView(this, R.id.ripple_auto);
        sleepRipple = ViewUtils.findView(this, R.id.ripple_sleep);
        manualRipple = ViewUtils.findView(this, R.id.ripple_manual);

        // 初始化滤芯的popupwindow
        View contentView = View.inflate(this, R.layout.menu_popup, null);
        // Gives the popup a background and makes it focusable and touchable outside its bounds, so
        // that a touch outside it dismisses it as PopupWindow does.
        filterMenuPopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        filterMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        filterMenuPopup.setOutsideTouchable(true);
        filterMenuPopup.setFocusable(true);
        filterMenuPopup.setTouchable(true);
        filterMenuList = (ListView) contentView.findViewById(R.id.lvMenu);
        ArrayAdapter<String> filterMenuAdapter = new ArrayAdapter<String>(this,
                R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(
                        R.array.array_menu_items_of_view_filter_activity));
        filterMenuList.setDivider(null);
        filterMenuList.setAdapter(filterMenuAdapter);
        filterMenuList.setOnItemClickListener(new HealthleadMenuClickListener(this));

        // 初始化更多的popupwindow
        View deviceMenuView = View.inflate(this, R.layout.menu_popup, null);
        // Built the same way as the filter popup from the same menu_popup layout. Only the item
        // array and the click listener differ.
        deviceMenuPopup = new PopupWindow(deviceMenuView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        deviceMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        deviceMenuPopup.setOutsideTouchable(true);
        deviceMenuPopup.setFocusable(true);
        deviceMenuPopup.setTouchable(true);
        deviceMenuList = (ListView) deviceMenuView.findViewById(R.id.lvMenu);
        ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(this, R.layout.menu_item,
                R.id.txtMenuItem,
                getResources().getStringArray(R.array.array_menu_items_of_device_detail));
        deviceMenuList.setDivider(null);
        deviceMenuList.setAdapter(menuAdapter);
        deviceMenuList.setOnItemClickListener(new MoreItemClickListener(this));

        container = (ScrollView) findViewById(R.id.container);

        // The "scroll_to" extra is read only on a fresh start. After the activity is recreated,
        // scrollTo keeps its default of 0 and the page does not scroll.
        if (savedInstanceState == null) {
            scrollTo = getIntent().getIntExtra("scroll_to", 0);
        }

        // Used for the short 20 ms vibration on each accepted mode tap.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance picks up the new scroll target here, and the onResume that follows
        // uses it.
        scrollTo = intent.getIntExtra("scroll_to", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The device is read again on every resume, so a change of current device elsewhere shows
        // up when the user returns to this page.
        device = (GalbemexDevice) DeviceManager.getCurrentDevice();
        // Without a current device the page closes, returns early and skips the refresh and the
        // record request.
        if (device == null) {
            ToastHelper.INSTANCE.makeText(this, "设备信息被重置，请重新打开应用。", Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        } else if (device == null) {
            ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_init_err),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Fills in the title, the outdoor PM2.5 and the two switch images from the current
            // device and the local settings.
            navigationTitle.setText(StringAbbreviator.abbreviate(device.info.name, 15));

            // 获取室外空气的PM2.5
            String cityCode = CityCodeManager.instance.getLocationCode();
            if (TextUtils.isEmpty(cityCode)) {
                List<String> codes = CityCodeManager.instance.getCityCodes();
                if (codes.size() > 0)
                    cityCode = codes.get(0);
                else
                    cityCode = null;
            }

            int pm;
            // Any exception while looking up or parsing the weather's pm25 leaves the outdoor
            // value at 0. With an outdoor value of 0, refreshDevice shows a 0% comparison.
            try {
                pm = Integer.valueOf(WeatherManager.instance.getWeather(cityCode).pm25);
            } catch (Exception e) {
                pm = 0;
                e.printStackTrace();
            }

            outdoorPm25 = pm;

            // 童锁,和自动开关机
            setSwitchImage(childLockToggle, device.isChildLockOn());
            // "ai_switch" holds the dids that have auto power-on enabled. The same lookup sets
            // both the image and autoSwitchOn.
            Set<String> autoOnSet = SettingsStore.getInstance().getStringSet("ai_switch");
            setSwitchImage(autoOnToggle, autoOnSet.contains(device.getDid()));
            autoSwitchOn = autoOnSet.contains(device.getDid());
        }

        refreshDevice();

        // The cache key joins "7DAYTRPORT_", the did and today's date formatted as yyyy-MM-dd. The
        // record request is sent only while that key holds nothing, and signal 10007 fills it.
        ArrayList records = (ArrayList) AirPurifierApp.get2("7DAYTRPORT_" + device.getDid()
                + DateFormatUtil.format(new Date(), "yyyy-MM-dd"));
        if (records == null) {
            AirPurifierService.runTask(new WeatherLogRequest(this,
                    UserSettingsHolder.DEFAULT.getUserId(), device.getDid(),
                    UserSettingsHolder.DEFAULT.getSessionToken()));
        }

        if (scrollTo > 0) {
            // The target is copied into a final local and the field is reset to 0 below. The
            // scroll therefore happens at most once per intent, 100 ms after resume, while later
            // resumes do not scroll.
            final int finalScrollPosition = scrollTo;
            ScrollToSectionTask scrollTask = new ScrollToSectionTask(
                    ActivityDeviceDetail_Healthlead.this, finalScrollPosition);
            container.postDelayed(scrollTask, 100L);
        }
        scrollTo = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the blue image when on is true and the gray image otherwise.
     */
    private static void setSwitchImage(ImageView image, boolean on) {
        if (on)
            image.setImageResource(R.drawable.card_switch_blue);
        else
            image.setImageResource(R.drawable.card_switch_gray);
    }

    @Override
    public final void onSignal(Signal signal) {
        super.onSignal(signal);
        switch (signal.code) {
            case 3: {
                // Redraws only when the status update names the same did as the device on this
                // page.
                String did = signal.message.getString("did");
                if (!TextUtils.isEmpty(did)) {
                    if (did.equals(device.getDid())) {
                        Logger2.info(getClass(),
                                "------------ refreshDeviceStatus ----------------");
                        refreshDevice();
                    }
                }
            }
                break;
            case 10007: {
                // Stores the received list under today's key, so the next onResume on the same day
                // skips the request.
                dayRecords = signal.message.getParcelableArrayList("list");
                AirPurifierApp.put(
                        "7DAYTRPORT_" + device.getDid()
                                + DateFormatUtil.format(new Date(), "yyyy-MM-dd"), dayRecords);
            }
                break;
            case 10015: {
                int ret = signal.message.getInt("ret");
            }
                break;
            case 10008: {
                // When ret is 0, this device's did is removed from "ai_switch", its device config
                // and its boot state are dropped, and the set is written back. Any other ret only
                // shows the delete error toast.
                int ret = signal.message.getInt("ret");
                if (ret == 0) {
                    Set<String> autoOnSet = SettingsStore.getInstance().getStringSet("ai_switch");
                    autoOnSet.remove(device.getDid());
                    SettingsStore.getInstance().removeDeviceConfig(device.getDid()); // 同时删除本地配置
                    SettingsStore.getInstance().putStringSet("ai_switch", autoOnSet);
                    SettingsStore.getInstance().removeBootState(device.getDid()); // 同时删除本地配置

                    // A device in local mode gets bound state 1 and owner type 2 and is saved
                    // before it is removed from the manager.
                    if (device.isLocalMode()) {
                        device.setBoundState(1);
                        device.setOwnerType(2);
                        device.save();
                    }

                    // 删除本地的设备纪录
                    DeviceManager.getInstance();
                    DeviceManager.removeDevice(device);
                    // The page closes first, and then the device list is told that it changed.
                    finish();
                    DeviceManager.getInstance().notifyDeviceListChanged();
                } else
                    ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_delete_err),
                            Toast.LENGTH_LONG).show();
            }
                break;
            case 10017: {
                // Ignored unless the did matches this device. A ret of 0 in the response JSON
                // means success and nothing is shown.
                String did = signal.message.getString("did");
                if (TextUtils.isEmpty(did) || !did.equals(device.getDid()))
                    break;

                String reslut = signal.message.getString("response");
                try {
                    JSONObject json = new JSONObject(reslut);
                    int ret = json.getInt("ret");
                    if (ret == 0)
                        break;
                    String resultMsg = "";
                    // An error code of 2 marks the device as needing authorization and opens the
                    // add-device page. Any other code shows the "error" text as a toast. Malformed
                    // JSON is only logged.
                    JSONObject msgObj = json.getJSONObject("msg");
                    resultMsg = msgObj.getString("error");
                    int errCode = msgObj.getInt("code");
                    if (errCode == 2) {
                        DeviceManager.setUnauthDevice(device);
                        device.setAuthRequired(true);
                        openAddDevice();

                    } else {
                        ToastHelper.INSTANCE.makeText(this, resultMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Logs each click with the view id before dispatching it.
        Logger2.debug(getClass(), view.getId() + "  -- clicked!");
        switch (view.getId()) {
            // 点击滤芯圆圈，询问是否重置滤芯
            case R.id.circle_view: {
                // Without a connection only the network error is shown. Otherwise a confirm dialog
                // opens, with the cancel label bound to HealthleadNoOpListener and the reset label
                // bound to HealthleadRefreshListener.
                if (!NetWorkHelper.getInstance().ensureConnected()) {
                    showNetworkError();
                } else {
                    // 确认重置滤芯的对话框区域
                    final ActionMap map = new ActionMap();
                    map.put(getString(R.string.card_filter_menu_rest_cancel),
                            new HealthleadNoOpListener(this));
                    map.put(getString(R.string.card_filter_menu_rest),
                            new HealthleadRefreshListener(this));

                    ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.reset_filter),
                            getString(R.string.reset_filter_content), map);
                    dialog.dialog.show();
                }
            }
                // This statistic is reported on both paths, whether or not the dialog opened.
                StatsReporter.reportUiClick(73);
                break;

            // 分享按钮
            case R.id.card_share_ic:
                shareMessage(view);
                break;

            // 滤芯按钮下面的小箭头，点击后出现滤芯的popupwindow
            case R.id.card_filter_menu_ic:
                // Shifts the menu 64 dp to the left. The vertical offset takes half the icon
                // height and passes it through dip2px as a negative number.
                filterMenuPopup.showAsDropDown(view, -DensityUtil.dip2px(this, 64.0f),
                        DensityUtil.dip2px(this, -(view.getHeight() / 2)));
                StatsReporter.reportUiClick(70);
                break;

            // 童锁开关
            case R.id.child_lock_toggle_image: {
                // Returns before any feedback when the device is offline. The switch then flips to
                // the opposite of the current lock state at once, through flashSwitch.
                if (!NetWorkHelper.getInstance().ensureConnected()) {
                    showNetworkError();
                    return;
                }
                flashSwitch(childLockToggle, device.isChildLockOn());
                boolean isOpenLock = device.isChildLockOn();
                // Stops at one of three points: local but not yet connected shows a wait toast,
                // local, connected and not authorized opens the add-device page, and every other
                // case sends the inverted child lock state.
                if (device.isLocalMode() && !device.isConnected()) {
                    ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_waiting),
                            Toast.LENGTH_LONG).show();
                } else if (device.isLocalMode() && device.isConnected() && !device.isAuthorized()) {
                    DeviceManager.setUnauthDevice(device);
                    openAddDevice();
                } else {
                    device.setChildLock(isOpenLock ? false : true);
                }
            }
                break;

            // 自动开机，点击后只是更改android本地的状态
            case R.id.auto_on_toggle_image: {
                if (!NetWorkHelper.getInstance().ensureConnected()) {
                    showNetworkError();
                    return;
                }

                // Changes only local settings and sends no command to the device. The switch image
                // shows the new state and is locked for 500 ms.
                flashSwitch(autoOnToggle, autoSwitchOn);
                final boolean autoBoot = autoSwitchOn;
                Set<String> autoOnSet = SettingsStore.getInstance().getStringSet("ai_switch");

                // 本地更新开关配置
                if (!autoBoot) {
                    autoOnSet.add(device.getDid());
                    // 记忆开机
                    if (device.supportsMemoryBoot()) {
                        SettingsStore.getInstance().saveBootState(device.getDid(),
                                device.info.powerState);
                    }
                } else {
                    autoOnSet.remove(device.getDid());
                    SettingsStore.getInstance().removeBootState(device.getDid());
                }
                // Flips the flag only after the old value has been captured in autoBoot. The
                // statistics below then send 30 when the switch turns off and 31 when it turns on.
                autoSwitchOn = !autoBoot;

                // 统计相关
                StatsReporter.reportAppControl(device.isLocalMode() ? 1 : 0,
                        autoBoot ? 30 : 31, device.getDid(), device.getProductId());

                // Writes the changed set back and stores the device name under its did.
                SettingsStore.getInstance().putStringSet("ai_switch", autoOnSet);
                SettingsStore.getInstance().putDeviceName(device.getDid(), device.info.name);
            }
                break;

            // 自动化设置开关，打开自动化开关的界面
            case R.id.auto_swicth_lyt: {
                // Opens the automation settings page without any extras, but only when the network
                // is available.
                if (!NetWorkHelper.getInstance().ensureConnected()) {
                    showNetworkError();
                    return;
                }
                Intent intent = new Intent(ActivityDeviceDetail_Healthlead.this,
                        ActivitySetDeviceAutoSwitch.class);
                startActivity(intent);
            }
                break;

            // 点击风速模式中的自动键
            case R.id.card_speed_mode_auto:
                // sleepMode is updated even when the 300 ms guard in changeSpeedMode then drops
                // the tap.
                sleepMode = false;
                changeSpeedMode(1);
                break;

            // 点击风速模式中的睡眠键
            case R.id.card_speed_mode_sleep:
                sleepMode = true;
                changeSpeedMode(2);
                // Runs after changeSpeedMode whether or not the mode command was sent, so in every
                // case it tries to turn the anion feature off.
                applySleepMode();
                break;
            // 点击风速模式中的手动键
            case R.id.card_speed_mode_manual:
                sleepMode = false;
                changeSpeedMode(3);
                break;

            // 负离子开关
            case R.id.anion_on_toggle_image: {
                // In sleep mode the tap does nothing, and there is no feedback and no statistic.
                if (sleepMode)
                    return;

                // Feature 13 holds a Byte where 1 means on and 0 means off. The image flips to the
                // opposite state before the command is even attempted.
                boolean isOpenAnion = (Byte) device.getFeature(13) == 1;
                flashSwitch(anionToggle, isOpenAnion);

                // Uses the same three-way gate as the child lock. Only the last branch toggles
                // feature 13 between 0 and 1.
                if (device.isLocalMode() && !device.isConnected()) {
                    ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_waiting),
                            Toast.LENGTH_LONG).show();
                } else if (device.isLocalMode() && device.isConnected() && !device.isAuthorized()) {
                    DeviceManager.setUnauthDevice(device);
                    openAddDevice();
                } else {
                    if ((Byte) device.getFeature(13) == 0) {
                        device.setFeature(13, Byte.valueOf((byte) 1));
                    } else {
                        device.setFeature(13, Byte.valueOf((byte) 0));
                    }
                }

                // Reported on every path, with 89 when the anion was on before the tap and 88 when
                // it was off.
                StatsReporter.reportAppControl(0, isOpenAnion ? 89 : 88, device.getDid(),
                        productId);
            }
                break;

            // 返回按钮
            case R.id.lyt_today_info:
                // Opens the 7-day air quality report for this did.
                startActivity(new Intent(this, Activity7DaysAirQualityReport.class).putExtra("did", device.getDid()));
                break;
            case R.id.FrameLayoutReturn:
                super.onBackPressed();
                break;

            // 弹出更多的popupwindow
            case R.id.top_menu:
                // Places the menu 64 dp to the left of the icon and 40 dp above it.
                deviceMenuPopup.showAsDropDown(view, -DensityUtil.dip2px(this, 64.0f),
                        -DensityUtil.dip2px(this, 40.0f));
                StatsReporter.reportUiClick(60);
                break;
        }
    }

    // 睡眠模式下关闭负离子
    private void applySleepMode() {
        // Uses the same gate as the other device commands. Feature 13 is set to 0 only when the
        // device can take the command, and the other cases show a toast or open the add-device
        // page.
        if (device.isLocalMode() && !device.isConnected()) {
            ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_waiting),
                    Toast.LENGTH_LONG).show();
        } else if (device.isLocalMode() && device.isConnected() && !device.isAuthorized()) {
            DeviceManager.setUnauthDevice(device);
            openAddDevice();
        } else {
            device.setFeature(13, Byte.valueOf((byte) 0));
        }
    }

    /**
     * The caller passes the current state, and the image shows the opposite: true gives gray and
     * false gives blue. The view stops taking clicks, and HealthleadClickableResetTask is
     * scheduled on a new Timer after 500 ms.
     */
    private void flashSwitch(ImageView image, boolean shouldOff) {

        if (!shouldOff) {
            image.setImageResource(R.drawable.card_switch_blue);
        } else {
            image.setImageResource(R.drawable.card_switch_gray);
        }
        image.setClickable(false);
        Timer timer = new Timer();
        timer.schedule(new HealthleadClickableResetTask(this, image), 500L);
    }

    // 改变风速模式
    private void changeSpeedMode(int mode) {
        // Taps closer than 300 ms to the last accepted one are dropped. With an accepted tap at t,
        // a tap at t+250 is ignored while one at t+350 goes through.
        if (System.currentTimeMillis() - lastSpeedChangeTime < 300L) {
            Logger2.debug(getClass(), "change speed mode too fast");
            return;
        }
        // Every tap that gets past the time guard vibrates and restarts the window, even if the
        // checks below then refuse it.
        vibrator.cancel();
        vibrator.vibrate(20L);
        lastSpeedChangeTime = System.currentTimeMillis();
        if (!NetWorkHelper.getInstance().ensureConnected()) {
            showNetworkError();
        } else if (device.isLocalMode() && !device.isConnected()) {
            ToastHelper.INSTANCE.makeText(this, getString(R.string.dev_detail_waiting),
                    Toast.LENGTH_LONG).show();
        } else if (device.isLocalMode() && device.isConnected() && !device.isAuthorized()) {
            openAddDevice();
        } else {

            // Stops the old ripple and cancels both delayed messages before a new command starts.
            if (currentRipple != null)
                currentRipple.stopRipple();
            handler2.removeMessages(MSG_LISTEN_AI_SWITCH);
            handler2.removeMessages(MSG_FLASHSWITCH_COMPLETE);
            // Tapping the mode that is already shown sends nothing and leaves pendingMode and the
            // ripple untouched.
            if (currentMode != mode) {
                pendingMode = mode;
                if (currentRipple != null)
                    currentRipple.stopRipple();
                switch (mode) {
                    case 1:
                        autoRipple.startRipple();
                        currentRipple = autoRipple;
                        break;
                    case 3:
                        manualRipple.startRipple();
                        currentRipple = manualRipple;
                        break;
                    case 2:
                        sleepRipple.startRipple();
                        currentRipple = sleepRipple;
                        break;
                    // An unknown mode logs an error and returns before setSpeedMode, so nothing is
                    // sent.
                    default:
                        Logger2.error(getClass(), "错误的风速模式！");
                        return;
                }
                // Sends the mode and then posts the 3000 ms message for this command.
                device.setSpeedMode(mode);
                Message msg = handler2.obtainMessage(MSG_LISTEN_AI_SWITCH);
                handler2.sendMessageDelayed(msg, 3000L);
            }
        }
    }

    // 分享按钮动作事件
    public void shareMessage(View view) {
        // Only the DISCONNECTED state blocks sharing. In every other state a screenshot of the
        // whole scroll container is shared through the reused ShareView.
        if (NetWorkHelper.getInstance().networkState == NetworkStatus.DISCONNECTED) {
            ToastHelper.INSTANCE.makeText(this, R.string.no_network_connected)
                    .show();
        } else {
            device.getPm25();
            if (shareDialog == null)
                shareDialog = new ShareView(this);
            shareDialog.shareScreenshot(container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void openAddDevice() {
        // Opens the add-device page with both the "AddDeviceUnAuth" and "setPasswd" flags set to
        // true.
        Intent intent = new Intent(this, ActivityAddDevice.class);
        intent.putExtra("AddDeviceUnAuth", true);
        intent.putExtra("setPasswd", true);
        startActivity(intent);
    }

    /**
     * The share icon in the card. Tapping it calls shareMessage.
     */
    private ImageView shareIcon;

    /**
     * Redraws the page from the device's status. Status 0 shows only the filter card, status 1
     * shows every card with fresh values, and any other status hides all three sections. onResume
     * calls it, and so does signal 3 when the did matches.
     */
    void refreshDevice() {
        filterLife = device.getFilterLife();

        switch (device.getStatus()) {
            case 0:
                todayInfoLayout.setVisibility(View.GONE);
                speedModeLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.VISIBLE);

                refreshFilter(filterLife);
                break;

            case 1: {
                todayInfoLayout.setVisibility(View.VISIBLE);
                speedModeLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);

                // 气味，0:没有;1:低;2:中;3:高
                switch (device.getSmell()) {
                    case 0:
                        smellText.setText(R.string.dev_detail_smell_none);
                        smellText.setTextColor(getResources().getColor(R.color.color_blue));
                        break;
                    case 1:
                        smellText.setText(R.string.dev_detail_smell_letter);
                        smellText.setTextColor(getResources().getColor(R.color.color_red));
                        break;
                    case 2:
                        smellText.setText(R.string.dev_detail_smell_more);
                        smellText.setTextColor(getResources().getColor(R.color.color_red));
                        break;
                    case 3:
                        smellText.setText(R.string.dev_detail_smell_most);
                        smellText.setTextColor(getResources().getColor(R.color.color_red));
                        break;
                    default:
                        // Any smell value outside 0..3 shows the detecting text in blue.
                        smellText.setText(getString(R.string.detecting));
                        smellText.setTextColor(getResources().getColor(R.color.color_blue));
                }
                gridView.setExpanded(true);

                // 室内PM25，外环境PM2.5的可视化内容
                chartDevicePm25.setText(device.getValueText(3));
                // Both values are clamped to 0..500 before they size the bars and feed the
                // comparison.
                int pm25 = device.getPm25();
                if (pm25 > 500)
                    pm25 = 500;
                if (pm25 < 0)
                    pm25 = 0;
                int outdoorPM = outdoorPm25 > 500 ? 500 : outdoorPm25;
                if (outdoorPM < 0)
                    outdoorPM = 0;
                chartOutdoorPm25.setText(String.valueOf(outdoorPM));

                // The bar scale is baseLineHeight dp per 500. With both values at or below 200, an
                // indoor 100 gives 30 dp. With an outdoor 300 and an indoor 100 the scale drops to
                // 80, giving 48 dp and 16 dp.
                int baseLineHeight = 150;// 为了防止两组pm2.5都高的情况，height设小一些
                if (outdoorPM > 200 || pm25 > 200)
                    baseLineHeight = 80;

                todayDevicePm25View.getLayoutParams().height = DensityUtil.dip2px(
                        this, pm25 * (baseLineHeight / 500f));
                todayOutdoorPm25View.getLayoutParams().height = DensityUtil.dip2px(
                        this, baseLineHeight / 500f * outdoorPM);
                // The heights are changed directly on the existing layout params, and then both
                // views are invalidated.
                todayDevicePm25View.invalidate();
                todayOutdoorPm25View.invalidate();

                // 对比结果百分比的文字
                int compareResult = 0;
                if (outdoorPM != 0)
                    compareResult = (int) ((outdoorPM - pm25) / (outdoorPM * 1.0f) * 100);
                if (compareResult < 0) // 室内比室外更脏时显示0
                    compareResult = 0;
                compareText.setText(String.format(getString(R.string.msg_compare_result),
                        compareResult + "%"));

                gridAdapter.notifyDataSetChanged();

                // 风速模式
                int mode = device.getSpeedMode();
                // The buttons are only scheduled to refresh when the reported mode differs from
                // the one shown and no other command is waiting. If manual (3) is pending while
                // the device reports sleep (2), nothing is scheduled.
                if (currentMode != mode
                        && (pendingMode == -1 || device.getSpeedMode() == pendingMode)) {
                    handler2.removeMessages(MSG_FLASHSWITCH_COMPLETE);
                    long delay = 0;
                    // A ripple still running after 400 ms gives a delay of 600, so its total runs
                    // to 1000 ms. A ripple that has stopped, has not started or has run 1000 ms or
                    // longer gives no delay.
                    if (currentRipple != null) {
                        long time = currentRipple.getRippleExcedTime();
                        if (currentRipple.running && time < 1000 && time > 0)
                            delay = 1000 - time;
                    }
                    handler2.sendEmptyMessageDelayed(MSG_FLASHSWITCH_COMPLETE, delay);
                }
                // When the device reports mode 2 while sleep is not yet applied, the anion feature
                // is switched off, and sleepMode also blocks the anion toggle in onClick.
                if (mode == 2 && !sleepMode) {
                    sleepMode = true;
                    applySleepMode();
                } else if (mode != 2) {
                    sleepMode = false;
                }

                // 风速seekbar （自定义文字内容）
                if (device.getFanSpeed() == 1)
                    devSeekBar.setProgress(0);
                else if (device.getFanSpeed() == 2)
                    devSeekBar.setProgress(15);
                else if (device.getFanSpeed() == 3)
                    devSeekBar.setProgress(30);

                // 负离子开关
                flashSwitch(anionToggle, (Byte) device.getFeature(13) == 0);

                // 滤芯
                refreshFilter(filterLife);
            }
                break;
            default:
                todayInfoLayout.setVisibility(View.GONE);
                speedModeLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                break;
        }
    }

    // 滤芯剩余大于9%、1~9%以及0%时，分别显示不同的状态、描述和颜色
    private void refreshFilter(int lefePercent) {
        // Loads the device specification before the filter card is drawn.
        GalbemexDevice.loadSpecification();
        circleView.setProgress(lefePercent);
        filterLife = lefePercent;
        // The percentage text is written first. In the used-up branch it is replaced by the dead
        // status text.
        progressValue.setText(String.valueOf(lefePercent));
        // 10 or more counts as normal, 1..9 as almost used up, and 0 or less as used up.
        if (lefePercent > 9) {
            progressValueUnit.setVisibility(View.VISIBLE);
            filterNotice.setText(String.format(getString(R.string.msg_filter_time),
                    Integer.toString(device.getFilterUsedHours())));
            // The remaining days are (2000 - used hours) / 24 in integer division. For example,
            // 500 used hours gives 1500 / 24 = 62.
            filterNoticeContent.setText(String.format(getString(R.string.filter_total_content),
                    ((2000 - device.getFilterUsedHours()) / 24)));

            circleView.setCircleColor(getResources().getColor(R.color.card_filter_normal));
            progressValue.setTextColor(getResources().getColor(R.color.card_filter_normal));
            filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_normal));
        } else if (lefePercent > 0) {
            // Shows the unit again in case an earlier used-up state hid it.
            progressValueUnit.setVisibility(View.VISIBLE);
            filterNotice.setText(getString(R.string.filter_almost_dead));
            filterNoticeContent.setText(getString(R.string.filter_almost_dead_content));

            filterNotice.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
            filterNoticeContent.setTextColor(getResources()
                    .getColor(R.color.card_filter_almost_dead));
            circleView.setCircleColor(getResources().getColor(R.color.card_filter_almost_dead));
            progressValue.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
        } else {
            filterNotice.setText(getResources().getString(R.string.filter_dead));
            filterNoticeContent.setText(getResources().getString(R.string.filter_dead_content));

            filterNotice.setTextColor(getResources().getColor(R.color.card_filter_dead));
            filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_dead));
            circleView.setCircleColor(getResources().getColor(R.color.card_filter_dead));
            progressValue.setTextColor(getResources().getColor(R.color.card_filter_dead));
            progressValue.setText(getString(R.string.filter_dead_status));
            progressValueUnit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!NetWorkHelper.getInstance().ensureConnected()) {
            showNetworkError();
            return;
        }

        int finalProgress = seekBar.getProgress();
        // Snaps to the nearest stop: progress below 7 gives speed 1 at 0, 7..20 gives speed 2 at
        // 15, and 21 or more gives speed 3 at 30. A release at 12 sends speed 2 and moves the
        // thumb to 15.
        if (finalProgress < 7) {
            device.setFanSpeed(1);
            devSeekBar.setProgress(0);
        } else if (finalProgress < 21) {
            device.setFanSpeed(2);
            devSeekBar.setProgress(15);
        } else {
            device.setFanSpeed(3);
            devSeekBar.setProgress(30);
        }
    }

    // 重置滤芯，3秒后刷新界面
    static void confirmResetFilter(ActivityDeviceDetail_Healthlead healthlead) {
        // Takes the device from DeviceManager itself, not from the activity field, and passes it
        // through the same three-way gate.
        GalbemexDevice device = (GalbemexDevice) DeviceManager.getCurrentDevice();
        if (device.isLocalMode() && !device.isConnected()) {
            ToastHelper.INSTANCE.makeText(healthlead,
                    healthlead.getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
        } else if (device.isLocalMode() && device.isConnected() && !device.isAuthorized()) {
            // Repeats the steps of openAddDevice, since this static method cannot call the private
            // instance method.
            DeviceManager.setUnauthDevice(device);
            Intent intent = new Intent(healthlead, ActivityAddDevice.class);
            intent.putExtra("AddDeviceUnAuth", true);
            intent.putExtra("setPasswd", true);
            healthlead.startActivity(intent);
        } else {
            ColatoriumState state = ColatoriumState.NORMAL;
            // After the reset command, HealthleadChangeSuccessRunnable is posted 3000 ms later on
            // a Handler bound to the calling thread's looper.
            device.resetFilter();
            new Handler().postDelayed(new HealthleadChangeSuccessRunnable(healthlead), 3000L);
        }
    }

}
