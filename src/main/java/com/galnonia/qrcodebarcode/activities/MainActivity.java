/*
 * Hosts the app's bottom-navigation shell and runs its start-up prompts, ads and exit flow.
 * onCreate wires the navigation view to the nav host. initData then reads the launch count and
 * rating flag through SharedPreferenceUtils to set isShowRatingDialog. initViews fetches remote
 * config, subscribes to messaging and checks NEW_VERSION_NAME for an update dialog when online,
 * and checks NEW_APP for a promo dialog. A successful remote config fetch with ADMOB_ENABLED set
 * calls setAds, and back presses go through showRateAppDialogIfNeeded, which chooses between the
 * rating dialog, the exit bottom sheet and a press-twice-to-exit toast.
 */
package com.galnonia.qrcodebarcode.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.fragments.ExitBottomDialogFragment;
import com.galnonia.qrcodebarcode.utils.AdsManager;
import com.galnonia.qrcodebarcode.utils.SharedPreferenceUtils;
import com.galnonia.qrcodebarcode.utils.Utils;

public class MainActivity extends AppCompatActivity {

    /**
     * Null until setAds runs, which happens only after a successful remote config fetch with
     * ADMOB_ENABLED true, so every lifecycle method checks it before pausing, resuming or
     * destroying.
     */
    AdView mAdView;
    /**
     * Container that AdsManager places the banner into; onDestroy empties it and drops the
     * reference.
     */
    private FrameLayout adContainerView;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    boolean isMoreAppsAlertEnabled;
    /**
     * Static, so it is shared across instances; initData loads it from KEY_APP_LAUNCH_COUNT and
     * nothing in this class increments it.
     */
    public static int appLaunchCount;
    /**
     * Stays null if initData throws before getInstance returns; neverShowRatingDialog and
     * neverShowOtherAppsDialog check for that, while checkForAppUpdate and newAppPromoDialog rely
     * on their catch blocks.
     */
    SharedPreferenceUtils sharedPreferenceUtils = null;
    /**
     * Set by the first back press that reaches the fallback branch and cleared by a runnable 3000
     * ms later, so two presses within three seconds finish the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Passed as the screen label to each analytics event logged in this class.
     */
    private String className = getClass().getSimpleName();
    boolean isAppRated;
    /**
     * Computed once in initData and cleared only by neverShowRatingDialog; setAds also reads it to
     * skip loading the exit ad while a rating prompt is due.
     */
    boolean isShowRatingDialog = false;
    /**
     * Replaced by a new fragment each time showExitBottomSheet runs.
     */
    ExitBottomDialogFragment exitBottomDialogFragment = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarGradiant(MainActivity.this);
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_history, R.id.navigation_generate, R.id.navigation_settings)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Tab selections now navigate the nav host, and the selected tab follows the current
        // destination.
        NavigationUI.setupWithNavController(navView, navController);

        // Order matters: initData sets sharedPreferenceUtils and isShowRatingDialog, which
        // initViews and the dialog checks it starts read.
        initData();
        initViews();
    }

    /**
     * Loads persisted state and decides once per launch whether the rating prompt is due; any
     * failure shows the generic error toast and leaves the fields not yet assigned at their
     * defaults.
     */
    public void initData() {
        try {
            sharedPreferenceUtils = SharedPreferenceUtils.getInstance(getApplicationContext());
            appLaunchCount = sharedPreferenceUtils.getIntValue("KEY_APP_LAUNCH_COUNT", 0);
            isAppRated = sharedPreferenceUtils.getBoolanValue("KEY_APP_RATING", false);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Due on launch counts above 2 that are multiples of 4 while unrated: counts 4, 8 and
            // 12 qualify, while 0 is a multiple of 4 but fails the first test and 6 fails the
            // second.
            isShowRatingDialog = appLaunchCount > 2 && appLaunchCount % 4 == 0 && !isAppRated;
            sharedPreferenceUtils.testDec(getApplicationContext());
        } catch (Exception e) {
            Utils.showToast(MainActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Wires the rate button, then starts the network-dependent work and the promo check; a failure
     * while wiring the button skips the later steps and shows the error toast.
     */
    public void initViews() {
        try {

            AppCompatImageView button_rate = findViewById(R.id.button_rate_id);
            button_rate.setVisibility(View.GONE);
            if (button_rate != null) {
                button_rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Utils.vibrate(MainActivity.this);
                        Utils.openAppInPlayStore(MainActivity.this, getApplicationContext().getPackageName());

                        // Writes KEY_APP_RATING, the key initData reads, so later launches no
                        // longer compute the rating prompt as due.
                        neverShowOtherAppsDialog("KEY_APP_RATING");
                        Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "RATING_TAP", "TRUE");

                    }
                });
                button_rate.setVisibility(View.VISIBLE);
            }


            // Remote config, messaging and the update check need the network; each catches its own
            // exceptions, so one failing does not stop the next.
            if(Utils.isInternetAvailable(MainActivity.this)) {
                fetchRemoteConfigValues();
                FCMMessagingInit();
                checkForAppUpdate();
                newAppPromoDialog();
            }
            // Runs even offline; when the online branch already showed the promo, NEW_APP was
            // cleared, so this call reads an empty value and shows nothing.
            newAppPromoDialog();

        } catch (Exception e) {
            Utils.showToast(MainActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // The banner view is paused and resumed with the activity, but only once setAds has
        // created it.
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.LOG("MainActivity onResume++++");

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdView != null) {
            mAdView.destroy();
        }

        // Removes the banner from its container and drops the reference after the view is
        // destroyed.
        if (adContainerView != null) {
            adContainerView.removeAllViews();
            adContainerView = null;
        }
        // Interstitial cleanup in AdsManager runs even when no banner was created.
        AdsManager.destroyInterestialAds();
    }


    /**
     * super.onBackPressed is never called, so the activity closes only through the finish calls on
     * the paths reached from here; an exception also finishes it.
     */
    @Override
    public void onBackPressed() {
        try {
            showRateAppDialogIfNeeded();
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
            finish();
        }
    }

    /**
     * Chooses the back action in order: rating dialog when due and online, else the exit bottom
     * sheet when online and the exit ad has loaded, else press-twice-to-exit. For example, offline
     * with a rating due, the first press shows the exit toast and a second press within 3000 ms
     * finishes.
     */
    private void showRateAppDialogIfNeeded() {
        try {
            boolean isInternetAvailable = Utils.isInternetAvailable(MainActivity.this);

            if (isShowRatingDialog && isInternetAvailable) {
                createAppRatingDialog().show();
            } else if (isInternetAvailable && AdsManager.isExitAdmobAdLoaded) {
                showExitBottomSheet();
            } else {
                if (doubleBackToExitPressedOnce) {
                    finish();
                } else {
                    doubleBackToExitPressedOnce = true;
                    Utils.showToast(MainActivity.this, getResources().getString(R.string.exit_toast_msg), Toast.LENGTH_LONG);
                }
                // Each fallback press posts its own reset, so the flag set by a press is cleared
                // 3000 ms later whether or not a second press came.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 3000);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
            finish();

        }
    }

    /**
     * Builds the rating prompt around the inflated rating layout; on any exception it finishes the
     * activity and returns null.
     */
    private AlertDialog createAppRatingDialog() {

        try {
            Resources res = getResources();
            String app_name = res.getString(R.string.app_name);
            String title = "Rate " + app_name + " App !!!";
            String message = res.getString(R.string.rate_heading_text);

            String packageName = getPackageName();
            LayoutInflater factory = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because setView hands the view to the dialog.
            final View alertDialogView = factory.inflate(R.layout.rating, null);


            // Cancelling with back or an outside tap runs neither handler, so the activity stays
            // open and the next back press still finds the prompt due.
            return new AlertDialog.Builder(this)
                    .setNeutralButton(getString(R.string.rate_neutral_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing later logs the tap and finishes the activity; the rating
                            // flag is not stored, so the prompt can be due again on a later
                            // qualifying launch count.
                            Utils.vibrate(MainActivity.this);
                            Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "RATING_TAP", "LATER");
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.rate_positive_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.vibrate(MainActivity.this);
                            Utils.openAppInPlayStore(MainActivity.this, packageName);

                            // The last segment of the package name becomes the analytics label.
                            // For example, "com.galnonia.qrcodebarcode" gives "qrcodebarcode".
                            String[] array = packageName.split("\\.");
                            String packageLastSegment = array[array.length - 1];
                            Utils.LOG("appName: " + packageLastSegment);
                            Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "RATING_TAP", packageLastSegment);
                            // Clears the prompt for this and later launches; the activity stays
                            // open, so the next back press moves on to the exit sheet or the
                            // press-twice path.
                            neverShowRatingDialog();
                        }
                    })
                    .setMessage(message)
                    .setTitle(title)
                    .setView(alertDialogView)
                    .create();
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
            finish();
        }
        return null;

    }

    /**
     * Stores KEY_APP_RATING, the key initData reads to decide whether the rating dialog is due,
     * and clears the flag so the next back press in this launch does not show it again.
     */
    public void neverShowRatingDialog() {
        try {
            if (sharedPreferenceUtils != null) {
                sharedPreferenceUtils.setValue("KEY_APP_RATING", true);
            }
            isAppRated = true;
            isShowRatingDialog = false;
        } catch (Exception e) {
            Utils.showToast(MainActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);
        }
    }


    /**
     * Stores true under the given key; the rate button is its caller in this class and passes
     * KEY_APP_RATING. A null sharedPreferenceUtils makes it do nothing.
     */
    public void neverShowOtherAppsDialog(String key) {
        try {
            if (sharedPreferenceUtils != null) {
                sharedPreferenceUtils.setValue(key, true);
            }
        } catch (Exception e) {
            Utils.showToast(MainActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);
        }
    }


    /**
     * Runs from the remote config callback when ADMOB_ENABLED is true: creates a fresh banner view
     * for the main ad container, requests the exit ad and sets up the interstitial, logging any
     * failure.
     */
    public void setAds() {
        try {
            adContainerView = findViewById(R.id.adView_main);
            mAdView = new AdView(this);
            AdsManager.showAdmobBannerAd(MainActivity.this, adContainerView, mAdView);

            // The exit ad is requested only when no rating prompt is due; when one is due, back
            // presses are taken by the rating dialog first.
            if (!isShowRatingDialog) {
                AdsManager.loadExitBottomSheetAd(MainActivity.this);
            }
            AdsManager.setAdmobInterstialAd(this);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Shows a new exit bottom sheet under a fixed tag; if showing it fails, the activity finishes
     * instead.
     */
    public void showExitBottomSheet() {
        try {

            exitBottomDialogFragment = ExitBottomDialogFragment.newInstance();
            exitBottomDialogFragment.show(getSupportFragmentManager(), "add_exit_dialog_fragment");
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
            finish();
        }

    }


    /**
     * Requests the instance ID asynchronously; the topic subscription and token log run in the
     * completion callback, and only when the request succeeded.
     */
    public void FCMMessagingInit() {

        try {
            // Get token
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Utils.LOG("getInstanceId failed: " + task.getException());
                                return;
                            }

                            // Subscribe to topic channel
                            FirebaseMessaging.getInstance().subscribeToTopic("all");

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            // Log token
                            Utils.LOG("token: " + token);
                        }
                    });
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Shows a one-time update dialog when NEW_VERSION_NAME holds a value other than its default
     * "1.0" that is newer than VERSION_NAME. Any exception, including one from a null
     * sharedPreferenceUtils, is printed.
     */
    public void checkForAppUpdate() {

        try {

            String newAppVersion = sharedPreferenceUtils.getStringValue("NEW_VERSION_NAME", "1.0");
            Utils.LOG("newAppVersion:" + newAppVersion);
            // "1.0" serves as the no-update marker, which is why the key is set back to it after
            // the dialog is shown.
            if (newAppVersion != null && !newAppVersion.equals("1.0")) {
                String current_version_name = sharedPreferenceUtils.getStringValue("VERSION_NAME", "1.0");
                // Both version names are compared part by part as numbers, so "1.10" is newer than
                // "1.9". A part that is not a number throws NumberFormatException, the catch
                // swallows it, and no dialog appears.
                if (Utils.isNewerVersion(current_version_name, newAppVersion)) {


                    Resources resources = getResources();
                    String update_title = resources.getString(R.string.new_update_heading);
                    String update_desc = resources.getString(R.string.new_update_content);

                    final Dialog dialog = new Dialog(MainActivity.this);


                    // Reuses the promo layout, filling its banner, texts and button label for the
                    // update case.
                    dialog.setContentView(R.layout.dialog_newapp);


                    ImageView banner = dialog.findViewById(R.id.newapp_banner);
                    TextView title = dialog.findViewById(R.id.dialog_newapp_title);
                    TextView desc = dialog.findViewById(R.id.dialog_newapp_desc);
                    Button download = dialog.findViewById(R.id.dialog_newapp_havealook);
                    ImageView cancel = dialog.findViewById(R.id.dialog_newapp_close);


                    banner.setImageResource(R.drawable.app_update);
                    title.setText(update_title);
                    desc.setText(update_desc);
                    download.setText("Update");

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.vibrate(MainActivity.this);
                            dialog.dismiss();
                            Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "NEW_APP", "NEW_APP_SKIP");
                        }
                    });
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.vibrate(MainActivity.this);
                            // Opens this app's own store listing, unlike the promo dialog, which
                            // opens the promoted package.
                            Utils.openAppInPlayStore(MainActivity.this, getPackageName());
                            dialog.dismiss();
                            Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "NEW_APP", "NEW_APP_UPDATE");
                        }
                    });


                    dialog.show();

                    // Reset so the update dialog is shown only once
                    sharedPreferenceUtils.setValue("NEW_VERSION_NAME","1.0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows a one-time promo for another app from the NEW_APP preference string, downloading its
     * banner from Firebase Storage, then clears the value; an empty or absent value does nothing.
     */
    public void newAppPromoDialog() {

        try {
            String newAppPromo = sharedPreferenceUtils.getStringValue("NEW_APP", "");

            if (newAppPromo != null && !newAppPromo.isEmpty()) {

                // Format: title@@description@@package@@image path@@rating
                String[] items = newAppPromo.split("@@", -1);
                // The -1 limit keeps trailing empty fields, so "A@@B@@pkg@@img/x.png@@" yields
                // five items with an empty rating. A value with fewer than five fields throws on
                // indexing, the catch prints it, and NEW_APP stays set, so the next check tries
                // again.
                String title = items[0];
                String desc = items[1];
                String pkg = items[2];
                String imagepath = items[3];
                String rating = items[4];

                String newDesc = Utils.replaceNewLineBR(desc);

                final Dialog dialog = new Dialog(MainActivity.this);

                //setting custom layout to dialog

                dialog.setContentView(R.layout.dialog_newapp);


                final ImageView banner = dialog.findViewById(R.id.newapp_banner);
                TextView dTitle = dialog.findViewById(R.id.dialog_newapp_title);
                TextView dDesc = dialog.findViewById(R.id.dialog_newapp_desc);
                TextView dRating = dialog.findViewById(R.id.newapp_rating);
                Button download = dialog.findViewById(R.id.dialog_newapp_havealook);
                ImageView cancel = dialog.findViewById(R.id.dialog_newapp_close);


                int defaultImageId = R.drawable.new_app_banner;
                // The image path from the fourth field is resolved relative to the root of the
                // default storage bucket.
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();


                //Create a reference with an initial file path and name
                StorageReference pathReference = storageRef.child(imagepath);


                // getBytes fails for files over this cap of 1,048,576 bytes, and the failure
                // listener then shows the bundled banner.
                final long ONE_MEGABYTE = 1024 * 1024;
                pathReference.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // decodeByteArray returns null for bytes that are not a decodable image,
                        // which leaves the banner empty rather than falling back to the bundled
                        // one.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        banner.setImageBitmap(bitmap);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Fall back to the bundled banner
                        banner.setImageResource(defaultImageId);
                    }
                });


                dTitle.setText(title);
                dDesc.setText(newDesc);

                // An empty rating field keeps whatever text the layout gives that view.
                if (!rating.isEmpty()) {
                    dRating.setText(rating);
                }

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.vibrate(MainActivity.this);
                        dialog.dismiss();
                        Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "NEW_APP", "NEW_APP_SKIP");
                    }
                });

                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.vibrate(MainActivity.this);
                        dialog.dismiss();
                        // Opens the promoted package from the third field, not this app.
                        Utils.openAppInPlayStore(MainActivity.this, pkg);
                        Utils.showToast(MainActivity.this,getString(R.string.thankyou_toast), Toast.LENGTH_LONG);
                        Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "NEW_APP", "NEW_APP_INSTALL");
                    }
                });


                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;
                int screenHeight = displaymetrics.heightPixels;


                // Size the dialog relative to the screen
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();

                // Copying first keeps the window's other attributes, so only width and height
                // change.
                params.copyFrom(dialog.getWindow().getAttributes());
                // For a 1080x1920 display this gives 972x1536; the casts truncate fractional
                // pixels.
                params.width = (int) (screenWidth * 0.9f);
                params.height = (int) (screenHeight * 0.8f);

                dialog.getWindow().setAttributes(params);

                dialog.show();

                // Clear so the promo is shown only once
                sharedPreferenceUtils.setValue("NEW_APP","");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Configures Firebase Remote Config and fetches it; the result callback pushes the ad settings
     * into AdsManager and starts ads when they are enabled.
     */
    public void fetchRemoteConfigValues() {

        try {


            Utils.LOG("fetchRemoteConfigValues++++++++++");

            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Within 3600 seconds of the last successful fetch, fetchAndActivate serves cached
            // values instead of contacting the server.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // Values from the XML defaults apply to any key the server has not provided.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // Registering with the activity removes the listener when the activity stops, so a
            // fetch that completes later does not run this code.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        // updated is true only when newly fetched values were activated; the
                        // settings below are read either way.
                        boolean updated = task.getResult();
                        Utils.LOG("firebase Config params updated: " + updated);

                        boolean isAdmob = mFirebaseRemoteConfig.getBoolean("ADMOB_ENABLED");
                        boolean isMoreAppsAlert = mFirebaseRemoteConfig.getBoolean("MORE_APPS_ALERT_ENABLED");
                        boolean isRewardedVideoAdsEnabled = mFirebaseRemoteConfig.getBoolean("REWARDED_ADS_ENABLED");
                        long nativeAdsPercentage = mFirebaseRemoteConfig.getLong("NATIVE_ADS_PERCENTAGE");

                        AdsManager.isAdmobActive = isAdmob;
                        AdsManager.isRewardedVideoAdsEnabled = false;
                        AdsManager.nativeAdsPercentage = nativeAdsPercentage;

                        isMoreAppsAlertEnabled = isMoreAppsAlert;

                        Utils.LOG("isAdmob enabled: " + isAdmob);
                        Utils.LOG("isRewardedVideoAdsEnabled: " + isRewardedVideoAdsEnabled);
                        Utils.LOG("nativeAdsPercentage: " + nativeAdsPercentage);

                        // A failed fetch skips this block, so setAds is not called and no banner
                        // appears on this launch.
                        if (AdsManager.isAdmobActive) {
                            setAds();
                        }
                    }
                }
            });


        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);

        }
    }


    // Shows the screen size and density bucket and returns a size value for it
    public int differentDensityAndScreenSize(Context context) {

        // 20 is returned for small screens and for any size bucket that none of the four branches
        // matches, in which case the toast text is empty.
        int dimen_max = 20;
        String device_type = "";

        if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            device_type = "small";
            int density = context.getResources().getDisplayMetrics().densityDpi;
            // Density must equal a bucket constant exactly; a 420 dpi device, between xhdpi and
            // xxhdpi, takes the default branch in every size group.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    device_type = device_type + "-ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    device_type = device_type + "-mdpi";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    device_type = device_type + "-tvdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    device_type = device_type + "-hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    device_type = device_type + "-xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    device_type = device_type + "-xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    device_type = device_type + "-xxxhdpi";
                    break;
                default:
                    device_type = device_type + "-unknown";
                    break;
            }
            dimen_max = 20;

        } else if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            device_type = "normal";
            int density = context.getResources().getDisplayMetrics().densityDpi;
            // On normal screens the density picks the value: for example, xhdpi gives
            // "normal-xhdpi" and 90, while an unlisted density gives 82.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    device_type = device_type + "-ldpi";
                    dimen_max = 82;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    device_type = device_type + "-mdpi";
                    dimen_max = 82;
                    break;
                case DisplayMetrics.DENSITY_TV:
                    device_type = device_type + "-tvdpi";
                    dimen_max = 96;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    device_type = device_type + "-hdpi";
                    dimen_max = 82;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    device_type = device_type + "-xhdpi";
                    dimen_max = 90;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    device_type = device_type + "-xxhdpi";
                    dimen_max = 96;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    device_type = device_type + "-xxxhdpi";
                    dimen_max = 96;
                    break;
                default:
                    device_type = device_type + "-unknown";
                    dimen_max = 82;
                    break;
            }

        } else if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            device_type = "large";
            int density = context.getResources().getDisplayMetrics().densityDpi;
            // Large screens return 125 for tvdpi and for xhdpi and above, and 78 otherwise.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    device_type = device_type + "-ldpi";
                    dimen_max = 78;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    device_type = device_type + "-mdpi";
                    dimen_max = 78;
                    break;
                case DisplayMetrics.DENSITY_TV:
                    device_type = device_type + "-tvdpi";
                    dimen_max = 125;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    device_type = device_type + "-hdpi";
                    dimen_max = 78;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    device_type = device_type + "-xhdpi";
                    dimen_max = 125;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    device_type = device_type + "-xxhdpi";
                    dimen_max = 125;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    device_type = device_type + "-xxxhdpi";
                    dimen_max = 125;
                    break;
                default:
                    device_type = device_type + "-unknown";
                    dimen_max = 78;
                    break;
            }

        } else if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            device_type = "xlarge";

            int density = context.getResources().getDisplayMetrics().densityDpi;
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    device_type = device_type + "-ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    device_type = device_type + "-mdpi";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    device_type = device_type + "-tvdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    device_type = device_type + "-hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    device_type = device_type + "-xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    device_type = device_type + "-xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    device_type = device_type + "-xxxhdpi";
                    break;
                default:
                    device_type = device_type + "-unknown";
                    break;
            }


            // Extra-large screens return 125 whatever the density; the switch only names the
            // bucket.
            dimen_max = 125;

        }

        // The toast is shown on this activity, not on the passed context, and displays the bucket
        // name, such as "large-hdpi".
        Toast.makeText(this, device_type, Toast.LENGTH_SHORT).show();

        return dimen_max;
    }

}
