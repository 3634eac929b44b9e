/*
 * Checks the app's Firebase messaging service, its launch-time token and topic requests, its ad
 * state in AdsManager and its analytics events, all under Robolectric. Push tests either send a
 * real C2DM broadcast, so the messaging library itself delivers the message, or call
 * onMessageReceived directly through receive(). They then check the strings stored in the
 * "MyPreferences" file and the notifications posted. setUp clears the shared test state before
 * each test, because AdsManager flags and the recorded analytics list are static and outlive a
 * single test.
 */
package com.galnonia.qrcodebarcode;

import static com.galnonia.qrcodebarcode.AppTestSupport.scanAndDecode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.galnonia.qrcodebarcode.activities.DecodeActivity;
import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.scheduling.MyFirebaseMessagingService;
import com.galnonia.qrcodebarcode.utils.AdsManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Push messages, messaging and remote config at launch, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The list is static, so without clearing it could still hold events logged by an earlier
        // test, and the contains checks could pass on stale entries.
        RecordingAnalytics.events.clear();
    }

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key. For example, receive("type", "APP_NEW") builds a message whose data is just
     * type=APP_NEW. The service is set up by Robolectric and called directly, which skips the
     * library's broadcast path.
     */
    private static void receive(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@gcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    @Test
    public void anUpdatePushFromPlayServicesStoresTheVersionAndNotifies() throws Exception {
        // The installed version is recorded as 1.2, so the pushed 2.5 is newer.
        prefs.edit().putString("VERSION_NAME", "1.2").commit();
        Application app = RuntimeEnvironment.getApplication();
        // An ordered broadcast with the C2DM RECEIVE action, aimed at the app's own package,
        // reaches the messaging library's receiver as if Play Services had sent it. The extras
        // become the message data, here flat keys rather than a JSON payload.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "sender").putExtra("type", "APP_UPDATE").putExtra("appVersion", "2.5")
                .putExtra("silent", "false").putExtra("not_title", "Update").putExtra("not_msg", "Version 2.5"), null);
        // Polls up to 100 times, 50 ms apart (about 5 s), until a notification appears. Idling
        // runs main-thread work, and the sleep gives the library's background threads time to run.
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // Starting the service that the library asks for is the host's step, which Robolectric leaves out.
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null) {
                // Flags 0 and start id i, so each start in the loop gets its own id.
                Robolectric.buildService(MyFirebaseMessagingService.class, start).create().startCommand(0, i);
            }
        }
        assertEquals("2.5", prefs.getString("NEW_VERSION_NAME", null));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("1000", notification.getChannelId());
        assertEquals("Update", shadowOf(notification).getContentTitle().toString());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewAppMessageStoresThePromoForAnAppNotInstalledAndNotifies() {
        // For APP_NEW the details come as JSON under "notification". The stored value joins title,
        // message, package, banner and rating with "@@", in that order.
        receive("type", "APP_NEW", "silent", "false", "notification", "{\"package\":\"com.example.other\",\"not_title\":\"New\","
                + "\"not_msg\":\"Try it\",\"bannerUrl\":\"banners/new.png\",\"rating\":\"4.5\"}");
        assertEquals("New@@Try it@@com.example.other@@banners/new.png@@4.5", prefs.getString("NEW_APP", null));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // This promo names the app's own package, which is installed, so the stored promo from the
        // first message must stay as it was.
        receive("type", "APP_NEW", "silent", "false", "notification", "{\"package\":\"com.galnonia.qrcodebarcode\",\"not_title\":\"Me\"}");
        assertEquals("New@@Try it@@com.example.other@@banners/new.png@@4.5", prefs.getString("NEW_APP", null));
    }

    @Test
    public void anUpdateToVersionOneTenOverOneNineNotifies() {
        prefs.edit().putString("VERSION_NAME", "1.9").commit();
        // The two versions are compared part by part: 10 > 9, so 1.10 is newer. Read as a decimal
        // or compared as strings, 1.10 would come before 1.9 and no notification would be posted.
        receive("type", "APP_UPDATE", "appVersion", "1.10", "silent", "false", "not_title", "T", "not_msg", "M");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void silentOldUnknownAndMalformedMessagesPostNothing() {
        prefs.edit().putString("VERSION_NAME", "1.2").commit();
        // No "silent" entry: the version must still be stored, yet nothing may be posted.
        receive("type", "APP_UPDATE", "appVersion", "2.5", "not_title", "T", "not_msg", "M");
        assertEquals("2.5", prefs.getString("NEW_VERSION_NAME", null));
        // 1.1 is older than the recorded 1.2.
        receive("type", "APP_UPDATE", "appVersion", "1.1", "silent", "false", "not_title", "T", "not_msg", "M");
        prefs.edit().putString("VERSION_NAME", "1.0").commit();
        receive("type", "APP_UPDATE", "appVersion", "3.0", "silent", "false", "not_title", "T", "not_msg", "M");
        // Unknown type; its 4.0 must not reach NEW_VERSION_NAME, which the check below shows still
        // holds 3.0.
        receive("type", "SOMETHING_ELSE", "appVersion", "4.0");
        // APP_NEW without its "notification" JSON; NEW_APP must stay unset, which the "" default
        // below shows.
        receive("type", "APP_NEW", "silent", "false");
        assertEquals("3.0", prefs.getString("NEW_VERSION_NAME", null));
        assertEquals("", prefs.getString("NEW_APP", ""));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void atLaunchTheAppGetsItsTokenFromPlayServicesAndSubscribesToTopicAll() throws Exception {
        AppTestSupport.startApp();
        Intent topic = null;
        // Waits up to 200 × 50 ms (about 10 s) for a recorded request carrying gcm.topic
        // "/topics/all". The inner loop keeps the last match, and the outer loop stops as soon as
        // one is found.
        for (int i = 0; i < 200 && topic == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (Intent request : PlayServicesStandIn.requests) {
                topic = "/topics/all".equals(request.getStringExtra("gcm.topic")) ? request : topic;
            }
        }
        assertNotNull(topic);
        // The first recorded request is taken to be the token request, whose scope must be "*".
        Intent token = PlayServicesStandIn.requests.get(0);
        assertEquals("*", token.getStringExtra("scope"));
        assertEquals(PlayServicesStandIn.token(token), FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void remoteConfigDefaultsTurnAdsOnAndSetAdsPlacesTheBannerAndTheExitAndInterstitialAds() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        assertTrue(AdsManager.isAdmobActive);
        assertTrue(((FrameLayout) main.findViewById(R.id.adView_main)).getChildAt(0) instanceof AdView);
        assertNotNull(AdsManager.admobExitadView);
        // mInterstitialAd is a private static field, so it is read by reflection, with get(null)
        // because there is no instance.
        java.lang.reflect.Field interstitial = AdsManager.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        assertNotNull(interstitial.get(null));
    }

    @Test
    public void aRewardedVideoLoadedWhenTheMainScreenIsDestroyedIsLoadedAnewAfterwards() {
        MainActivity main = AppTestSupport.startApp();
        // These lines put AdsManager in the state of a rewarded video that loaded but was never
        // shown. The test then requires that destroying the ads and loading again still leaves a
        // rewarded-video instance.
        AdsManager.isRewardedVideoAdsEnabled = true;
        AdsManager.isRewardedVideoAdShown = false;
        AdsManager.mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(main);
        AdsManager.isRewardedVideoLoaded = true;
        AdsManager.destroyInterestialAds();
        AdsManager.loadRewardedVideoAd(main);
        assertNotNull(AdsManager.mRewardedVideoAd);
    }

    @Test
    public void whileAdsAreActiveTheDecodeScreenHasABannerAndBackFinishesItWhenNoAdIsReady() throws Exception {
        DecodeActivity decode = scanAndDecode("ads", BarcodeFormat.QR_CODE);
        assertTrue(((FrameLayout) decode.findViewById(R.id.adView_decode)).getChildAt(0) instanceof AdView);
        // Eight registered clicks. The test requires that no interstitial is shown before Back and
        // that one is shown after it. Back must also finish the screen.
        for (int i = 0; i < 8; i++) {
            AdsManager.updateUserClicks();
        }
        assertFalse(AdsManager.showInterstitialAd());
        decode.onBackPressed();
        assertTrue(AdsManager.showInterstitialAd());
        assertTrue(decode.isFinishing());
    }

    /** Records what the app logs to Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Each entry is the event name followed by " key=value" for every parameter, in sorted key
         * order so the strings are stable. Logging EVENT with ACTIVITY and ACTIVE_VIEW both set to
         * ScanFragment gives "EVENT ACTIVE_VIEW=ScanFragment ACTIVITY=ScanFragment", since E sorts
         * before I. A parameter that is not a String is recorded as "=null", because
         * Bundle.getString returns null for it.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            StringBuilder event = new StringBuilder(name);
            for (String key : new TreeSet<>(params.keySet())) {
                event.append(' ').append(key).append('=').append(params.getString(key));
            }
            events.add(event.toString());
        }
    }

    @Test
    @Config(shadows = RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void screensAndActionsLogTheirEvents() {
        MainActivity main = AppTestSupport.startApp();
        main.findViewById(R.id.gallery_layout).performClick();
        main.findViewById(R.id.button_rate_id).performClick();
        assertTrue(RecordingAnalytics.events.contains("EVENT ACTIVE_VIEW=ScanFragment ACTIVITY=ScanFragment"));
        assertTrue(RecordingAnalytics.events.contains("EVENT ACTIVITY=ScanFragment SCAN_VIEW_BUTTONS=GALLERY"));
        assertTrue(RecordingAnalytics.events.contains("EVENT ACTIVITY=MainActivity RATING_TAP=TRUE"));
    }
}
