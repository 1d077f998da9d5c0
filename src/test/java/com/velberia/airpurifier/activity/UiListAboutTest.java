/*
 * Exercises ActivityAbout, ActivityWebView, MIUIGuideActivity and the test screens without a LAN
 * device, so it sets up its own process instead of extending UiListBase. The About test runs in
 * order through the two setting toggles, the version check, the policy and agreement pages, the
 * web view's back and dial handling, and the tap sequence that opens TestActivity. Later checks
 * reuse the same activity and the Intents it starts. The guide test starts each guide type from
 * TestActivity and checks which parts of the guide show.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.view.ShowStepsViewGroup;
import com.xxx.framework.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** About, the web pages, the auto-start guide and the test screens. */
@RunWith(RobolectricTestRunner.class)
public class UiListAboutTest {
    /**
     * Taken from Robolectric in setUp and used to read the Intents the app started.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
        app = RuntimeEnvironment.getApplication();
        UiListSupport.newProcess(app);
        UiListSupport.phoneOnline(app);
        BaseActivity.launchAllowed = true; // as the launcher sets it
    }

    @After
    public void tearDown() throws Exception {
        // Ends the process that newProcess began, so the next test starts from a new one.
        UiListSupport.endProcess();
    }

    @Test
    public void aboutTogglesVersionCheckPagesAndTestScreen() throws Exception {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals("版本 2.3.1.116", ((TextView) about.findViewById(R.id.txtAboutSwVersion)).getText().toString());

        ToggleButton upload = (ToggleButton) about.findViewById(R.id.btnUploadUserData);
        ToggleButton prompt = (ToggleButton) about.findViewById(R.id.btnAiPrompt);
        upload.performClick();
        // The default is true here and false at the later check, so each check fails if the key
        // was never written.
        assertFalse(SettingsStore.getInstance().getBoolean("user_data_upload", true));
        prompt.performClick();
        assertFalse("the prompt toggle is saved", SettingsStore.getInstance().getBoolean("ai_prompt", true));
        // Clicking the row, not the toggle, flips ai_prompt back: prompt becomes checked and the
        // saved value becomes true.
        about.findViewById(R.id.lyt_about_us).performClick();
        assertTrue(prompt.isChecked());
        assertTrue("its row flips and saves it", SettingsStore.getInstance().getBoolean("ai_prompt", false));

        // Publishing the app's own version as the latest makes the check answer up to date, with
        // that version in the toast text.
        StandIns.publishRelease(StandIns.APP_VERSION, "0", "");
        // Cleared first so an earlier toast cannot satisfy the wait.
        ShadowToast.reset();
        about.findViewById(R.id.lyt_about_check_version).performClick();
        UiListSupport.loopUntil("up-to-date answer", 15000,
                () -> ("当前已是最新版本 " + StandIns.APP_VERSION).equals(ShadowToast.getTextOfLatestToast()));

        about.findViewById(R.id.lyt_about_policy).performClick();
        // awaitStarted returns the Intent that starts ActivityWebView; the page URL travels in its
        // URL_INTENT_NAME extra.
        Intent policy = UiListSupport.awaitStarted(app, ActivityWebView.class, 3000);
        assertEquals("http://i.smart.vendor.example/web/Privacy_policy_CN.html", policy.getStringExtra("URL_INTENT_NAME"));
        about.findViewById(R.id.lyt_about_user).performClick();
        Intent eula = UiListSupport.awaitStarted(app, ActivityWebView.class, 3000);
        assertEquals("http://i.smart.vendor.example/web/end_user_licnese_agreement_CN.html", eula.getStringExtra("URL_INTENT_NAME"));

        // Builds the web screen from the agreement Intent to check that it loads that URL and
        // shows the user title.
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, eula).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(eula.getStringExtra("URL_INTENT_NAME"), shadowOf(view).getLastLoadedUrl());
        assertEquals(app.getString(R.string.btn_user), ((TextView) web.findViewById(R.id.textViewNavigationTitle)).getText().toString());
        // With page history present, back calls goBack once and leaves the screen open.
        shadowOf(view).setCanGoBack(true);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("back goes through the page history", web.isFinishing());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // A tel: link is not loaded in the page; it is handed to a dial Intent with the same URI.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4008001234");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());

        // Four taps on this view open TestActivity.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.v_test_activity).performClick();
        }
        assertNotNull(UiListSupport.awaitStarted(app, TestActivity.class, 3000));
    }

    @Test
    public void guideTypesAndTestScreens() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Types 0 to 7: types 0 and 2 show the frame, types 3 and up show the permission block,
        // and type 1 shows neither.
        for (int type = 0; type <= 7; type++) {
            // started from a screen, as its callers do: an Activity needs no task flag
            MIUIGuideActivity.start(test, type);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // The guide is built from the Intent that start() produced, so its extras carry the
            // type.
            MIUIGuideActivity guide = Robolectric.buildActivity(MIUIGuideActivity.class, intent).setup().get();
            boolean framed = type == 0 || type == 2;
            assertEquals(framed ? View.VISIBLE : View.GONE, guide.findViewById(R.id.miui_guide_frame).getVisibility());
            assertEquals(type >= 3 ? View.VISIBLE : View.GONE, guide.findViewById(R.id.miui_guide_permission).getVisibility());
            // For every type the button finishes the guide.
            guide.findViewById(R.id.miui_guide_button).performClick();
            assertTrue(guide.isFinishing());
        }

        ShowStepsViewGroup steps = (ShowStepsViewGroup) test.findViewById(R.id.test_show_step);
        // The step view holds 4 children, and the second one is selected.
        assertEquals(4, steps.getChildCount());
        assertTrue(steps.getChildAt(1).isSelected());
        test.findViewById(R.id.btn_test1).performClick();
        assertEquals(ActivityRanking.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Named in full because the plain name TestActivity means the class in this package.
        com.xxx.framework.activity.TestActivity frameworkTest =
                Robolectric.buildActivity(com.xxx.framework.activity.TestActivity.class).setup().get();
        assertNotNull(frameworkTest.findViewById(R.id.test_button));
    }
}
