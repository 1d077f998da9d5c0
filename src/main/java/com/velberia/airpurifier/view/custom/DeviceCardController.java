/*
 * Drives one device card in the device list. It binds the card's views, and updateView turns the
 * device's power state, its indoor reading and the outdoor value passed to refresh into the
 * background colour, haze, logo, motor dial, power-panel data and a clean-up time on the graph.
 * Work arrives from refresh, from broadcast signals carrying a matching "did", from panel and card
 * callbacks for power and taps, and from animation callbacks that finish a colour crossfade. A
 * non-accelerated update fades from the previous shapeResId and changes the haze and alert icon
 * only when the fade-in ends. Power-off also records a rough filter-usage estimate.
 */
package com.velberia.airpurifier.view.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.base.log.CmLogger;
import com.galbemex.device.Device;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.FilterAlertStore;
import com.galbemex.universal.R;
import com.galbemex.util.StringAbbreviator;
import com.galbemex.widget.DeviceControlState;
import com.galbemex.widget.MiniPowerPanel;
import com.galbemex.widget.PowerListener;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.activity.ActivityDeviceList;
import com.velberia.airpurifier.activity.ActivityForecast;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.citylist.WeatherAlert;
import com.velberia.airpurifier.citylist.WeatherInfo;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.velberia.airpurifier.view.AppearAnimationLayout;
import com.velberia.airpurifier.view.CardAction;
import com.velberia.airpurifier.view.MotorCardView;
import com.velberia.airpurifier.view.MotorState;
import com.velberia.airpurifier.view.OnMotorClickListener;
import com.velberia.airpurifier.weather.AqiLevel;
import com.velberia.airpurifier.weather.AqiLevelParser;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;
import com.xxx.framework.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备页面控制类
 */
public class DeviceCardController implements Animation.AnimationListener, PowerListener, OnMotorClickListener, SignalReceiver {
    /**
     * Log tag for the exception caught in onPowerCommand.
     */
    private static final String TAG = DeviceCardController.class.getSimpleName();

    private Context context;
    private View rootView;
    private TextView deviceNameView;
    private View topShapeView, bottomShapeView;
    private MiniPowerPanel powerPanel;
    public DeviceControlState panelData;
    public Device device;
    public MotorCardView motorCardView;
    private ImageView hazeView;
    private ShaderGraphView graphView;
    private AppearAnimationLayout appearLayout;
    private ImageView logoView;
    /**
     * Background drawable currently on the bottom shape. It starts at 0 and is kept between
     * updates, so a non-accelerated update can fade from the old colour to the new one.
     */
    private int shapeResId;
    /**
     * Both run for one second and keep their final alpha. The end of fadeIn triggers the haze and
     * alert-icon update, and the end of fadeOut hides the top shape.
     */
    private AlphaAnimation fadeInAnimation, fadeOutAnimation;
    /**
     * Last outdoor reading and status text given to refresh, reused by updateView and both power
     * callbacks. They are null until refresh first runs, so the constructor's first update sees no
     * outdoor value.
     */
    private String outdoorPm;
    private String statusText;
    /**
     * Used in onPowerCommand as both the lowest outdoor and the highest indoor PM2.5 for which a
     * filter-usage estimate is made.
     */
    private final int pm25Threshold = 35; //PM25阈值
    /**
     * Filter usage estimated at the last power-off; filterGrainValid says whether every condition
     * for that estimate held. Only onPowerCommand writes these two fields.
     */
    private long filterGrain = 0; //滤芯消耗量
    private boolean filterGrainValid;


