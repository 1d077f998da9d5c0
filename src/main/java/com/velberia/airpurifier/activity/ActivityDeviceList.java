/*
 * Runs the main device list screen: a paged flow whose first page is a weather card, then one page
 * per saved device, then a footer view of online devices. Device scans, network changes, weather
 * and city updates, and framework signals all arrive as callbacks. These rebuild the device
 * adapter, persist the scanned list through DeviceManager and refresh the footer and weather
 * cards. The refreshing flag ties scan start, item clicks and the static onScanFinished together,
 * and listReady makes the first successful scan after onCreate report device statistics once.
 * Listeners registered in onCreate are removed in onDestroy, and scanning and fan animations are
 * stopped in onStop.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.universal.R;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceListener;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.DeviceSettings;
import com.galbemex.device.core.DeviceSettingsRegistry;
import com.galbemex.device.core.DeviceStateListener;
import com.galbemex.device.core.ScanObservable;
import com.galbemex.device.core.SettingsStore;
import com.cm.collections.ActionMap;
import com.cm.base.log.CmLogger;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.DeviceListAdapter;
import com.velberia.airpurifier.citylist.AlertListener;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.velberia.airpurifier.citylist.MiuiGuideAction;
import com.velberia.airpurifier.citylist.RankInfo;
import com.velberia.airpurifier.citylist.RankInfoManager;
import com.velberia.airpurifier.citylist.SpecialSettingsGuideAction;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.citylist.WeatherInfo;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.velberia.airpurifier.citylist.WeatherObserver;
import com.velberia.airpurifier.prefs.AppInfoConfig;
import com.velberia.airpurifier.util.DeviceModelUtil;
import com.velberia.airpurifier.util.TaobaoLauncher;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.HeaderFooterAdapter;
import com.velberia.airpurifier.view.MotorCardView;
import com.velberia.airpurifier.view.adddevice.AddDeviceView;
import com.velberia.airpurifier.view.custom.DeviceCardController;
import com.velberia.airpurifier.view.viewflow.CircleFlowIndicator;
import com.velberia.airpurifier.view.viewflow.FixedViewInfo;
import com.velberia.airpurifier.view.viewflow.OnPageChangedListener;
import com.velberia.airpurifier.view.viewflow.ViewFlow;
import com.velberia.airpurifier.weather.WeatherAdapter;
import com.velberia.airpurifier.weather.WeatherFlowView;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.widget.ToastHelper;
import com.galbemex.util.DisplayUtil;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.signal.Signal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表页
 */
