/*
 * Tests the Settings tab: its store and mail links, the credits screen, the privacy dialog,
 * clearing history and the vibrate and beep switches. setUp launches the app and throws away the
 * activities started at launch. It then selects the Settings tab and finds the shown
 * SettingsFragment through StartTest.currentScreen. Because of this order, click() returns only
 * the intent that a preference itself starts.
 */
package com.galnonia.qrcodebarcode;

import static com.galnonia.qrcodebarcode.AppTestSupport.scanAndDecode;
import static com.galnonia.qrcodebarcode.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;

import androidx.preference.Preference;

import com.galnonia.qrcodebarcode.activities.CreditsActivity;
import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.db.AppDatabase;
import com.galnonia.qrcodebarcode.db.callbacks.MainThreadCallback;
import com.galnonia.qrcodebarcode.fragments.settings.SettingsFragment;
import com.galnonia.qrcodebarcode.model.ScanData;
import com.galnonia.qrcodebarcode.utils.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;

/** The Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;
    private SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        main = AppTestSupport.startApp();
        // Without this, click() could return an intent started during launch instead of the
        // preference's.
        AppTestSupport.clearStarted();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        settle();
        settings = (SettingsFragment) StartTest.currentScreen(main);
    }

    private Preference preference(int key) {
        // Keys are string resources looked up by their text. An unknown key gives a null
        // preference and a NullPointerException in click().
        return settings.findPreference(settings.getString(key));
    }

    /** Clicks the preference and returns what it starts. */
    private Intent click(int key) {
        preference(key).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedbackStoreLinksCreditsAndTheVersionSummary() {
        assertEquals("1.2", preference(R.string.key_app_version).getSummary().toString());

        // The click starts a chooser that wraps the mail intent in EXTRA_INTENT. The mail intent's
        // selector has "mailto:" data, which limits the choice to e-mail apps while the intent
        // carries the text.
        Intent feedback = click(R.string.key_send_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", feedback.getSelector().getDataString());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.2"));
        assertEquals("market://details?id=com.galnonia.qrcodebarcode", click(R.string.key_rate_us).getDataString());
        assertTrue(click(R.string.key_more_apps).getDataString().startsWith("market://search?q=pub:"));

        Intent credits = click(R.string.key_credit_quality);
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
        CreditsActivity screen = Robolectric.buildActivity(CreditsActivity.class, credits).setup().get();
        // Pressing the toolbar's navigation button must close the credits screen.
        AppTestSupport.clickNavigation(screen.findViewById(R.id.credits_toolbar));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAStoreAppRateUsOpensTheStoresWebPage() {
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. Only a browser is registered, for the web URL, so the market
        // link fails and the app must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.galnonia.qrcodebarcode"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getDataString(), click(R.string.key_rate_us).getDataString());
    }

    @Test
    public void privacyPolicyOpensItsDialogAndOkClosesIt() {
        preference(R.string.key_privacy_policy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_privacy_policy_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearHistoryEmptiesTheHistoryAndSaysSo() throws Exception {
        // Saves a scan first, so clearing has something to remove.
        scanAndDecode("to be cleared", BarcodeFormat.QR_CODE);
        preference(R.string.key_clear_scan_history).performClick();
        assertEquals(main.getString(R.string.clear_history_toast_msg), ShadowToast.getTextOfLatestToast());
        ArrayList<ScanData> left = new ArrayList<>();
        // The callback adds the results and then a null marker. A size of 1 therefore means the
        // callback ran and found no scans; 0 would mean it never ran, and 2 or more that scans
        // were left.
        new AppDatabase(main).getAllScanData(new MainThreadCallback<ArrayList<ScanData>>() {
            @Override
            protected void onResponse(ArrayList<ScanData> result) {
                left.addAll(result);
                left.add(null);
            }
        });
        // Runs the callback posted to the main thread.
        settle();
        assertEquals(1, left.size());
    }

    @Test
    public void theVibrateAndBeepSwitchesWhenOffStopVibrationAndBeep() {
        Vibrator vibrator = main.getSystemService(Vibrator.class);
        Utils.vibrate(main);
        // A plain vibrate lasts 25 ms. The scan vibration of 100 ms replaces that in the shadow's
        // record, and the beep plays one tone.
        assertEquals(25, shadowOf(vibrator).getMilliseconds());
        Utils.makeScanVibrate(main);
        Utils.makeBeepSound(main);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // Both switches start on, as the vibration and tone above show, so one click turns each
        // off.
        preference(R.string.key_vibrate).performClick();
        preference(R.string.key_beep).performClick();
        // Only the vibrator record is reset, so 0 ms proves no vibration. The tone list is not
        // reset, so its count staying at 1 proves no new beep.
        ShadowVibrator.reset();
        Utils.vibrate(main);
        Utils.makeScanVibrate(main);
        Utils.makeBeepSound(main);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }
}