    public DeviceCardController(Context context, View inflate, Device device) {
        this.context = context;
        this.rootView = inflate;
        this.device = device;
        // panelData is shared with the power panel below, so the fields updateView writes show up
        // on the panel's next refresh().
        panelData = new DeviceControlState(device.getDeviceId());

        deviceNameView = (TextView) ViewUtils.findView(rootView, R.id.tv_deviceName);
        topShapeView = ViewUtils.findView(rootView, R.id.bg_shape_top);
        bottomShapeView = ViewUtils.findView(rootView, R.id.bg_shape_bottom);
        powerPanel = (MiniPowerPanel) ViewUtils.findView(rootView, R.id.panel_power_switch);

        motorCardView = (MotorCardView)ViewUtils.findView(rootView, R.id.mcv_motoView);
        hazeView = (ImageView) ViewUtils.findView(rootView, R.id.iv_bg_haze);
        graphView = (ShaderGraphView) ViewUtils.findView(rootView, R.id.sgv_graph);
        appearLayout = (AppearAnimationLayout) ViewUtils.findView(rootView, R.id.appear_animation_layout);
        logoView = (ImageView) ViewUtils.findView(rootView, R.id.device_logo);

        powerPanel.setPowerEventListener(this);
        powerPanel.state = panelData;
        // The filter alert store is looked up by the deviceName held in the shared state.
        powerPanel.filterAlertStore = FilterAlertStore.get(powerPanel.state.deviceName);
        motorCardView.setClickListener(this);

        // This runs before the animations are built. The true branch of updateView sets
        // backgrounds directly and never starts fadeInAnimation or fadeOutAnimation, which are
        // still null at this point.
        updateView(true);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillAfter(true);
        // This controller listens to both animations, so onAnimationEnd can tell which one
        // finished by identity.
        fadeOutAnimation.setAnimationListener(this);

        fadeInAnimation.setAnimationListener(this);
    }

    /**
     * 刷新界面
     */
    public final void refresh(String outdoorPm, boolean needAnim, String statusText) {
        // needAnim becomes updateView's acceleratePowerAnim. true sets colours at once and loads
        // the graph history; false crossfades and clears the graph.
        this.outdoorPm = outdoorPm;
        this.statusText = statusText;
        updateView(needAnim);
    }

