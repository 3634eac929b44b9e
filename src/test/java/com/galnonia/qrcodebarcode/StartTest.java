/*
 * Tests the splash screen's launch counting, its version record and its delayed start of the main
 * screen, and then each bottom tab's screen and toolbar title. Each test starts from
 * AppTestSupport.reset(). currentScreen finds the fragment that the navigation host shows;
 * SettingsTest uses it too.
 */
package com.galnonia.qrcodebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.activities.SplashScreenActivity;
import com.galnonia.qrcodebarcode.fragments.GenerateQRFragment;
import com.galnonia.qrcodebarcode.fragments.history.HistoryFragment;
import com.galnonia.qrcodebarcode.fragments.scan.ScanFragment;
import com.galnonia.qrcodebarcode.fragments.settings.SettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void splashCountsLaunchesStoresVersionAndOpensMainAfterASecond() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // startApp counts as the first launch. The loop drains every activity started so far, so
        // nextStarted below sees only what this splash starts.
        AppTestSupport.startApp();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Leaves only what the next launch starts.
        }
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // 2: one launch from startApp and one from this splash.
        assertEquals(2, prefs.getInt("KEY_APP_LAUNCH_COUNT", 0));
        assertEquals("1.2", prefs.getString("VERSION_NAME", null));

        // Nothing is started until the main looper is moved on by a second; idleFor runs the
        // delayed tasks that fall due within that time.
        assertNull(AppTestSupport.nextStarted(splash));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = AppTestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachTabOpensItsScreenAndSetsTheToolbarTitle() {
        MainActivity main = AppTestSupport.startApp();
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The arrays are parallel by index, so they must stay in the same order. Home comes last
        // so that the loop also checks switching back to Scan from another tab.
        int[] ids = {R.id.navigation_history, R.id.navigation_generate, R.id.navigation_settings, R.id.navigation_home};
        Class<?>[] screens = {HistoryFragment.class, GenerateQRFragment.class, SettingsFragment.class, ScanFragment.class};
        int[] titles = {R.string.header_title_history, R.string.header_title_create, R.string.header_title_settings, R.string.header_title_scan};
        for (int i = 0; i < ids.length; i++) {
            tabs.setSelectedItemId(ids[i]);
            AppTestSupport.settle();
            assertEquals(screens[i], currentScreen(main).getClass());
            assertEquals(main.getString(titles[i]), toolbar.getTitle().toString());
        }
    }

    /**
     * Goes through the navigation host's child manager, whose primary navigation fragment is the
     * destination shown. A layout without nav_host_fragment would throw NullPointerException here.
     */
    static Fragment currentScreen(MainActivity main) {
        FragmentManager host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        return host.getPrimaryNavigationFragment();
    }
}
