package com.galnonia.qrcodebarcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.activities.SplashScreenActivity;
import com.galnonia.qrcodebarcode.db.DBThread;
import com.galnonia.qrcodebarcode.utils.AdsManager;
import com.galnonia.qrcodebarcode.utils.SharedPreferenceUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Shared steps of the tests: a fresh process state, the app's start, and waiting for the database
 * thread.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Clears the static state a new process would not have. */
    public static void reset() throws Exception {
        setStatic(SharedPreferenceUtils.class, "mSharedPreferenceUtils", null);
        setStatic(AdsManager.class, "mInterstitialAd", null);
        setStatic(AdsManager.class, "noOfTries", 0);
        AdsManager.isAdmobActive = false;
        AdsManager.isExitAdmobAdLoaded = false;
        AdsManager.admobExitadView = null;
        AdsManager.isRewardedVideoAdShown = false;
        AdsManager.isRewardedVideoLoaded = false;
        AdsManager.mRewardedVideoAd = null;
        AdsManager.resetUserClicks();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the app at its launcher activity and returns the MainActivity that the splash opens. */
    public static MainActivity startApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        settle();
        return main;
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the database thread finish its queue and the main thread run what it posted, twice over. */
    public static void settle() {
        for (int i = 0; i < 2; i++) {
            try {
                DBThread.EXECUTOR.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
