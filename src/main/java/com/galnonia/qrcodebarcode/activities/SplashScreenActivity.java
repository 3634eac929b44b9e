/*
 * Splash screen that counts app launches and records the version name in shared preferences, then
 * opens MainActivity after one second and finishes itself. onCreate fixes the font scale before
 * inflating the layout, updates the stored count and version, and posts the delayed start on a
 * handler that onDestroy clears.
 */
package com.galnonia.qrcodebarcode.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.utils.SharedPreferenceUtils;
import com.galnonia.qrcodebarcode.utils.Utils;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Splash delay in milliseconds, passed to postDelayed.
     */
    long time = 1000;
    int appLaunchCount = 0;
    SharedPreferenceUtils sharedPreferenceUtils = null;
    String oldVersionName;
    /**
     * Created during construction on the UI thread, so the delayed start runs on that thread's
     * looper.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate and setContentView so they apply from the
        // first layout. FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onCreate(savedInstanceState);

        adjustFontScale();

        setContentView(R.layout.activity_splash);

        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(getApplicationContext());

        oldVersionName = sharedPreferenceUtils.getStringValue("VERSION_NAME", "1.0");
        // The default of 0 means the first launch stores 1. The count grows on every onCreate,
        // including re-creation after a configuration change.
        appLaunchCount = sharedPreferenceUtils.getIntValue("KEY_APP_LAUNCH_COUNT", 0);
        appLaunchCount++;
        sharedPreferenceUtils.setValue("KEY_APP_LAUNCH_COUNT", appLaunchCount);
        setAppVersionName();

        Utils.LOG("Packagename :" + SplashScreenActivity.this.getPackageName() + "; appLaunchCount: " + appLaunchCount);

        // After one second, MainActivity starts, unless the splash was destroyed first. Finishing
        // this activity keeps it out of the back stack.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                SplashScreenActivity.this.startActivity(intent);
                SplashScreenActivity.this.finish();
            }

        }, time);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the splash before its second is up cancels the main screen's start.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the installed versionName under VERSION_NAME only when it differs from the stored
     * value, whose default is "1.0". For example, a fresh install whose versionName is "1.0"
     * writes nothing.
     */
    public void setAppVersionName() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        if (!oldVersionName.equals(version)) {
            sharedPreferenceUtils.setValue("VERSION_NAME", version);
            Utils.LOG("New version: " + version);
        } else {
            Utils.LOG("version: " + version);
        }
    }

    /**
     * Forces fontScale to 1 and sets scaledDensity to fontScale times density, so density 2.0
     * gives scaledDensity 2.0 and sp sizes ignore the system font-size setting. It runs before
     * setContentView so the inflated views use these metrics.
     */
    public void adjustFontScale() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // Adds the keep-screen-on flag that onCreate already set, and adding it twice has
                // no extra effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            Configuration configuration = getResources().getConfiguration();
            configuration.fontScale = 1f;  //0.85 small size, 1 normal size, 1,15 big etc
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
