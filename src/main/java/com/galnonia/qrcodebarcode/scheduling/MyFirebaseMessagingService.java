/*
 * Receives Firebase Cloud Messaging data messages and acts on their "type" field: APP_UPDATE
 * records an advertised version and APP_NEW records a promoted app, each possibly raising a
 * notification. onMessageReceived passes the data map to handleNotifications, which turns it into
 * JSON and dispatches to checkAppUpdate or setNewAppBanner. Those two store what they read through
 * SharedPreferenceUtils when their conditions hold, and call showNotification only when "silent"
 * is exactly "false", then set IS_NOTIFICATION_OPENED to false. showNotification creates the
 * channel on Android O and later, plays the default sound and posts a notification that opens
 * MainActivity.
 */
package com.galnonia.qrcodebarcode.scheduling;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.db.AppDatabase;
import com.galnonia.qrcodebarcode.utils.SharedPreferenceUtils;
import com.galnonia.qrcodebarcode.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    AppDatabase appDatabase = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.LOG("MyFirebaseMessagingService onCreate+++++++");
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Utils.LOG("onMessageReceived+++++++");

        if (remoteMessage == null)
            return;

        Utils.LOG("From: " + remoteMessage.getFrom());

        Utils.LOG("size data: " + remoteMessage.getData().size());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Utils.LOG("Message data payload: " + remoteMessage.getData());
            handleNotifications(remoteMessage.getData());
        }
    }

    /**
     * Called when the FCM registration token is created or refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Utils.LOG("Refreshed token received");

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Utils.LOG("token received");
    }

    //Get the data received from Push notification call appropriate services
    private void handleNotifications(Map<String, String> data) {

        try {
            // The map's values are all strings, so every field read later with getString,
            // including the nested JSON, arrives as text.
            JSONObject jObject = new JSONObject(data);
            Utils.LOG("handleNotifications: " + jObject.toString());

            // A payload without "type" keeps the empty string and matches neither branch, as does
            // any unknown type, so nothing further happens.
            String type = "";

            if(jObject.has("type"))
                type = jObject.getString("type");

            if(type.equals("APP_UPDATE")){
                checkAppUpdate(jObject);
            } else if (type.equals("APP_NEW")) {
                setNewAppBanner(jObject);
            }
        } catch (JSONException e) {
            Utils.LOG_EXCEPTION(e);
        } catch (Exception ex) {
            Utils.LOG_EXCEPTION(ex);
        }
    }

    //Checking whether new update is available or not
    private void checkAppUpdate(JSONObject jObject) {
        Utils.LOG("checkAppUpdate++++++");
        try {
            String appVersion = null;
            if (jObject.has("appVersion"))
                appVersion = jObject.getString("appVersion");

            // Without appVersion nothing is stored or shown; with it, NEW_VERSION_NAME is updated
            // even for silent messages, before the silent check runs.
            if (appVersion != null) {
                SharedPreferenceUtils sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this.getApplicationContext());
                sharedPreferenceUtils.setValue("NEW_VERSION_NAME", appVersion);

                String isSilent = "";
                if (jObject.has("silent"))
                    isSilent = jObject.getString("silent");

                // Only the exact string "false" triggers a notification; a missing "silent" key
                // leaves an empty string and counts as silent.
                if (isSilent.equals("false")) {
                    String currentVersionName = sharedPreferenceUtils.getStringValue("VERSION_NAME", "1.0");


                    // A stored version of "1.0", which is also the fallback when VERSION_NAME was
                    // never saved, skips the comparison entirely. Example: stored "1.9" and pushed
                    // "1.10" pass both checks, so a notification built from not_title and not_msg
                    // is shown.
                    if (!currentVersionName.equals("1.0")) {
                        // Versions compare part by part as numbers, so "1.10" ranks above "1.9". A
                        // non-numeric part throws NumberFormatException, which is caught in
                        // handleNotifications.
                        if (Utils.isNewerVersion(currentVersionName, appVersion)) {
                            String not_title = "";
                            if(jObject.has("not_title"))
                                not_title = jObject.getString("not_title");

                            String not_msg = "";
                            if(jObject.has("not_msg"))
                                not_msg = jObject.getString("not_msg");

                            showNotification(not_title, not_msg);
                            sharedPreferenceUtils.setValue("IS_NOTIFICATION_OPENED", false);
                        }
                    }
                }
            }

            Utils.LOG("appVersion: " + appVersion);

        } catch (JSONException e) {
            Utils.LOG_EXCEPTION(e);
        }

    }

    private void setNewAppBanner(JSONObject mainJobj) {
        Utils.LOG("setNewAppBanner++++++");

        try{
            // The promoted app's details sit in a nested JSON string under "notification"; a
            // missing key throws JSONException, which is caught below and ends the method.
            String notJsonobject = mainJobj.getString("notification");
            Utils.LOG("notJsonobject : " +notJsonobject);

            JSONObject jObject= new JSONObject(notJsonobject);
            String pkgName = "";

            if(jObject.has("package"))
                pkgName = jObject.getString("package");

            boolean isAppInstalled = Utils.appInstalledOrNot(pkgName,this.getApplicationContext());

            // Nothing is stored or shown when the promoted package is already installed on the
            // device.
            if(!isAppInstalled)
            {
                String notTitle = "";
                if(jObject.has("not_title"))
                    notTitle = jObject.getString("not_title");

                String notMsg = "";
                if(jObject.has("not_msg"))
                    notMsg = jObject.getString("not_msg");

                String bannerUrl   = "";
                if(jObject.has("bannerUrl"))
                    bannerUrl  = jObject.getString("bannerUrl");

                String rating   = "";
                if(jObject.has("rating"))
                    rating  = jObject.getString("rating");

                Utils.LOG( "setNewAppBanner: "+bannerUrl+"@@"+pkgName+"@@"+pkgName);

                SharedPreferenceUtils sharedPreferenceUtils =SharedPreferenceUtils.getInstance(this.getApplicationContext());
                // Five fields joined by "@@" in fixed order: title, message, package, banner URL,
                // rating. Example: "Scan", "Try it", "a.b", "u", "4.5" become "Scan@@Try
                // it@@a.b@@u@@4.5"; absent fields leave empty slots.
                sharedPreferenceUtils.setValue("NEW_APP",notTitle+"@@"+notMsg+"@@"+pkgName+"@@"+bannerUrl+"@@"+rating);

                String isSilent ="";

                // Unlike the fields above, the silent flag is read from the outer payload, not
                // from the nested notification object.
                if (mainJobj.has("silent"))
                    isSilent = mainJobj.getString("silent");

                if(isSilent.equals("false")){
                    showNotification(notTitle,notMsg);
                    sharedPreferenceUtils.setValue("IS_NOTIFICATION_OPENED", false);
                }
            }
        }  catch (JSONException e) {
            Utils.LOG_EXCEPTION(e);
        }

    }

    public void showNotification(String title, String desc) {
        try {


            // Both title and text must be non-empty; otherwise the method returns without posting
            // anything. A null argument throws here and is logged by the outer catch.
            if (!title.isEmpty() && !desc.isEmpty()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task by clearing
                // activities above it; FLAG_ONE_SHOT makes this pending intent usable for a single
                // launch.
                PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                String channelId = getString(R.string.default_notification_channel_id);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Since android Oreo notification channel is needed.

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (notificationManager != null) {
                        // The channel is created only when none exists with this id, so its
                        // settings are fixed at the first notification and later calls leave it
                        // unchanged.
                        NotificationChannel chan = notificationManager.getNotificationChannel("1000");
                        if (chan == null) {
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            NotificationChannel mChannel = new NotificationChannel("1000", "CHANNEL_Captions", importance);
                            String description = "This is Cool Captions Channel";
                            mChannel.setDescription(description);

                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.RED);
                            mChannel.setShowBadge(true);

                            mChannel.enableVibration(false);
                            mChannel.setVibrationPattern(new long[]{0});

                            notificationManager.createNotificationChannel(mChannel);
                        }
                    }
                }

                // The sound is played directly in its own try, so a failure to get or play the
                // ringtone is logged and the notification is still posted.
                try {
                    Ringtone r = RingtoneManager.getRingtone(this, defaultSoundUri);
                    r.play();
                } catch (Exception e) {
                    Utils.LOG_EXCEPTION(e);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.not_icon)
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL);


                // Every notification uses id 0, so a new one replaces any earlier one still
                // showing rather than stacking.
                notificationManager.notify(0 /* ID of notification */, builder.build());
            }
        } catch (Exception ex) {
            Utils.LOG_EXCEPTION(ex);
        }

    }


}
