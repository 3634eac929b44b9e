/*
 * Provides static helpers used across the app's screens: connectivity checks, progress dialogs,
 * vibration and beep feedback gated by the default shared preferences, version comparison, styled
 * toasts, store, share and e-mail intents, asset loading, database deletion and analytics events.
 * Many failures are caught and either logged through LOG_EXCEPTION or shown as a toast rather than
 * thrown. YEK is shared mutable state that SharedPreferenceUtils.testDec may replace.
 */
package com.galnonia.qrcodebarcode.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.qrcodebarcode.R;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * The field is public and non-final, so SharedPreferenceUtils.testDec can overwrite it in
     * place and readers see whichever form was stored last.
     */
    public static String  YEK = "Z3ZhcHBzZ3ZhcHBzMTIzNA==";

    public static boolean isInternetAvailable(Context mContext) {
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself connected; with no
        // active network the first check short-circuits.
        return (conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnected());
    }

    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // The dialog is shown before its content view is set. If the window token is invalid,
            // the exception is logged and the dialog is still configured and returned, so callers
            // always get a dialog to pass to hideProgressDialog.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            LOG_EXCEPTION(e);
        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the my_progress layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.my_progress);
        return dialog;
    }

    public static void hideProgressBar(final ProgressBar progressBar) {
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    public static void hideProgressDialog(final ProgressDialog progressDialog) {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public static void vibrate(Context mContext) {
        // Read from the default shared preferences, not the "MyPreferences" file used by
        // SharedPreferenceUtils; an unset key counts as enabled.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean vibrate = sharedPref.getBoolean(mContext.getString(R.string.key_vibrate), true);
        if(vibrate) {
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // A 25 ms pulse, shorter than the 100 ms one in makeScanVibrate.
            v.vibrate(25);
        }
    }

    public static void makeScanVibrate(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean vibrate = sharedPref.getBoolean(mContext.getString(R.string.key_vibrate), true);
        if(vibrate) {
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
        }
    }

    public static void makeBeepSound(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean beep = sharedPref.getBoolean(mContext.getString(R.string.key_beep), true);
        if(beep) {
            // Plays the call-guard tone for 100 ms on the alarm stream at full volume. The
            // preference defaults to on when unset.
            final ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneGen.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 100);
            // Released once the tone has played, so each beep frees its native tone player.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms after the tone starts, twice its 100 ms length, so release does
                    // not cut the tone short.
                    toneGen.release();
                }
            }, 200);
        }
    }

    /**
     * Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9" and
     * "1.2" equals "1.2.0". A part that is not a number throws NumberFormatException.
     */
    public static boolean isNewerVersion(String currentVersion, String newVersion) {
        String[] current = currentVersion.split("\\.");
        String[] next = newVersion.split("\\.");
        for (int i = 0; i < Math.max(current.length, next.length); i++) {
            int currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
            int nextPart = i < next.length ? Integer.parseInt(next[i]) : 0;
            // Returns at the first differing part, so later parts are never parsed. For example,
            // "2.x" against "1.5" compares 2 with 1 and returns false without reading "x". Equal
            // versions fall through to false.
            if (currentPart != nextPart) {
                return currentPart < nextPart;
            }
        }
        return false;
    }

    public static void showToast(Context mContext, String toastText, int lengthLong) {
        Toast toast = Toast.makeText(mContext, toastText, lengthLong);
        // Styles the toast by finding the message TextView in its default view and setting the
        // Montserrat font on it.
        TextView v = toast.getView().findViewById(android.R.id.message);
        Typeface typeface = ResourcesCompat.getFont(mContext, R.font.montserrat_regular);
        v.setTypeface(typeface);
        toast.show();
    }

    public static void LOG_EXCEPTION(Exception e) {
        Log.e(Constants.TAG, "Exception: ",e);
    }

    public static void setStatusBarGradiant(Activity activity) {
        // Does nothing below API 21. On newer devices it makes the status bar transparent, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the gradient window background show behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * uri is passed to the package manager as a package name; a NameNotFoundException means the
     * package is not installed and yields false.
     */
    public static boolean appInstalledOrNot(String uri,Activity activity) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Performs the same check for callers holding only a Context.
     */
    public static boolean appInstalledOrNot(String uri,Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static int getVersionCode(Context context) {
        // A null context fails fast with IllegalArgumentException. An
        // UnsupportedOperationException from the lookup yields 1, and any other exception,
        // including a missing package, is rethrown wrapped in RuntimeException.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (UnsupportedOperationException e) {
            return 1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String replaceNewLineBR(String text) {
        if (text != null)
            return text.replaceAll("(<br />)", "\n").replaceAll("(<br/>)", "\n").replaceAll("(<br>)", "\n").replaceAll("(<br >)", "\n");
        return "";
    }

    public static boolean isTablet(Context mContext) {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        // Computes the physical diagonal from pixels over dots per inch: 1200x1920 at 240 dpi is 5
        // by 8 inches, a diagonal of about 9.4, so it counts as a tablet at the 7-inch threshold.
        return diagonalInches >= 7.0;
    }

    public static Uri getStoreImageFromAssets(Context mContext, String imageName) {
        // Only builds an asset URI under the app_icons folder; whether the file exists is not
        // checked.
        return Uri.parse("file:///android_asset/app_icons/" + imageName);
    }

    public static Bitmap getBitmapFromAsset(Context mContext, int imageIndex) {
        AssetManager assets = mContext.getAssets();
        Bitmap bitmap = null;
        // Index 3 opens bg/category_3.jpg. Try-with-resources closes the stream, and a missing
        // file leaves bitmap null.
        try (InputStream istr = assets.open("bg/category_" + imageIndex + ".jpg")) {
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            // Missing asset: return null.
        }
        return bitmap;
    }

    public static void shareApp(Context mContext) {
        try {
            // The waiting toast shows before the chooser opens; any failure while building or
            // starting the share intent shows the email_not_found toast and is logged.
            showToast(mContext, mContext.getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);
            String appName = mContext.getString(R.string.app_name);
            String shareSubject = appName + " App in town!";
            String shareBodyHere = "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
            String share = "Hi! Take a look at this amazing app " + mContext.getResources().getString(R.string.app_name) + "." + " It's a great app and Its free!! You should get it too.\n\n" + shareBodyHere;

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
            mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.share_via)));
        } catch(Exception e) {
            showToast(mContext, mContext.getString(R.string.email_not_found), Toast.LENGTH_SHORT);
            LOG_EXCEPTION(e);
        }
    }

    public static void openAppInPlayStore(Context mContext, String appPackageName) {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName));
        try {
            // Tries the store app's market scheme first. If no app handles it, the web store page
            // opens instead, and an exception from that second start reaches the caller.
            mContext.startActivity(viewIntent);
        } catch(ActivityNotFoundException e) {
            LOG_EXCEPTION(e);
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void openFeedback(Context mContext) {
        try {
            // Gathers the app's version name and the OS and device fields into the mail body so
            // each report carries them.
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String version = pInfo.versionName;
            String stringEmail = "support@app.example";
            String stringSubject = "Feedback for " + mContext.getResources().getString(R.string.app_name);
            String stringText = "\n\n\n\n----------------------------------\nPlease keep the following information:\n----------------------------------\n" + " App Version: " + version
                    + "\n OS version: " + Build.VERSION.RELEASE + "\n Device Brand: " + Build.BRAND + "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER;
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));

            String to[] = { stringEmail };
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, stringSubject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, stringText);
            // Restrict the chooser to e-mail apps.
            sendIntent.setSelector(emailIntent);
            // Any exception in this block, including a failed package lookup, shows the
            // email_not_found toast and is logged.
            mContext.startActivity(Intent.createChooser(sendIntent, "Send email..."));
        } catch(Exception e) {
            showToast(mContext, mContext.getString(R.string.email_not_found), Toast.LENGTH_SHORT);
            LOG_EXCEPTION(e);
        }
    }

    public static void moreApps(Context mContext) {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:\"Sample Developer\""));
        try {
            // Uses the same two-step launch as openAppInPlayStore, searching by publisher; here
            // the failure is logged after the fallback starts.
            mContext.startActivity(viewIntent);
        } catch(ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id=Sample Developer")));
            LOG_EXCEPTION(e);
        }
    }

    public static void deleteDataBase(Context mContext) {
        LOG("deleteDataBase+++");
        String databasePath = mContext.getApplicationInfo().dataDir + "/databases/";
        // Deletes the database named by Constants.DB_NAME under the app data directory's databases
        // folder. The LOG call above has no effect because LOG's body is empty.
        mContext.deleteDatabase(databasePath + Constants.DB_NAME);
    }

    public static void logAnalytics(FirebaseAnalytics firebaseAnalytics, String fromActivity, String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString("ACTIVITY", fromActivity);
        params.putString(key, value);
        // A null analytics instance skips the event silently; the bundle always carries ACTIVITY
        // plus the caller's key and value.
        if(firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, params);
        }
    }

    public static void LOG(String data) {
        // Debug logging is disabled.
    }

}
