/*
 * Builds the settings screen from the pref_main preference XML and wires the feedback,
 * clear-scan-history, rate, more-apps, credits and privacy-policy entries to their handlers. All
 * setup happens in onCreatePreferences inside a single try block, which also retitles the host
 * activity's toolbar, hides its rate button and shows the installed version as a summary. The
 * fragment registers itself for shared-preference changes in onResume and removes itself in
 * onPause, so the listener is attached only while the screen is in the foreground.
 */
package com.galnonia.qrcodebarcode.fragments.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.activities.CreditsActivity;
import com.galnonia.qrcodebarcode.db.AppDatabase;
import com.galnonia.qrcodebarcode.utils.SharedPreferenceUtils;
import com.galnonia.qrcodebarcode.utils.Utils;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SettingsViewModel settingsViewModel;
    private static SharedPreferences prefs;

    /**
     * Starts as "1.0" and is replaced by the installed package's version name in
     * onCreatePreferences; being static, the last value read is shared across instances.
     */
    private static String versionName = "1.0";
    private LayoutInflater inflater;
    private static SharedPreferenceUtils sharedPreferenceUtils = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_main, rootKey);

        // Every step below shares this try, so the first failure, such as a view or preference
        // lookup returning null or the package lookup throwing, is logged and every listener after
        // that step stays unattached.
        try {

            //Change Title and Hide Rate us Button
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.header_title_settings));
            AppCompatImageView rateUsBtn = getActivity().findViewById(R.id.button_rate_id);
            rateUsBtn.setVisibility(View.GONE);

            // Kept in a field so the privacy-policy click handler can inflate its dialog later.
            inflater = getLayoutInflater();
            sharedPreferenceUtils = SharedPreferenceUtils.getInstance(getActivity());

            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

            prefs = getPreferenceManager().getSharedPreferences();

            //Show the app version as summary
            Preference myPref = findPreference(getString(R.string.key_app_version));
            myPref.setSummary(versionName);

            // Each click listener returns true to tell the preference framework the click was
            // handled, so no default action follows.
            findPreference(getString(R.string.key_send_feedback)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Utils.openFeedback(getActivity());
                    return true;
                }
            });

            findPreference(getString(R.string.key_clear_scan_history)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Runs at click time, after onCreatePreferences has returned, so that method's
                    // try no longer covers these calls; a new database helper is made on every
                    // click, and the toast follows only once clearing returns.
                    AppDatabase appDatabase = new AppDatabase(getActivity());
                    appDatabase.clearScanDataDB();
                    Utils.showToast(getActivity(),getResources().getString(R.string.clear_history_toast_msg),Toast.LENGTH_LONG);
                    return true;
                }
            });

            findPreference(getString(R.string.key_rate_us)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Utils.openAppInPlayStore(getActivity(),getActivity().getPackageName());
                    return true;
                }
            });



            findPreference(getString(R.string.key_more_apps)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Utils.moreApps(getActivity());
                    return true;
                }
            });

            findPreference(getString(R.string.key_credit_quality)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), CreditsActivity.class);
                    startActivity(intent);
                    return true;
                }
            });

            findPreference(getString(R.string.key_privacy_policy)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // The dialog view is inflated with a null parent, so its size comes from the
                    // window layout set below: wrap content in both directions, centered.
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
                    dialog.setView(dialogView);

                    final AlertDialog alert = dialog.create();
                    Window window = alert.getWindow();
                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);

                    Button button_ok = dialogView.findViewById(R.id.dialog_privacy_policy_ok);
                    // The OK button closes the dialog through the captured alert reference, since
                    // the button lives in the custom view rather than in the builder's own button
                    // row.
                    button_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                    return true;
                }
            });

        } catch (Exception ex) {
            Utils.LOG_EXCEPTION(ex);
        }
    }


    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the two calls balanced, so the
        // shared preferences stop holding this fragment once it leaves the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Converts the new value to a string and returns true, which lets the preference framework
     * store the change.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            return true;
        }
    };

    /**
     * Attaches the shared listener, then calls it once by hand with the currently stored string,
     * or an empty string when the key has none, so the initial value goes through the same path as
     * later changes.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }
}