    @Override
    public final void onSignal(Signal signal) {
        // Code 3 is what DelayUpdateStatusTask posts. Only the card whose device id equals "did"
        // redraws, in the crossfade path, which also empties its graph history.
        if (3 == signal.code) {
            Bundle data = signal.message;
            String did = data.getString("did");
            if (!TextUtils.isEmpty(did) && did.equals(device.getDeviceId())) {
                updateView(false);
            }
        }

        // Code 10017 carries a JSON "response" for one device. A non-zero "ret" marks a failure
        // described by msg.error and msg.code; ret 0 does nothing.
        if (10017 == signal.code) {
            Bundle data = signal.message;
            String did = data.getString("did");
            // While the list activity is paused, the signal is dropped entirely, including the
            // password flow. Any other context goes straight to the id check.
            if ((context instanceof ActivityDeviceList) && ((ActivityDeviceList) context).paused) { // 主页不可见时不弹窗
            }else if (!TextUtils.isEmpty(did) && did.equals(device.getDeviceId())) {
                String response = data.getString("response");
                String errorResponse;
                try {
                    JSONObject json = new JSONObject(response);
                    int ret = json.getInt("ret");
                    if (ret != 0) {
                        JSONObject errMsg = json.getJSONObject("msg");
                        errorResponse = errMsg.getString("error");
                        int errCode = errMsg.getInt("code");
                        // Error code 2 refreshes the state, marks the device as needing a
                        // password, queues a redraw and opens the add-device screen with both
                        // flags set.
                        if (errCode == 2) {
                            /*** refresh device state*/
                            DeviceManager.refreshState(device);
                            /*** direct to setting password dialog*/
                            device.setNeedPassword(true);
                            // Each such signal creates its own Timer. The task runs once, 500 ms
                            // later, and posts signal 3 back to the matching card.
                            Timer timer = new Timer("Timer-DelayUpdateStatus");
                            timer.schedule(new DelayUpdateStatusTask(this), 500);

                            Intent i = new Intent(context, ActivityAddDevice.class);
                            i.putExtra("AddDeviceUnAuth", true);
                            i.putExtra("setPasswd", true);
                            context.startActivity(i);
                        }
                        else{
                            // Any other error code only shows the server's error text in a long
                            // toast.
                            ToastHelper.INSTANCE.makeText(context, errorResponse, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response or a missing field ends here and only prints the stack
                    // trace.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 更新界面
     */
    private void updateView(boolean acceleratePowerAnim) {
        // Only power state 1 counts as on; every other value is drawn as off.
        boolean powerOn = device.getPowerState() == 1;
        String indoorPM25 = device.getValue(3);
        // parseIntSafe turns null, empty or non-numeric readings into 0.
        int indoorPM25AI = parseIntSafe(indoorPM25);
        String outdoorPm = this.outdoorPm;
        int outdoorPMAI = parseIntSafe(outdoorPm);
        int outdoorAQILevel = AqiLevelParser.parseAqiLevel(outdoorPm);

        // The colour follows the outdoor level while the device is off and the indoor level while
        // it is on.
        int shapeAQILevel = outdoorAQILevel;
        if (powerOn) {
            shapeAQILevel = AqiLevelParser.parseAqiLevel(indoorPM25);
            // When the device is on but the indoor reading is empty, the layout keeps its current
            // expansion. Expand and collapse animate only in the non-accelerated path.
            if (!TextUtils.isEmpty(indoorPM25)) {
                appearLayout.setExpanded(true, !acceleratePowerAnim);
            }
        } else {
            appearLayout.setExpanded(false, !acceleratePowerAnim);
        }

        // The style becomes 1 for levels 5–7 and stays 2 otherwise. Only one product branch below
        // reads it.
        int logoType = 2; // logo 样式
        // Fast path: set the new colour straight on the bottom shape and update the haze and alert
        // icon at once. A level outside 1–7 leaves shapeResId unchanged.
        if (acceleratePowerAnim) {
            switch (shapeAQILevel) {
            case AqiLevel.LEVEL_1:
            case AqiLevel.LEVEL_2:
                shapeResId = R.drawable.bg_shape_blue;
                break;

            case AqiLevel.LEVEL_3:
            case AqiLevel.LEVEL_4:
                shapeResId = R.drawable.bg_shape_yellow;
                break;

            case AqiLevel.LEVEL_5:
            case AqiLevel.LEVEL_6:
            case AqiLevel.LEVEL_7:
                shapeResId = R.drawable.bg_shape_red;
                logoType = 1;
                break;
            }

            bottomShapeView.setBackgroundResource(shapeResId);
            updateHazeBackground();
            updateFilterAlertPoint();
        } else {
            // Crossfade path: the old colour is put on the top shape at full alpha and fades out
            // while the new colour fades in below it. If the colour is unchanged, nothing is
            // drawn, and the haze and alert icon change only through onAnimationEnd.
            int shapeResIdOld = shapeResId;
            switch (shapeAQILevel) {
            case AqiLevel.LEVEL_1:
            case AqiLevel.LEVEL_2:
                shapeResId = R.drawable.bg_shape_blue;
                break;

            case AqiLevel.LEVEL_3:
            case AqiLevel.LEVEL_4:
                shapeResId = R.drawable.bg_shape_yellow;
                break;

            case AqiLevel.LEVEL_5:
            case AqiLevel.LEVEL_6:
            case AqiLevel.LEVEL_7:
                shapeResId = R.drawable.bg_shape_red;
                logoType = 1;
                break;
            }

            if (shapeResIdOld != shapeResId) {
                topShapeView.setBackgroundResource(shapeResIdOld);
                topShapeView.setVisibility(View.VISIBLE);

                bottomShapeView.setBackgroundResource(shapeResId);

                topShapeView.startAnimation(fadeOutAnimation);
                bottomShapeView.startAnimation(fadeInAnimation);
            }
        }

        // 更新主进度控件
        int state = MotorState.OFF;
        if (powerOn) state = MotorState.ON;

        motorCardView.applyReading(state, indoorPM25, outdoorPm, acceleratePowerAnim,
                statusText);

        // 设备昵称 & logo
        String deviceName = StringAbbreviator.abbreviate(device.getDeviceName(), 10);
        deviceNameView.setText(deviceName);
        // The logo depends only on the product id. The listed ids show it with 20 px of left
        // padding, one id picks its image by logoType, and any other id hides it.
        if (device.getProductId() == 2000000001
                || device.getProductId() == 2000000002) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setPadding(20, 0, 0, 0);
        } else if (device.getProductId() == 1000000003) {
            logoView.setPadding(20, 0, 0, 0);
            logoView.setImageDrawable(context.getResources().getDrawable(R.drawable.healthlead_logo));
            logoView.setVisibility(View.VISIBLE);
        } else if(device.getProductId() == 2000001000){
            logoView.setPadding(20, 0, 0, 0);
            logoView.setImageDrawable(context.getResources().getDrawable(R.drawable.tcl_logo));
            logoView.setVisibility(View.VISIBLE);
        } else if(device.getProductId() == 1000000001){
            logoView.setPadding(0, 0, 0, 0);
            if(logoType == 1){
                logoView.setImageDrawable(context.getResources().getDrawable(R.drawable.main_3m_logo));
            } else if(logoType == 2){
                logoView.setImageDrawable(context.getResources().getDrawable(R.drawable.main_3m_logo_two));
            }
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }

        // The first two id groups only refresh the power state and graph history. Every other
        // product also fills mode, filter, outdoor summary and wind speed into panelData and gets
        // the clean-up estimate.
        if(device.getProductId() == 2000000001
                || device.getProductId() == 2000000002){

            updateStatusHistory(acceleratePowerAnim);
            panelData.powerState = device.getPowerState();
            powerPanel.refresh();

        } else if (device.getProductId() == 2000001000) {
            updateStatusHistory(acceleratePowerAnim);
            panelData.powerState = device.getPowerState();
            powerPanel.refresh();
        }else {
            panelData.powerState = device.getPowerState();
            panelData.mode = device.getMode();
            panelData.filterPercent = device.getFilterPercent();
            panelData.summaryType = outdoorAQILevel;
            panelData.summaryArg = outdoorPm;
            panelData.windSpeed = device.getWindSpeed();
            // status is reset to -1 on each of these updates.
            panelData.status = -1;

            powerPanel.refresh();

            updateStatusHistory(acceleratePowerAnim);

            // 室内质量预计数据

            int timeMinutes = -1;
            // LEVEL_2 is not listed, so for it, and for any unlisted level, timeMinutes stays -1.
            switch (shapeAQILevel) {
            case AqiLevel.LEVEL_1:
            case AqiLevel.LEVEL_3:
            case AqiLevel.LEVEL_4:
            case AqiLevel.LEVEL_5:
            case AqiLevel.LEVEL_6:
            case AqiLevel.LEVEL_7:
                double a = 0.026; // 降阶速率系数
                int z = indoorPM25AI;
                double b = 0.06;
                int rate = 0; // 瞬时流量, m3/h

                // Maps wind speed to airflow in m3/h. Unknown speeds count as the lowest, 70.
                switch (device.getWindSpeed()) {
                    case 5:
                        rate = 250;
                        break;
                    case 4:
                        rate = 200;
                        break;
                    case 3:
                        rate = 170;
                        break;
                    case 2:
                        rate = 110;
                        break;
                    case 1:
                    default:
                        rate = 70;
                        break;
                }
                // Effective flow is the airflow scaled by the filter fraction. For example, a
                // filter at 100% and wind speed 3 give v = 170.
                float w = device.getFilterPercent() * 1.0f / 100.0f;
                float v = rate* w;
                double c = 50.0 / v;
                double d = 1.5;

                // Hours = (50 / v) * 1.5^(0.026*indoor + 0.06). With v = 170 and indoor 100:
                // 50/170 ≈ 0.294, the exponent is 2.66, 1.5^2.66 ≈ 2.94, about 0.865 h, truncated
                // to 51 minutes.
                double time = c * Math.pow(d, a*z+b); // 预计用时
                time = time*60;
                timeMinutes = (int) time;
                // Under 120 minutes the text is whole hours, then minutes if non-zero. 95 gives
                // one hour and 35 minutes; 60 gives one hour only.
                if(timeMinutes<120){
                    StringBuffer stringBuffer = new StringBuffer();
                    if(timeMinutes>=60){
                        int hour = timeMinutes/60;
                        stringBuffer.append(hour).append("小时");
                    }
                    int minutes = timeMinutes%60;
                    if(minutes!=0){
                        stringBuffer.append(minutes).append("分钟");
                    }
                    String.format("预计%1$s内室内PM2.5可降到35以下",stringBuffer);
                }else{
                    if(device.getProductId() == 2000000001
                            || device.getProductId() == 2000000002) {
                        timeMinutes = 120;
                    } else if((device.getWindSpeed() != 5) && (device.getFilterPercent() <= 5)){
                        timeMinutes = timeMinutes * 6;
                    } else if((device.getWindSpeed() != 5) && (indoorPM25AI >= 75)){
                        timeMinutes = timeMinutes * 6;
                    } else{
                        timeMinutes = 120;
                    }
                }
                break;
            }

            // The graph title is cleared once history points exist.
            if (graphView.points.size() > 0) {
                graphView.title = "";
            }
            // Progress is minutes over 720 (twelve hours): 120 gives about 0.167 and 900 gives
            // 1.25. The -1 default gives a small negative value.
            graphView.animationProgress = timeMinutes*1.0f / 720.0f;
            graphView.invalidate();
        }
    }

    /**
     * 更新折线图
     */
    private void updateStatusHistory(boolean acceleratePowerAnim) {
        // Only the fast path shows the device's stored history. The crossfade path sets an empty
        // list, so a signal-driven redraw blanks the graph until the next accelerated refresh.
        if (acceleratePowerAnim) {
            List list = device.getStatusHistory().points;
            graphView.setStatusHistory(list);
        } else {
            graphView.setStatusHistory(new ArrayList());
        }
    }

    private void updateHazeBackground() {
        // A red background gets the red haze and a yellow background the yellow haze, both
        // visible. Any other background hides the haze view.
        if (shapeResId == R.drawable.bg_shape_red) {
            hazeView.setImageResource(R.drawable.bg_haze_red);
            hazeView.setVisibility(View.VISIBLE);
        } else if (shapeResId == R.drawable.bg_shape_yellow) {
            hazeView.setImageResource(R.drawable.bg_haze_yellow);
            hazeView.setVisibility(View.VISIBLE);
        } else {
            hazeView.setImageResource(R.drawable.bg_haze_red);
            hazeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新滤网消息提醒
     */
    private void updateFilterAlertPoint() {
        // With a red background the alert dot is yellow; with any other background it is red.
        boolean pointVisible = shapeResId == R.drawable.bg_shape_red;
        if (pointVisible) powerPanel.filterAlertIcon.setImageResource(R.drawable.filter_alert_point_yellow);
        else powerPanel.filterAlertIcon.setImageResource(R.drawable.filter_alert_point_red);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // At the end of the fade-in, the haze and alert icon catch up with the new shapeResId. At
        // the end of the fade-out, the top shape is removed so only the bottom colour remains.
        if (animation == fadeInAnimation) {
            updateHazeBackground();
            updateFilterAlertPoint();
        } else if (animation == fadeOutAnimation) {
            topShapeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onCardAction(int action) {
        // Logs the device's status history on every card tap.
        Logger2.info(getClass(), device.getStatusHistory().toString());
        if (action == CardAction.POWER) {
            // The state is refreshed first; a device that is not ready ignores the tap.
            DeviceManager.refreshState(device);
            if(!DeviceManager.isReady(device)){
                return;
            }
            // Being unbound takes priority over power state. Power 0 and 1 both open the detail
            // screen for the product id but report different click ids (21 and 20); any other
            // state does nothing.
            if (device.isUnbound()) {
                if (context instanceof ActivityDeviceList) {
                    ((ActivityDeviceList) context).showDeleteDeviceDialog();
                }
                StatsReporter.reportUiClick(22);
            } else if (device.getPowerState() == 0) {
                if(context instanceof ActivityDeviceList) {
                    ((ActivityDeviceList) context).openDeviceDetail(device.getProductId());
                }
                StatsReporter.reportUiClick(21);
            } else if (device.getPowerState()==1) {
                if(context instanceof ActivityDeviceList) {
                    ((ActivityDeviceList) context).openDeviceDetail(device.getProductId());
                }
                StatsReporter.reportUiClick(20);
            }
        } else if (action == CardAction.FORECAST) {
            // The forecast opens only from the list activity with a non-empty city code. Cached
            // weather JSON and the first alert's text are added when they exist.
            if (context instanceof ActivityDeviceList) {
                ActivityDeviceList activityDeviceList = (ActivityDeviceList) context;
                if (!TextUtils.isEmpty(activityDeviceList.cityCode)) {
                    WeatherInfo weatherInfo = WeatherManager.instance.getWeather(activityDeviceList.cityCode);
                    Intent i = new Intent(activityDeviceList, ActivityForecast.class);
                    i.putExtra("cityCode", activityDeviceList.cityCode);
                    if (weatherInfo != null) {
                        i.putExtra("weatherInfoJsonStr", weatherInfo.rawJson);
                        WeatherAlert[] alerts = weatherInfo.alerts;
                        if (alerts != null) {
                            i.putExtra("weatherAlertStr", alerts[0].simpleDescribe
                                    + alerts[0].levelDescribe + activityDeviceList.getString(R.string.weather_string_alerts));
                        }
                    }
                    activityDeviceList.startActivity(i);
                }
            }
        }
    }

    @Override
    public final void onPowerCommand(boolean powerOn) {
        if (device != null) {
            if (device.isUnbound()) {
                if (context instanceof ActivityDeviceList) {
                    ((ActivityDeviceList) context).showDeleteDeviceDialog();
                }
                StatsReporter.reportUiClick(22);
            } else {
                int motorState = MotorState.OFF;
                if (powerOn) motorState = MotorState.ON;
                // The dial shows the requested state right away, before the device confirms;
                // onPowerTimeout puts it back.
                motorCardView.setReading(motorState, outdoorPm, statusText);

                // On power-off the layout collapses at once, and a filter-usage estimate is
                // attempted when an indoor reading exists.
                if(!powerOn){
                    appearLayout.setExpanded(false, true);
                    try {
                        String indoorPm25Str = device.getValue(3);
                        if (!indoorPm25Str.isEmpty()) {
                            GalbemexDevice galbemexDevice = (GalbemexDevice) device;
                            int oldUsedFilterGrain = galbemexDevice.usedFilterGrain;
                            // totalFilterGrain is only written to the log line below.
                            int totalFilterGrain = oldUsedFilterGrain + galbemexDevice.getMaxFilterGrain();
                            int indoorPm25 = parseIntSafe(indoorPm25Str);
                            int outdoorPm25 = parseIntSafe(outdoorPm);
                            long lastOnTime = device.getLastOnTime();
                            long currentTime = System.currentTimeMillis() / 1000;
                            // lastOnTime is subtracted from seconds since the epoch, so it must be
                            // in epoch seconds as well.
                            long runTimeSec = currentTime - lastOnTime;
                            // An estimate needs outdoor at or above 35 and indoor between 1 and
                            // 35, a recorded start time, a max filter grain in 1–20000 and a run
                            // time between one hour and 100 days. Failing any of these marks the
                            // estimate invalid.
                            if (outdoorPm25 >= pm25Threshold && indoorPm25 <= pm25Threshold && indoorPm25 != 0) {
                                if (lastOnTime != 0 && galbemexDevice.getMaxFilterGrain() != 0 && galbemexDevice.getMaxFilterGrain() <= 20000) {

                                    if (runTimeSec >= 3600 && (runTimeSec < 100 * 24 * 3600)) {
                                        long runTimeHour = runTimeSec / 3600;
                                        // Hours × mean PM × wind speed / 1000, in integer maths.
                                        // For example, 10 h with outdoor 80 and indoor 20 (mean
                                        // 50) at speed 3 gives 10*50*3/1000 = 1; shorter runs
                                        // often give 0.
                                        filterGrain = runTimeHour * ((outdoorPm25 + indoorPm25)/2) * device.getWindSpeed() / 1000;

                                        // An estimate at or above the maximum is replaced by half
                                        // the maximum plus one. A maximum of 4 with an estimate of
                                        // 5 gives 3.
                                        if (filterGrain >= galbemexDevice.getMaxFilterGrain()) {
                                            filterGrain = galbemexDevice.getMaxFilterGrain() / 2 + 1;
                                        }

                                        filterGrainValid = true;

                                    } else {
                                        filterGrainValid = false;
                                    }
                                } else {
                                    filterGrainValid = false;
                                }
                            } else {
                                filterGrainValid = false;
                            }
                            CmLogger.warn("sharelog", "indoorPm25 =" + indoorPm25 + "  outdoorPm25 = " + outdoorPm25 + " lastOnTime=" + lastOnTime + "  currentTime=" + System.currentTimeMillis() / 1000 + "  duration= " + runTimeSec / 60 + "  filterGrain =" + filterGrain + "  totalFilterGrain=" + totalFilterGrain);
                        }
                    } catch (Exception e) {
                        // Any exception in this block, such as a device that is not a
                        // GalbemexDevice, is logged here and not thrown.
                        CmLogger.warnWithThrowable(TAG, "showPowerOffResultDialog Exception", e);
                    }
                }
            }
        }
    }

    @Override
    public final void onPowerTimeout(boolean powerOn) {
        // powerOn is the requested direction. On timeout the dial and layout go back, with
        // animation, to the opposite state.
        boolean bPowerOn = !powerOn;
        int motorState = MotorState.OFF;
        if (bPowerOn) motorState = MotorState.ON;
        motorCardView.setReading(motorState, outdoorPm, statusText);
        appearLayout.setExpanded(bPowerOn, true);

        // The toast names the direction that failed: power-on or power-off.
        if (powerOn) ToastHelper.INSTANCE.makeText(context, "开机失败，请重试", Toast.LENGTH_SHORT).show();
        else ToastHelper.INSTANCE.makeText(context, "关机失败，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range text, so a parse failure looks the
     * same as a real reading of 0.
     */
    private static int parseIntSafe(String string) {
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
