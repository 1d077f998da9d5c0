/*
 * Builds the About screen, and onClick handles every clickable view by its id. Two switches,
 * "user_data_upload" and "ai_prompt", are saved to SettingsStore. Rows open the legal pages and
 * tech support in a web view or start a version check. Two hidden gestures exist: fast taps on a
 * test view open TestActivity, and ten logo taps show a log menu. The package name decides the app
 * name, whether the support row shows, and which legal pages open; for other packages, channel id
 * 200003 and the device language pick the page.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cm.base.log.CmLogger;
import com.cm.kinfoc.ChannelUtil;
import com.galbemex.app.AppHolder;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.task.UpgradeTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.util.ContextUtils;
import com.velberia.airpurifier.util.WebViewLauncher;

public class ActivityAbout extends AirpurifierBaseActivity implements View.OnClickListener {

    /**
     * Counts logo taps toward the tenth, then goes back to 0 when the menu is shown.
     */
    private int logoClickCount;

    private TextView titleText; // title
    private TextView swVersionText; // software version number

    private ToggleButton uploadUserDataToggle; // 上传使用数据开关
    private ToggleButton aiPromptToggle;

    private RelativeLayout lytTechSupport; // technical support
    private RelativeLayout checkVersionLayout; // check version
    private RelativeLayout aboutUsLayout; // About Us
    private RelativeLayout policyLayout; // privacy policy
    private RelativeLayout userAgreementLayout; // User Agreement
    private RelativeLayout uploadUserDataLayout;// 上传使用数据

    private TextView appNameText;

    /**
     * Holds the uptime of the last four taps on the test view, oldest first; it starts all zero.
     */
    private long clickTimestamps[] = new long[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_about);

        this.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        titleText = (TextView) this.findViewById(R.id.textViewNavigationTitle);
        titleText.setText(R.string.menu_about);

        // 上传使用数据开关
        uploadUserDataToggle = (ToggleButton) this.findViewById(R.id.btnUploadUserData);
        uploadUserDataToggle.setOnClickListener(this);
        // If the key has never been saved, the switch starts on.
        uploadUserDataToggle.setChecked(SettingsStore.getInstance().getBoolean("user_data_upload", true));

        checkVersionLayout = (RelativeLayout) this.findViewById(R.id.lyt_about_check_version);
        checkVersionLayout.setOnClickListener(this);

        aboutUsLayout = (RelativeLayout) this.findViewById(R.id.lyt_about_us);
        aboutUsLayout.setOnClickListener(this);

        policyLayout = (RelativeLayout) this.findViewById(R.id.lyt_about_policy);
        policyLayout.setOnClickListener(this);

        userAgreementLayout = (RelativeLayout) this.findViewById(R.id.lyt_about_user);
        userAgreementLayout.setOnClickListener(this);

        lytTechSupport = (RelativeLayout) this.findViewById(R.id.lyt_about_tech_support);
        lytTechSupport.setOnClickListener(this);

        aiPromptToggle = (ToggleButton) findViewById(R.id.btnAiPrompt);
        aiPromptToggle.setOnClickListener(this);

        boolean aiPrompt = SettingsStore.getInstance().getBoolean("ai_prompt", true);
        aiPromptToggle.setChecked(aiPrompt);

        // 上传使用数据
        uploadUserDataLayout = (RelativeLayout) this.findViewById(R.id.lyt_about_upload_user_data);
        uploadUserDataLayout.setOnClickListener(this);

        // 加载当前APP的版本号
        swVersionText = (TextView) findViewById(R.id.txtAboutSwVersion);
        // The version shown is a fixed literal put into the string resource's format, not read at
        // runtime.
        swVersionText.setText(String.format(getResources().getString(R.string.txt_software_version), "2.3.1.116"));

        ViewUtils.findView(this, R.id.v_test_activity).setOnClickListener(this);

        findViewById(R.id.imgLogo).setOnClickListener(this);
        appNameText = (TextView) findViewById(R.id.tvName);

        // Only the "com.galbemex.mmm" package shows the tech support row and uses the partner app
        // name. The legal pages also branch on this package name.
        if("com.galbemex.mmm".equalsIgnoreCase(this.getPackageName())) {
            appNameText.setText(getString(R.string.mmm_app_name));
            lytTechSupport.setVisibility(View.VISIBLE);
        } else {
            appNameText.setText(getString(R.string.app_name));
            lytTechSupport.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FrameLayoutReturn:// 返回
                this.finish();
                break;
            // Here the row was clicked, so the toggle has not changed yet; both the stored value
            // and the toggle are set to the opposite of its current state. For example, if the
            // toggle is checked, isCheck is true, 0 is reported, false is stored and the toggle is
            // unchecked.
            case R.id.lyt_about_upload_user_data:
                boolean isCheck = uploadUserDataToggle.isChecked();
                StatsReporter.reportStatic(isCheck ? 0 : 1);
                SettingsStore.getInstance().putBoolean("user_data_upload", !isCheck);
                uploadUserDataToggle.setChecked(!isCheck);
                break;
            // The toggle has already flipped itself, so its current state is the new one. As in
            // the row case, 1 is reported when upload turns on and 0 when it turns off.
            case R.id.btnUploadUserData:
                StatsReporter.reportStatic(uploadUserDataToggle.isChecked() ? 1 : 0);
                SettingsStore.getInstance().putBoolean("user_data_upload", uploadUserDataToggle.isChecked());
                break;

            // As with the upload toggle: the row flips the toggle by hand, the toggle has flipped
            // itself and only stores its new state.
            case R.id.lyt_about_us:
                lytAiPromptClicked(v);
                break;
            case R.id.btnAiPrompt:
                SettingsStore.getInstance().putBoolean("ai_prompt", aiPromptToggle.isChecked());
                break;

            case R.id.lyt_about_check_version:// 检测版本
                AppHolder.getInstance();
                // Uses the same AirPurifierService.runTask path as the other screens, passing the
                // current version name and channel id.
                AirPurifierService.runTask(new UpgradeTask(this, AirPurifierApp.getVersionName(), ChannelUtil.getChannelId(this), "android", "cmcc", true));
                break;
            case R.id.lyt_about_policy:// 隐私政策

                // The checks run in order: the partner package gets its own page first; otherwise
                // channel 200003 chooses by language, and every other channel gets the Chinese
                // page. For example, on channel 200003 with language "EN", the case-insensitive
                // match opens the English page.
                if ("com.galbemex.mmm".equalsIgnoreCase(this.getPackageName())) {
                    WebViewLauncher.openWebView(this, "http://i.smart.vendor.example/web/partner_privacy_policy_CN.html", getString(R.string.btn_policy));
                } else {
                    if (ChannelUtil.getChannelId(getApplicationContext()) == 200003) {
                        if ("en".equalsIgnoreCase(ContextUtils.getLanguage2())) {
                            // 英文
                            WebViewLauncher.openWebView(this, "http://i.smart.vendor.example/web/Privacy_policy_EN.html", getString(R.string.btn_policy));
                        } else {
                            // 默认中文
                            WebViewLauncher.openWebView(this, "http://i.smart.vendor.example/web/Privacy_policy_CN.html", getString(R.string.btn_policy));
                        }
                    } else {
                        WebViewLauncher.openWebView(this, "http://i.smart.vendor.example/web/Privacy_policy_CN.html", getString(R.string.btn_policy));
                    }
                }
                break;

            case R.id.v_test_activity:// 打开测试
                // Moves the window left by one, which drops the oldest tap, and then records this
                // tap in the last slot.
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
                clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
                // Opens the test screen only when the oldest of the last four taps is within 500
                // ms of now, which means four taps in half a second. For example, taps at 1000,
                // 1100, 1200 and 1300 give 1000 >= 800, so it opens. Until four taps have been
                // made, the zero entries are too old to pass.
                if (clickTimestamps[0] >= SystemClock.uptimeMillis() - 500) {
                    startActivity(new Intent(this, TestActivity.class));
                }
                break;
            case R.id.imgLogo:
                logoClickCount++;
                // Taps one to nine only count. The tenth resets the counter, so the menu appears
                // again only after another ten taps.
                if (logoClickCount < 10) {
                    break;
                }
                logoClickCount = 0;
                PopupMenu popupMenu = new PopupMenu(this, v);
                popupMenu.setOnMenuItemClickListener(new DebugLogMenuListener(this));
                Menu menu = popupMenu.getMenu();
                // Only one item is added, chosen by CmLogger.isSilent(). Item id 2 or 1 lets
                // DebugLogMenuListener tell which one was picked.
                if (CmLogger.isSilent()) {
                    menu.add(0, 2, 0, "关闭日志");
                } else {
                    menu.add(0, 1, 0, "开启日志");
                }
                popupMenu.show();
                break;
            case R.id.lyt_about_user:

                // Chooses the user agreement the same way as the privacy policy above: partner
                // package first, then channel 200003 by language, with Chinese as the default.
                if ("com.galbemex.mmm".equalsIgnoreCase(this.getPackageName())) {
                    WebViewLauncher.openWebView(this, "http://i.smart.vendor.example/web/partner_end_user_licnese_agreement_CN.html", getString(R.string.btn_user));
                } else {
                    if (ChannelUtil.getChannelId(getApplicationContext()) == 200003) {
                        if ("en".equalsIgnoreCase(ContextUtils.getLanguage2())) {
                            // 英文
                            WebViewLauncher.openWebView(this, "http://i.smart.vendor.example/web/end_user_licnese_agreement_EN.html", getString(R.string.btn_user));
                        } else {
                            // 默认中文
                            WebViewLauncher.openWebView(this, "http://i.smart.vendor.example/web/end_user_licnese_agreement_CN.html", getString(R.string.btn_user));
                        }
                    } else {
                        WebViewLauncher.openWebView(this, "http://i.smart.vendor.example/web/end_user_licnese_agreement_CN.html", getString(R.string.btn_user));
                    }
                }
                break;
            case R.id.lyt_about_tech_support:
                // onCreate already hides this row for other packages; this check also keeps it
                // from opening anything for them.
                if ("com.galbemex.mmm".equalsIgnoreCase(this.getPackageName())) {
                    WebViewLauncher.openWebView(this, "http://www.vendor.example/", getString(R.string.btn_technical_support));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Reached from the lyt_about_us row, which does not flip the toggle itself. It flips the
     * toggle first and then stores the new checked state, so the saved value and the switch stay
     * the same.
     */
    public void lytAiPromptClicked(View v) {
        aiPromptToggle.setChecked(!aiPromptToggle.isChecked());
        SettingsStore.getInstance().putBoolean("ai_prompt", aiPromptToggle.isChecked());
    }
}