public class ActivityDeviceList extends AirpurifierBaseActivity implements  OnClickListener, 
                                 OnScrollListener, OnItemClickListener, AlertListener, WeatherObserver, OnPageChangedListener, NetworkListener{

    /**
     * Cleared in onResume and set again in onPause, so it is true whenever the activity is not in
     * the foreground, including before the first onResume.
     */
    public boolean paused = true;
    // 列表Adapter
    DeviceListAdapter deviceAdapter;
    // 刷新起始时间
    long refreshStartTime;
    // 刷新结束时间
    long refreshEndTime;
    /**
     * Despite the name this holds the footer view built by buildDeviceFlowView. refreshDeviceView
     * pushes the current online devices into it, and it stays null until onCreate builds it.
     */
    private AddDeviceView deviceCardAdapter;
    // 天气预报Adapter
    private WeatherAdapter weatherAdapter;
    /**
     * Volatile because it is written from lifecycle callbacks, signal handling and the static
     * onScanFinished as well as read by onItemClick.
     */
    private volatile boolean refreshing = false;
    /**
     * Time of the last back press that only showed the exit toast; onKeyDown measures the next
     * press against it.
     */
    private long lastBackPressTime = 0;
    // 首次扫描结果是否已上报统计
    boolean listReady = true;
    /**
     * Code of the city whose weather feeds the device cards. It is set to the first entry of the
     * city list in onCreate, on signal 10022 and in onAlertsLoaded, and is compared in
     * onWeatherUpdated.
     */
    public String cityCode;
    // 标题栏
    private ViewGroup titleBar;
    private TextView titleText;
    private ImageButton menuButton;
    private ImageButton sleepButton;
    private View locationView;
    /**
     * Paged view holding the weather header, the device pages and the online-devices footer; its
     * page callbacks come back to onPageChanged and onPageScrollStarted.
     */
    private ViewFlow deviceFlow;
    /**
     * Created at the start of onCreate with DeviceListHandlerCallback. It is passed to the device
     * scan and runs the delayed version-bundle and tip-hiding runnables.
     */
    private Handler handler;
    /**
     * Tip above the device flow. showSleepRankTip and onActivityResult fill and show it, and the
     * start of a page scroll hides it.
     */
    TextView sleepTipView;
    /**
     * Rebuilt on every onPageChanged with the menu for the current page; showMenuPopup uses
     * whichever instance was built last.
     */
    PopupWindow menuPopup;
    private ListView menuList;
    private LayoutInflater layoutInflater;
    
    /**
     * Installed as DeviceManager's stateListener in onCreate. The device listener below is
     * attached to each scanned device before that device connects.
     */
    private DeviceStateListener deviceStateListener = new DeviceStatusListener();
    DeviceListener deviceListener = new DefaultDeviceListener();

    /**
     * A new intent delivered to the running screen only goes through the delayed version handling;
     * the command extras handled in onCreate are not looked at here.
     */
    @Override 
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        scheduleAppVersionHandling(intent.getBundleExtra("app_version"));
    }

    /**
     * Dispatches on the INTENT_TYPE_COMMAND extra before building any views. Command 2 opens the
     * shop page and reports a filter-change stat. Command 3 selects the device named by INTENT_DID
     * and opens the change screen with entrance type 3. Any other value, including 0 when the
     * extra is absent, schedules the app_version bundle. The title bar, device flow with footer
     * and weather header, listener registrations, settings guide dialog and ranking screen then
     * follow in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	CmLogger.warn("ActivityDeviceList", "onCreate");
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Must be created before scheduleAppVersionHandling runs below, because that method
        // schedules nothing while handler is null.
        handler = new Handler(new DeviceListHandlerCallback(this));
        int command = intent.getIntExtra("INTENT_TYPE_COMMAND", 0);
        switch (command) {
	        case 2:
	            TaobaoLauncher.openMfreshShop(this);
	            StatsReporter.reportChangeFilter(6, 0, 1, (int) (System.currentTimeMillis() / 1000), "", "0", 0);
	            break;
	        case 3:
	        	String did = intent.getStringExtra("INTENT_DID");
	        	Device device = DeviceManager.getDevice(did);
	        	// When no device has that id, only an error is logged and the screen stays on the
	        	// list.
	        	if (device != null) {
                    DeviceManager.setSelectedDevice(device);
                    Intent intent1 = new Intent(this, ColatoriumChangeActivity.class);
                    intent1.putExtra("entrance_type", 3);
                    startActivity(intent1);
                } else {
                    CmLogger.errorFormatted("ActivityDeviceList", "ActivityDeviceList device == null DID: %s", did);
                }
	        	
	            break;
	        default:
	            Bundle versionBundle = intent.getBundleExtra("app_version");
	            scheduleAppVersionHandling(versionBundle);
        }
        
        // Marks the first scan as not yet reported, so the first successful onScanFinished after
        // this point sends the device statistics and sets the flag back to true.
        listReady = false;
        setContentView(R.layout.layout_air_device_main);
        sleepTipView = (TextView) ViewUtils.findView(this, R.id.tv_pop_sleep);
        sleepTipView.setOnClickListener(this);
        // 初始化标题栏
        titleBar = (ViewGroup) findViewById(R.id.rlt_title);
        titleText = (TextView) findViewById(R.id.tv_my_device);
        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        sleepButton = (ImageButton) findViewById(R.id.btn_sleep);
        // Hidden until onPageChanged lands on a device page.
        sleepButton.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
        sleepButton.setOnClickListener(this);
        locationView = ViewUtils.findView(this, R.id.lyt_location);
        locationView.setOnClickListener(this);
        
        // 初始化设备列表
        deviceFlow = (ViewFlow) ViewUtils.findView(this, R.id.vf_devices);
        CircleFlowIndicator flowIndicator = (CircleFlowIndicator) ViewUtils.findView(this, R.id.cfi_devices);
        deviceFlow.setFlowIndicator(flowIndicator);
        // 把在线设备视图追加到设备流，已有Adapter时用HeaderFooterAdapter包装
        ViewFlow flow = deviceFlow;
        View flowView = buildDeviceFlowView();
        FixedViewInfo viewInfo = new FixedViewInfo(flow);
        viewInfo.view = flowView;
        viewInfo.data = null;
        viewInfo.isSelectable = true;
        // The footer is registered before setAdapter below, so when the flow has no adapter yet
        // only the footer list is filled here; the wrap and the observer call run only if an
        // adapter already exists.
        flow.footerViewInfos.add(viewInfo);
        if (flow.adapter != null) {
            if (!(flow.adapter instanceof HeaderFooterAdapter)) {
                // Wrapping is skipped when the adapter already is a HeaderFooterAdapter, so
                // repeated footers do not nest wrappers.
                flow.adapter = new HeaderFooterAdapter(flow.headerViewInfos, flow.footerViewInfos, flow.adapter);
            }
            if (flow.dataSetObserver != null) {
                flow.dataSetObserver.onChanged();
            }
        }
        // Seeded with the saved devices so pages appear before any scan; scans later replace the
        // list through updateDevices.
        deviceAdapter = new DeviceListAdapter(this, DeviceManager.getSavedDevices());
        deviceFlow.setOnPageChangedListenr(this);
        deviceFlow.setAdapter(deviceAdapter);
        
        // 监听天气刷新信号
        weatherAdapter = new WeatherAdapter(this, CityCodeManager.instance.getCityCodes());
        WeatherFlowView weatherFlowView = new WeatherFlowView(this);
        weatherFlowView.setWeatherAdapter(weatherAdapter);
        // 天气卡片作为设备流的第一页
        FixedViewInfo weatherInfo = new FixedViewInfo(deviceFlow);
        weatherInfo.view = weatherFlowView;
        weatherInfo.isSelectable = true;
        // The weather card becomes header index 0, which is why onItemClick and onPageChanged
        // subtract the header count before looking up a device.
        deviceFlow.headerViewInfos.add(weatherInfo);
        // Tells the flow its content changed so the new header page is shown.
        deviceFlow.dataSetObserver.onChanged();
        List<String> updatedCities = CityCodeManager.instance.getCityCodes();
        // With no saved cities, cityCode stays null and the location label and weather cards are
        // left untouched until a city update arrives.
        if (updatedCities.size() > 0) {
        	cityCode = updatedCities.get(0);
            showCityLocation();
            refreshWeatherCards(true);
        }
        
        DeviceManager.getInstance().stateListener = deviceStateListener;
        // The network, weather and city listeners registered here are removed again in onDestroy.
        NetWorkHelper.getInstance().addListener(this);
        WeatherManager.instance.addListener(weatherAdapter);
        WeatherManager.instance.addListener(this);
        CityCodeManager.instance.addListener(this);
        int sdkInt = Build.VERSION.SDK_INT;
     // 特殊的系统适配
        List<String> specialPackageNames = DeviceListAdapter.getSpecialPackageNames(DeviceManager.getScanDevices());
        // The guide dialog needs all four conditions: some scanned device maps to special package
        // names, the show_special_system_settings flag is still false, the title bar exists to
        // anchor the guide, and the device-model check passes.
        if(specialPackageNames != null && ! specialPackageNames.isEmpty() ){
            boolean shown = AppInfoConfig.getInstance(ActivityDeviceList.this).prefs.getBoolean("show_special_system_settings", false);
            if(!shown && titleBar != null && DeviceModelUtil.isMiui()){              
                 final String msg = getString(R.string.start_miui_auto_run_permission);
                 ActionMap waitResultListenerMap = new ActionMap();
                 // The cancel button runs SpecialSettingsGuideAction and the other button runs a
                 // guide action given the title bar.
                 waitResultListenerMap.put("取消", new SpecialSettingsGuideAction(ActivityDeviceList.this));
                 waitResultListenerMap.put("一键解决", new MiuiGuideAction(ActivityDeviceList.this,titleBar));
                 ConfirmDialog confirm = new ConfirmDialog(ActivityDeviceList.this, "当前无法及时更新室外PM2.5", msg, waitResultListenerMap);
                 confirm.build();
                 confirm.dialog.show();
                 StatsReporter.reportAutoStart(1);
             }
        }
        // The sleep_guide_pop flag defaults to true and is cleared only after the ranking screen
        // is actually started. Later launches therefore keep checking until valid rank info for
        // the first device exists.
        boolean isActivityShowedFirst = SettingsStore.getInstance().getBoolean(sleepGuidePopKey, true);
        if (isActivityShowedFirst) {
        	RankInfoManager rankInfoManager = RankInfoManager.getInstance();
            RankInfo rankInfo = rankInfoManager.getRankInfo(rankInfoManager.firstDeviceId);
            if (rankInfo != null && rankInfo.rankInfo != null && !RankInfoManager.isOutdated(rankInfo.showTime)) {
                Intent rankIntent = new Intent(this, ActivityRanking.class);
                rankIntent.putExtra("INTENT_RANK_INFO", rankInfo.rankInfo);
                // Started with request code 901 so that onActivityResult shows the sleep tip when
                // the ranking screen returns.
                startActivityForResult(rankIntent, resultRequestCode);
                SettingsStore.getInstance().putBoolean(sleepGuidePopKey, false);
            }
        }
    }
    
    /**
     * Posts the bundle handling 2000 ms later through the handler; a null bundle or a null handler
     * schedules nothing.
     */
    private void scheduleAppVersionHandling(final Bundle bundle) {
        if (bundle != null && handler != null) {
            handler.postDelayed(new DeviceListBundleRunnable(this, bundle), 2000);
        }
    }

    /**
     * Builds the popup for non-device pages and for devices without a dedicated menu, using the
     * last-page menu item array. Each call replaces menuPopup and menuList. Outside-touchable with
     * a background drawable lets a tap outside the popup dismiss it.
     */
    private void initMenuPopup(){
    	layoutInflater = (LayoutInflater)this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        
        //Inflate the view from a predefined XML layout
        View view = layoutInflater.inflate(R.layout.menu_popup, null);
        
        menuPopup= new PopupWindow(
                view, 
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT
        );
        menuPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mune_bg));
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setTouchable(true);
        menuList = (ListView) view.findViewById(R.id.lvMenu);
        ArrayAdapter menuAdapter = new ArrayAdapter(this, R.layout.menu_item, R.id.txtMenuItem,
                getResources().getStringArray(R.array.array_menu_items_last_page));
        menuList.setDivider(null);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new DeviceListSyncOrAboutListener(this));
    }
    
    /**
     * Shows the name AirPurifierApp resolves for cityCode in the location block; called each time
     * cityCode changes.
     */
    private void showCityLocation() {
        TextView t = (TextView) ViewUtils.findView(locationView, R.id.tv_city_location);
        t.setText(AirPurifierApp.getInstance().resolveCityName(cityCode));
    }
    
    /**
     * With useCache true, WeatherManager's stored entry is read through getWeather; with false,
     * loadWeather is called. The result is applied only when both pm25 and cityName are non-empty,
     * so a partial record leaves the cards as they were. The pm25 value goes into the adapter's
     * searchKeyword and the city name into its selectedDid, then every added card refreshes with
     * them.
     */
    private void refreshWeatherCards(boolean useCache) {
    	WeatherInfo resultInfo = null;
    	if (useCache) {
    		resultInfo = WeatherManager.instance.getWeather(cityCode);
    	} else {
    		resultInfo = WeatherManager.instance.loadWeather(cityCode);
    	}
        if (resultInfo != null && !(TextUtils.isEmpty(resultInfo.pm25) || TextUtils.isEmpty(resultInfo.cityName))) {
            DeviceListAdapter adapter = deviceAdapter;
            String pm25 = resultInfo.pm25;
            String cityName = resultInfo.cityName;
            adapter.searchKeyword = pm25;
            adapter.selectedDid = cityName;
            for (DeviceCardController card : adapter.addedViews) {
                card.refresh(adapter.searchKeyword, false, cityName);
            }
        }
    }

    /**
     * 获取设备流
     */
    private View buildDeviceFlowView() {
        // Keeps devices that report online and not offline; refreshDeviceView applies the same
        // filter when it updates this footer later.
        List<Device> onLineDevices = new ArrayList<Device>();
        for (Device device : DeviceManager.getKnownDevices()) {
            if (device.isOnline() && !device.isOffline()) {
                onLineDevices.add(device);
            }
        }
        deviceCardAdapter = new AddDeviceView(this, onLineDevices);
        return deviceCardAdapter;
    }
    
    /**
     * Setting each motor view to its own current state restarts the fan animation that onStop
     * cancelled; cards without a motor view are skipped.
     */
    @Override
    public void onStart() {
    	super.onStart();
    	// 界面显示出来之后，出现风扇旋转的动画
    	DeviceListAdapter adapter = deviceAdapter;
    	if (adapter.addedViews != null) {
    	    for (DeviceCardController card : adapter.addedViews) {
    	        if (card.motorCardView != null) {
    	            MotorCardView motorCardView = card.motorCardView;
    	            motorCardView.setState(motorCardView.state);
    	        }
    	    }
    	}
    }
    
    @Override
    public void onResume() {
    	CmLogger.warn("ActivityDeviceList", "onResume");
        super.onResume();
        paused = false;
    }
    
    @Override
    public void onPause() {
    	CmLogger.warn("ActivityDeviceList", "onPause");
        super.onPause();
        paused = true;
    }

    /**
     * Stops a running scan task and detaches the manager's scan observer. It then cancels the
     * rotation and deceleration animators on every card where they are running.
     */
    @Override
    public void onStop() {
    	CmLogger.warn("ActivityDeviceList", "onStop");
        super.onStop();
        Logger2.info(getClass(), "Stop Scan");
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager != null) {
            if (deviceManager.scanner.task != null) {
                deviceManager.scanner.task.stop();
            }
            ScanObservable.getInstance().deleteObserver(deviceManager.scanObserver);
        }
        refreshing = false;
        // 停止风扇动画
        DeviceListAdapter adapter = deviceAdapter;
        if (adapter.addedViews != null) {
            for (DeviceCardController card : adapter.addedViews) {
                if (card.motorCardView != null) {
                    MotorCardView motorCardView = card.motorCardView;
                    if (motorCardView.rotationAnimator != null && motorCardView.rotationAnimator.isRunning()) {
                        motorCardView.rotationAnimator.cancel();
                    }
                    if (motorCardView.decelerateSet != null && motorCardView.decelerateSet.isRunning()) {
                        motorCardView.decelerateSet.cancel();
                    }
                }
            }
        }
    }
    
    /**
     * Removes the weather adapter and this activity from WeatherManager's listener list while
     * synchronized on the manager. It then drops the city and network listeners and disconnects
     * and clears the device adapter before the superclass teardown.
     */
    @Override
    public void onDestroy() {
    	CmLogger.warn("ActivityDeviceList", "onDestroy");
        WeatherManager weatherManager = WeatherManager.instance;
        WeatherAdapter adapter = weatherAdapter;
        if (adapter != null) {
            synchronized (weatherManager) {
                weatherManager.listeners.remove(adapter);
            }
        }
        synchronized (weatherManager) {
            weatherManager.listeners.remove(this);
        }
        CityCodeManager.instance.removeListener(this);
        NetWorkHelper.getInstance().removeListener(this);
        clearDeviceAdapter();
        super.onDestroy();
    }
    
    /**
     * Disconnects every device in the adapter before clearing it, which is why onConnected copies
     * the list first. Does nothing if the adapter was never created.
     */
    private void clearDeviceAdapter() {
        if (deviceAdapter != null) {
            List<Device> list = deviceAdapter.devices;
            for (Device d : list) {
                d.disconnect();
            }
            deviceAdapter.clear();
        }
    }
    
    /**
     * Reports UI click 50, then drops the current menu popup below the anchor, shifted 64 dp left
     * and 40 dp up.
     */
    private void showMenuPopup(View view) {
    	StatsReporter.reportUiClick(50);
		menuPopup.showAsDropDown(view,-DisplayUtil.dpToPx(64.0F) , -DisplayUtil.dpToPx(40.0F));
	}
    
    /**
     * Both the sleep button and the tip view open the ranking screen, but only when DeviceManager
     * has a selected device; otherwise the tap does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_menu:
        	showMenuPopup(view);
            break;
        case R.id.btn_sleep:
        case R.id.tv_pop_sleep:
            Device dev = DeviceManager.getSelectedDevice();
            if (dev != null) {
                startActivity(new Intent(this, ActivityRanking.class));
                StatsReporter.reportUiClick(56);
            }
            break;
        }
    }
    
    /**
     * 刷新设备列表
     */
    private void refreshDeviceList() {
        // ensureConnected gates the scan. On success the start time is recorded for the duration
        // stat that onScanFinished sends, and a scan is started with the handler. Without a
        // network a toast is shown and refreshing is cleared, so a later disconnect can start a
        // new refresh.
        if (NetWorkHelper.getInstance().ensureConnected()) {
            List<Device> onLineDevices = new ArrayList<Device>();
            for (Device device : DeviceManager.getKnownDevices()) {
                if (device.isOnline() && !device.isOffline()) {
                    onLineDevices.add(device);
                }
            }
            // 刷新起始时间
            refreshStartTime = System.currentTimeMillis();

            DeviceManager.scanDevices(handler).startScan();
        } else {
            ToastHelper.INSTANCE.makeText(getApplicationContext(), R.string.no_network_connected).show();
            refreshing = false;
        }
    }

    /**
     * Ignored while a refresh is running. Positions are mapped through the header and footer
     * counts. With one weather header, one footer and three devices the count is 5: positions 1 to
     * 3 give devices 0 to 2, while 0 and 4 leave device null and nothing happens. The device is
     * selected before the selectable check, so even a non-selectable tap changes the selection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!refreshing) {
            ListAdapter wrappedAdapter = (ListAdapter) parent.getAdapter();
            Device device = null;
            if (wrappedAdapter instanceof HeaderFooterAdapter) {
                HeaderFooterAdapter wrapper = (HeaderFooterAdapter) wrappedAdapter;
                if (position < wrapper.getCount() - wrapper.footerViewInfos.size()
                        && position >= wrapper.headerViewInfos.size()) {
                    device = (Device) wrapper.getWrappedAdapter().getItem(position - wrapper.headerViewInfos.size());
                }
            } else {
                device = (Device) wrappedAdapter.getItem(position);
            }
            if (device != null) {
                DeviceManager.setSelectedDevice(device);
                // Selectable local devices get the re-add dialog. Remote devices open the detail
                // screen for their product id when their type is 0 or 1, each with its own click
                // stat; any other type does nothing.
                if (DeviceManager.isDeviceSelectable(device)) {
                    if (device.isLocal()) {
                        showDeleteDeviceDialog();
                        StatsReporter.reportUiClick(22);
                    } else {
                        if (device.getType() == 0) {
                            openDeviceDetail(device.getProductId());
                            StatsReporter.reportUiClick(21);
                        } else if (device.getType() == 1) {
                            StatsReporter.reportUiClick(20);
                            openDeviceDetail(device.getProductId());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 添加对话框
     */
    public final void showDeleteDeviceDialog() {
        // Builds the dialog with buttons in order cancel, delete, add. The delete entry is written
        // into ActionMap's parallel arrays by hand: hashes holds one hash per entry, and array
        // holds the key and value at 2i and 2i+1.
        ActionMap waitResultListenerMap = new ActionMap();
        waitResultListenerMap.put(getString(R.string.dialog_button_cancel), new DeviceListEmptyListener(this));
        String deleteText = getString(R.string.dialog_button_delete);
        DeviceListAddDeviceListener deleteAction = new DeviceListAddDeviceListener(this);
        // 按哈希顺序直接追加到末尾，顺序不对时退回 put
        int count = waitResultListenerMap.size;
        int hash;
        if (deleteText == null) {
            hash = 0;
        } else {
            hash = deleteText.hashCode();
        }
        if (count >= waitResultListenerMap.hashes.length) {
            throw new IllegalStateException("Array is full");
        }
        // Example: with cancel already at index 0, count is 1. If the delete label's hash is not
        // below hashes[0], the entry lands at hashes[1], array[2] and array[3]. A smaller hash
        // logs a warning with a stack trace and uses put instead. A null label hashes to 0, and a
        // full hashes array throws.
        if (count > 0 && waitResultListenerMap.hashes[count - 1] > hash) {
            RuntimeException e = new RuntimeException("here");
            e.fillInStackTrace();
            Log.w("ArrayMap", "New hash " + hash + " is before end of array hash " + waitResultListenerMap.hashes[count - 1]
                    + " at index " + count + " key " + deleteText, e);
            waitResultListenerMap.put(deleteText, deleteAction);
        } else {
            waitResultListenerMap.size = count + 1;
            waitResultListenerMap.hashes[count] = hash;
            int index = count << 1;
            waitResultListenerMap.array[index] = deleteText;
            waitResultListenerMap.array[index + 1] = deleteAction;
        }
        waitResultListenerMap.put(getString(R.string.dialog_button_add), new DeviceListStartAddListener(this));
        String title = getString(R.string.re_add_devices);
        String msg = getString(R.string.re_add_devices_content);
        new ConfirmDialog(this, title, msg, waitResultListenerMap, (byte) 0).dialog.show();        
    }
    
    /**
     * 设备列表（添加/删除）有变化
     */
    final void onDeviceListChanged() {
        // Each scanned device gets the shared device listener, and every non-local one is
        // connected before the adapter and saved list are replaced. The cast requires every scan
        // result to be the concrete device class. A refresh scan is then started.
        List<Device> scanList = DeviceManager.getScanDevices();
        for (Device device : scanList) {
            ((GalbemexDevice) device).setListener(deviceListener);
            if(!device.isLocal()){
            	device.connect();
            }
        }
        deviceAdapter.updateDevices(scanList);
        DeviceManager.saveDevices(scanList);
        refreshDeviceList();
    }

    /**
     * Updates only the online-devices footer, taking devices from DeviceManager's scan list rather
     * than from the adapter. Before onCreate builds the footer it does nothing.
     */
    final void refreshDeviceView() {
        List<Device> onLineDevices = new ArrayList<Device>();
        for (Device device : DeviceManager.getScanDevices()) {
            if (device.isOnline() && !device.isOffline()) {
                onLineDevices.add(device);
            }
        }
        if (deviceCardAdapter != null) {
            deviceCardAdapter.updateDevices(onLineDevices);
        }
    }
    

    /**
     * Each recognised product id opens its own detail activity, with the id passed as the pid
     * extra. Two of the ids share one activity, and an unknown id opens nothing.
     */
    public final void openDeviceDetail(int productId) {
        if (productId == 1000000001) {
            Intent intent = new Intent(this, ActivityDeviceDetail_3M.class);
            intent.putExtra("pid", productId);
            startActivity(intent);
        } else if (productId == 1000000003) {
            Intent intent = new Intent(this, ActivityDeviceDetail_Healthlead.class);
            intent.putExtra("pid", productId);
            startActivity(intent);
        } else if (productId == 2000000001 || productId == 2000000002) {
            Intent intent = new Intent(this, ActivityDeviceDetail_Mfresh.class);
            intent.putExtra("pid", productId);
            startActivity(intent);
        } else if (productId == 2000001000) {
            Intent intent = new Intent(this, ActivityDeviceDetail_TCL.class);
            intent.putExtra("pid", productId);
            startActivity(intent);
        }
        
    }
    

    /**
     * Codes handled here: 4 and 1 rebuild or rescan the list, 3 refreshes the footer, 1002 ends a
     * timed-out scan, and 10012 caches weather json. Codes 10018 and 10022 react to location and
     * city changes, 10015 refreshes rank info, and 10008 completes a device deletion. Other codes
     * only reach the superclass call.
     */
    @Override
    public final void onSignal(Signal s) {
        super.onSignal(s);
        boolean success;
        Device device;
        switch (s.code) {
        case 4: // 订阅设备有变化
            onDeviceListChanged();
            break;

        case 3:
            refreshDeviceView();
            break;

        case 10012: // WEATHER_IS_READY
            final String weather_info = s.message.getString("weather_info");
            final String cityCode2 = s.message.getString("cityCode");
            Logger2.info(getClass(), "dev gotoForecastActivity " + cityCode2 + " cityCode2"
                    + SettingsStore.getInstance().getString("location_cc", "--"));
            // The weather json is kept only when the signal's city equals the stored location_cc.
            // When no location is stored, the default "--" makes the comparison fail for any real
            // city code.
            if (cityCode2.equals(SettingsStore.getInstance().getString("location_cc", "--"))) {
                SettingsStore.getInstance().putString("weather_info_json", weather_info);
            }
            break;
        case 1:
            // 注册返回
            refreshDeviceList();
            break;
        case 1002: // 扫描设备超时
            dismissProgress();
            refreshing = false;
            break;
        case 10018:
            String string = SettingsStore.getInstance().getString("location_cc", null);
            String oldCityCode = s.message.getString("oldcitycode");
            // The adapter is notified only when the signal carries no old city code and a location
            // city code is now stored.
            boolean locationPermissionChecked = TextUtils.isEmpty(oldCityCode);
            boolean hasCityCodeFromLocation = !TextUtils.isEmpty(string);
            if (weatherAdapter != null && locationPermissionChecked && hasCityCodeFromLocation) {
            	weatherAdapter.notifyDataSetChanged();
            }
            break;
        case 10022:
        	// Same city selection as in onCreate; the weather adapter then gets the full list so
        	// its pages match the new cities.
        	List<String> updatedCities = CityCodeManager.instance.getCityCodes();
            if (updatedCities.size() > 0) {
            	cityCode = updatedCities.get(0);
                showCityLocation();
                refreshWeatherCards(true);
            }
            if (weatherAdapter != null) {
                weatherAdapter.setCities(CityCodeManager.instance.getCityCodes());
            }
            break;
        case 10015:
            // Requests fresh rank info for the account stored under accountPassport, passing an
            // empty string when none is stored.
            RankInfoManager.getInstance().updateRankInfo(SettingsStore.getInstance().getString("accountPassport", ""), null, true);
            break;
        case 10008:
            // ret 0 means the delete succeeded. The selected device's id is removed from the
            // ai_switch set and the set is written back, and the device's own settings entries are
            // removed and cleared. An online device is set to type 1 and status 2 and
            // disconnected, then the device is removed from DeviceManager before
            // onDeviceListChanged rebuilds the list. This path needs a selected device.
            success = s.message.getInt("ret") == 0;
            if (success) {
                device = DeviceManager.getSelectedDevice();
                Set<String> deviceChecks = SettingsStore.getInstance().getStringSet("ai_switch");
                deviceChecks.remove(device.getDeviceId());
                SettingsStore.getInstance().remove(device.getDeviceId());
                SettingsStore.getInstance().putStringSet("ai_switch", deviceChecks);
                SettingsStore.getInstance().clearKey(device.getDeviceId());
                if (device.isOnline()) {
                    device.setType(1);
                    device.setStatus(2);
                    device.disconnect();
                }
                DeviceManager.getInstance().removeDevice(device);
                onDeviceListChanged();
            } else {
                ToastHelper.INSTANCE.makeText(this, "删除失败！", Toast.LENGTH_LONG).show();
            }
            break;
        }
    }
    
    /**
     * Back exits only on a second press within 2000 ms. A press at t shows the exit toast and
     * records t. A press at t+1500 finishes, starts the home screen and calls exitApp. A press at
     * t+2500 just shows the toast again and records the new time. The menu key opens the popup
     * anchored on the menu button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
	        long currentTime = System.currentTimeMillis();
	        if (currentTime - lastBackPressTime > 2000) {
	            ToastHelper.INSTANCE.makeText(getApplicationContext(), getString(R.string.toast_exit_app), Toast.LENGTH_SHORT).show();                
	            lastBackPressTime = currentTime;
	        } else {
	            finish();
	            Intent intent = new Intent("android.intent.action.MAIN", null);
	            intent.addCategory("android.intent.category.HOME");
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            startActivity(intent);
	            ((BaseApplication) getApplication()).exitApp();              
	        }
	        return true;
	    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	showMenuPopup(menuButton);
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

    @Override
    public final void onDisconnected() {
        // The toast appears on every disconnect, even while a refresh is already running.
        ToastHelper.INSTANCE.makeText(getApplicationContext(), getString(R.string.toast_wifi_no), Toast.LENGTH_SHORT).show();
        // The refreshing flag guards against overlapping refreshes. It is set true here and reset
        // when the scan finishes, times out, is stopped, or cannot start. Meanwhile later
        // disconnects only log, and item clicks are ignored.
        if (!refreshing) {
            refreshing = true;
            refreshDeviceList();
        } else {
            Logger2.verbose(getClass(), "Refreshing... , Please wait.");
        }
    }

    @Override
    public final void onConnected() {
        // The list is copied before clearDeviceAdapter empties the adapter. Every device in it has
        // just been disconnected there, so all of them are kept and saved, offline until the next
        // scan finds them again.
        List<Device> offLineDevices = deviceAdapter != null ? new ArrayList<Device>(deviceAdapter.devices) : null;
        clearDeviceAdapter();
        if (deviceAdapter != null) {
            // 回到重连之前
            DeviceManager.saveDevices(offLineDevices);
            deviceAdapter.updateDevices(offLineDevices);
        }
    }

    /**
     * Event 4 shows a wait toast and starts a refresh; other events are ignored. Unlike
     * onDisconnected, this path does not set refreshing before the refresh.
     */
    @Override
    public final void onNetworkEvent(int event) {
        switch (event) {
        case 4:
            ToastHelper.INSTANCE.makeText(getApplicationContext(), getString(R.string.toast_wifi_wait), Toast.LENGTH_SHORT).show();
            refreshDeviceList();
            break;
        default:
            break;
        }
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    

    /**
     * Any page drag hides a visible sleep tip; INVISIBLE keeps its layout space.
     */
    @Override
    public final void onPageScrollStarted() {
        if (sleepTipView.getVisibility() == View.VISIBLE) {
            sleepTipView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Maps the page the same way as onItemClick. On a device page the device is selected, the
     * sleep button is shown and the rank tip is tried. One product id gets a device menu built
     * from array_menu_items with DeviceListMenuClickListener. Other devices and the header and
     * footer pages get initMenuPopup. Non-device pages hide the sleep button.
     */
    @Override
    public final void onPageChanged(int position) {
        Device device;
        ListAdapter wrappedAdapter = (ListAdapter) deviceFlow.getAdapter();
        if (wrappedAdapter instanceof HeaderFooterAdapter) {
            HeaderFooterAdapter wrapper = (HeaderFooterAdapter) wrappedAdapter;
            if (position >= wrapper.headerViewInfos.size() && position < wrapper.getCount() - wrapper.footerViewInfos.size()) {                  
                device = (Device) wrapper.getWrappedAdapter().getItem(position - wrapper.headerViewInfos.size());
            } else {
                device = null;
            }
        } else {
            device = (Device) wrappedAdapter.getItem(position);
        }
        if (device != null) {
            DeviceManager.setSelectedDevice(device);
            sleepButton.setVisibility(View.VISIBLE);
            showSleepRankTip(device);
            if ( device.getProductId() == 1000000001 ) {
            	 layoutInflater = (LayoutInflater)this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
                 
                 //Inflate the view from a predefined XML layout
                 View menuView = layoutInflater.inflate(R.layout.menu_popup, null);
                 
                 menuPopup= new PopupWindow(
                         menuView, 
                         LayoutParams.WRAP_CONTENT, 
                         LayoutParams.WRAP_CONTENT
                 );
                 menuPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mune_bg));
                 menuPopup.setOutsideTouchable(true);
                 menuPopup.setFocusable(true);
                 menuPopup.setTouchable(true);
                 menuList = (ListView) menuView.findViewById(R.id.lvMenu);
                 ArrayAdapter deviceMenuAdapter = new ArrayAdapter(this, R.layout.menu_item, R.id.txtMenuItem,
                         getResources().getStringArray(R.array.array_menu_items));
                 menuList.setDivider(null);
                 menuList.setAdapter(deviceMenuAdapter);
                 menuList.setOnItemClickListener(new DeviceListMenuClickListener(this));
            }else {
            	initMenuPopup();
			}
        } else {
            sleepButton.setVisibility(View.INVISIBLE);
            initMenuPopup();
        }
    }

    /**
     * Fades the title bar in while the weather header scrolls away. With a 100 px title and a 600
     * px header, the fade starts after 500 px. An offset of 300 keeps alpha 0, and 550 gives alpha
     * 0.5, which yields argb(127, 61, 139, 255).
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() > 0) {
            if (view.getChildAt(0) instanceof WeatherFlowView) {
                int colorBase = 0;
                int baseRed = 0;
                int baseGreen = 0;
                int baseBlue = 0;
                int currentRed = 61;
                int currentGreen = 139;
                int currentBlue = 255;
                float alpha = 1.0F;
                int titleHeight = titleBar.getHeight();
                int offset = Math.abs(view.getChildAt(0).getTop());
                int weatherViewHeight = Math.abs(view.getChildAt(0).getHeight()) - titleHeight;
                if (offset >= 0 && offset < weatherViewHeight) {
                    alpha = 0.0F;
                } else if (offset >= weatherViewHeight) {
                    alpha = 1.0F * (offset - weatherViewHeight) / titleHeight;
                }
                colorBase = Color.argb((int) (alpha * 255.0F + colorBase), currentRed + baseRed, currentGreen + baseGreen,
                        currentBlue + baseBlue);
                titleBar.setBackgroundColor(colorBase);
            }
        }
        // Once the first visible item is past the weather header, the bar is forced fully opaque
        // and the title text is shown, overriding the faded colour set above. At item 0 the title
        // text is hidden.
        if (firstVisibleItem != 0) {
            int alpha = 255;
            int red = 61;
            int green = 139;
            int blue = 255;
            titleBar.setBackgroundColor(Color.argb(alpha, red, green, blue));
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    /**
     * Only an update for the current city refreshes the cards, and it calls loadWeather instead of
     * reading the stored entry.
     */
    @Override
    public final void onWeatherUpdated(String newCityCode, WeatherInfo newWeatherInfo) {
    	if (newCityCode.equals(cityCode)) {
    		refreshWeatherCards(false);
    	}
    }

    @Override
    public final void onWeatherError(String cityCode) {
        
    }

    /**
     * Replaces the weather adapter's cities with the loaded list. If the list is non-empty, its
     * first entry becomes the current city and stored weather is applied.
     */
    @Override
    public final void onAlertsLoaded(List cityCodeList) {
        weatherAdapter.setCities(cityCodeList);
        if(cityCodeList != null && cityCodeList.size() > 0 ){
        	cityCode = (String) cityCodeList .get(0);
        	showCityLocation();
        	refreshWeatherCards(true);
        }
    }
    /**
     * Per-device preference key holding the time the rank tip was last shown; showSleepRankTip
     * allows at most one tip per calendar day per device.
     */
    private static final String KEY_FILTER_ALERT_DIALOG = "filter_alert_dialog";
    /**
     * Settings flag, true by default, that onCreate clears once it has started the ranking screen.
     */
    private static final String sleepGuidePopKey = "sleep_guide_pop";
    /**
     * Request code for that ranking screen; onActivityResult compares against the literal 901, so
     * the two must stay equal.
     */
    private static final int resultRequestCode = 901;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tip view is shown; DeviceListHideViewRunnable hides it 3000 ms later.
        if (901 == requestCode) {
            sleepTipView.setText(R.string.pop_sleep_tip);
            sleepTipView.setVisibility(View.VISIBLE);
            handler.postDelayed(new DeviceListHideViewRunnable(this), 3000);
        }
    }
    /**
     * Returns false without showing anything when the device has no rank info, the info is
     * outdated, or a tip was already shown today. The day check formats both now and the stored
     * time as yyyy-MM-dd, so a stored 0 gives 1970-01-01 and does not match today.
     */
    private boolean showSleepRankTip(Device dev) {
        RankInfoManager rankInfoManager = RankInfoManager.getInstance();
        RankInfo rankInfo = rankInfoManager.getRankInfo(dev.getDeviceId());
        if (rankInfo == null || rankInfo.rankInfo == null
                || RankInfoManager.isOutdated(rankInfo.showTime))
            return false;
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DeviceSettings settings = DeviceSettingsRegistry.getSettings(dev.getDeviceId());
        long sleepTime = settings.prefs.getLong(KEY_FILTER_ALERT_DIALOG, 0);
        long now = System.currentTimeMillis();
        if(sdf.format(new Date()).equalsIgnoreCase(sdf.format(new Date(sleepTime)))) // 已经提示过了
            return false;
        int grade = 0;
        int ranking = 0;
        String qa_ranking_rate = null;
        String tips = null;
        try {
            JSONObject json = new JSONObject(rankInfo.rankInfo);
            // All three keys are read before the level is checked, so a missing key throws and
            // skips the tip at every level. Level 1 fills rank_place and rank, level 2 only rank,
            // and any other level uses a fixed message.
            grade = json.getInt("rank_level");
            qa_ranking_rate = json.getString("rank_place");
            ranking = json.getInt("rank");
            if (grade == 1) {
                tips = String.format(getString(R.string.pop_sleep_warn_tip1), qa_ranking_rate,ranking);
            }else if (grade == 2) {
                tips = String.format(getString(R.string.pop_sleep_warn_tip2), ranking);
            }else {
                tips = getString(R.string.pop_sleep_warn_tip3);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // A JSON error leaves tips null, so nothing is shown and no time is stored; commit writes
        // the time synchronously only when a tip is displayed.
        if (!TextUtils.isEmpty(tips)) {
            sleepTipView.setText(tips);
            sleepTipView.setVisibility(View.VISIBLE);
            settings.prefs.edit().putLong(KEY_FILTER_ALERT_DIALOG, now).commit();
            return true;
        }
        return false;

    }

    /**
     * 扫描结束后刷新设备列表，首次刷新时上报统计
     */
    static void onScanFinished(ActivityDeviceList activity, boolean success) {
        // Static helper that completes a scan for the given activity. A failed scan only clears
        // refreshing and keeps the current list. On success, the old adapter devices are
        // disconnected before the new scan list is connected, installed, saved and pushed to the
        // footer.
        activity.refreshing = false;
        if (!success) {
            CmLogger.warn("ActivityDeviceList", "scan finish, but failed, ignore refresh");
        } else {
            for (Device device : activity.deviceAdapter.devices) {
                device.disconnect();
            }
            Logger2.info(activity.getClass(), "Stop connect for oldlist");
            List<Device> scanList = DeviceManager.getScanDevices();
            for (Device device : scanList) {
                ((GalbemexDevice) device).setListener(activity.deviceListener);
                // Local devices are listed and saved but not connected.
                if (!device.isLocal()) {
                    device.connect();
                }
            }
            activity.deviceAdapter.updateDevices(scanList);
            DeviceManager.saveDevices(scanList);
            activity.refreshDeviceView();
            Logger2.info(activity.getClass(), "Stop refresh and show lv_devices");
            // Runs once after onCreate. For each bound device a setting stat is sent. Type 1
            // devices report their work mode and their auto mode as 1 or 0, except three product
            // ids that report auto state 0. Other types report mode 0 and auto state 2. One
            // product and model combination sends a second report with mode 12. Counts of bound,
            // available bound, available unbound and local devices then go out with the refresh
            // duration.
            if (!activity.listReady) {
                SettingsStore settingsStore = SettingsStore.getInstance();
                boolean aiPrompt = settingsStore.getBoolean("ai_prompt", true);
                Set<String> aiSwitches = settingsStore.getStringSet("ai_switch");
                int localCount = 0;
                int availableUnboundCount = 0;
                int availableBoundCount = 0;
                int boundCount = 0;
                for (Device device : scanList) {
                    if (device.isBound()) {
                        GalbemexDevice galbemexDevice = (GalbemexDevice) device;
                        boundCount++;
                        int autoState = 0;
                        int workMode;
                        if (galbemexDevice.getType() == 1) {
                            workMode = galbemexDevice.getWorkMode();
                            if (galbemexDevice.getProductId() != 2000000001 && device.getProductId() != 2000001000
                                    && galbemexDevice.getProductId() != 2000000002) {
                                autoState = galbemexDevice.isAutoMode() ? 1 : 0;
                            }
                        } else {
                            workMode = 0;
                            autoState = 2;
                        }
                        StatsReporter.reportSetting(workMode, aiPrompt ? 1 : 0,
                                aiSwitches.contains(galbemexDevice.getDeviceId()) ? 1 : 0, autoState,
                                galbemexDevice.getDeviceId(), galbemexDevice.getProductId());
                        if (galbemexDevice.getProductId() == 2000001000 && galbemexDevice.getModelCode() == 51) {
                            StatsReporter.reportSetting(12, aiPrompt ? 1 : 0,
                                    aiSwitches.contains(galbemexDevice.getDeviceId()) ? 1 : 0, autoState,
                                    galbemexDevice.getDeviceId(), galbemexDevice.getProductId());
                        }
                    }
                    if (device.isAvailable() && device.isBound()) {
                        availableBoundCount++;
                    }
                    if (device.isAvailable() && !device.isBound()) {
                        availableUnboundCount++;
                    }
                    localCount = device.isLocal() ? localCount + 1 : localCount;
                }
                StatsReporter.reportDeviceAmount(boundCount, availableBoundCount, availableUnboundCount,
                        (int) (activity.refreshEndTime - activity.refreshStartTime), localCount);
                activity.listReady = true;
            }
        }
    }
}
