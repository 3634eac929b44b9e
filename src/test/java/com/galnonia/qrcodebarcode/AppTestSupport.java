/*
 * Helpers that every Robolectric test here shares. reset() must run first in each test, to clear
 * static state left by earlier tests and to recreate what the manifest would set up. startApp and
 * openScanTab then drive the app from the splash to the Scan tab. showToCamera and scanAndDecode
 * feed a generated code through the camera preview. settle drains DBThread.EXECUTOR and the main
 * looper, so that results from the database thread are visible before a test asserts on them.
 */
package com.galnonia.qrcodebarcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.galnonia.qrcodebarcode.activities.DecodeActivity;
import com.galnonia.qrcodebarcode.fragments.scan.ScanFragment;
import com.google.android.gms.vision.CameraSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.BarcodeFormat;

import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.activities.SplashScreenActivity;
import com.galnonia.qrcodebarcode.db.DBThread;
import com.galnonia.qrcodebarcode.utils.AdsManager;
import com.galnonia.qrcodebarcode.utils.SharedPreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Shared steps of the tests: a fresh process state, the app's start, and waiting for the database
 * thread.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the app's process as Android does: clears the static state a new process would not
     * have, installs the Play services stand-in that a phone has, grants the manifest's
     * install-time permissions (the runtime ones are each test's to grant), then creates the
     * content providers of the manifest and registers its receivers, which Robolectric leaves out
     * with a binary manifest (FirebaseInitProvider initializes Firebase there).
     */
    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        // Removes FirebaseApp instances left by an earlier test, so the provider created below can
        // initialize Firebase again.
        FirebaseApp.clearInstancesForTest();
        // The instance-id library's token store and executor, and its queue of events for the
        // messaging service (zzaw in firebase-iid 20.1.5).
        for (Class<?> type : Arrays.asList(FirebaseInstanceId.class, Class.forName("com.google.firebase.iid.zzaw"))) {
            for (Field field : type.getDeclaredFields()) {
                // Final statics are skipped because reflection cannot write a static final field.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        PlayServicesStandIn.install(app);
        // Asks in one call for the app's own providers, receivers and requested permissions, so
        // the loops below follow the manifest.
        PackageInfo own = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests except these three is granted; a test that needs
        // the camera grants it itself, as openScanTab does.
        List<String> runtime = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String permission : own.requestedPermissions) {
            if (!runtime.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        for (ProviderInfo provider : own.providers) {
            // Each provider is built from its class name and created with its manifest entry,
            // which runs its onCreate.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        for (ActivityInfo receiver : own.receivers) {
            // A receiver is registered once per intent filter declared for it, each time as a new
            // instance made by its no-argument constructor.
            for (IntentFilter filter : shadowOf(app.getPackageManager())
                    .getIntentFiltersForReceiver(new ComponentName(app, receiver.name))) {
                app.registerReceiver((BroadcastReceiver) Class.forName(receiver.name).getConstructor().newInstance(), filter);
            }
        }
        // These singletons keep state across tests, and resetting them makes each test start like
        // a new process; the names must match the private fields, or getDeclaredField throws
        // NoSuchFieldException.
        setStatic(SharedPreferenceUtils.class, "mSharedPreferenceUtils", null);
        setStatic(AdsManager.class, "mInterstitialAd", null);
        setStatic(AdsManager.class, "noOfTries", 0);
        AdsManager.isAdmobActive = false;
        AdsManager.isRewardedVideoAdsEnabled = false;
        AdsManager.isExitAdmobAdLoaded = false;
        AdsManager.admobExitadView = null;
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
        // Advances main-looper time by one second; the splash must have started its next intent by
        // then, or nextStarted returns null and MainActivity is built without it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        // Runs queued database tasks and main-thread posts before the activity is handed to the
        // test.
        settle();
        return main;
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void clearStarted() {
        // getNextStartedActivity removes each intent it returns, so polling until it returns null
        // empties the record.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Drops what was started so far, such as a permission request.
        }
    }

    /** Starts the app with the camera permission and lets the Scan tab's preview surface appear. */
    public static ScanFragment openScanTab() {
        // Granted before the app starts; clearStarted then drops any intents the start fired, so
        // later nextStarted calls see only what the scan opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startApp();
        clearStarted();
        SurfaceView surface = main.findViewById(R.id.camera_view);
        // Robolectric never creates a real surface, so each registered callback is told by hand
        // that the surface was created, as the platform would do when the preview appears.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return (ScanFragment) StartTest.currentScreen(main);
    }

    /** The camera that the Scan tab's camera source opened. */
    public static Camera camera(ScanFragment scan) throws Exception {
        // cameraSource and camera are private fields, so reflection reaches them; renaming either
        // one breaks this helper with NoSuchFieldException.
        Field source = ScanFragment.class.getDeclaredField("cameraSource");
        source.setAccessible(true);
        Field camera = CameraSource.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(source.get(scan));
    }

    /** Shows the code to the camera as one preview frame and returns what the app opens. */
    public static Intent showToCamera(ScanFragment scan, String text, BarcodeFormat format) throws Exception {
        Camera camera = camera(scan);
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the frame made below: 1280 by 960 gives an NV21 buffer of
        // 1280*960*3/2 = 1,843,200 bytes.
        parameters.setPreviewSize(1280, 960);
        camera.setParameters(parameters);
        // Hands the frame to the preview callback as the camera would; the intent the app then
        // starts is returned, or null if nothing was started.
        shadowOf(camera).invokePreviewCallback(Codes.nv21(text, format, 1280, 960));
        return shadowOf(scan.requireActivity()).getNextStartedActivity();
    }

    /** Scans the code with the camera and opens the decode screen the way the app does. */
    public static DecodeActivity scanAndDecode(String text, BarcodeFormat format) throws Exception {
        Intent decode = showToCamera(openScanTab(), text, format);
        // Robolectric only records started intents, so the decode intent from the scan is launched
        // here by hand.
        DecodeActivity activity = Robolectric.buildActivity(DecodeActivity.class, decode).setup().get();
        settle();
        return activity;
    }

    /** Presses a toolbar's navigation (up) button. */
    public static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation button is the toolbar's ImageButton child; every ImageButton child
            // found is clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Lets the database thread finish its queue and the main thread run what it posted, twice over. */
    public static void settle() {
        // Two rounds, because a main-thread callback may queue another query, and that query's
        // response is posted back to the main thread.
        for (int i = 0; i < 2; i++) {
            try {
                // An empty task waits behind everything already queued on the single database
                // thread, so get() returns once those have run; any exception from get becomes a
                // test failure.
                DBThread.EXECUTOR.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
