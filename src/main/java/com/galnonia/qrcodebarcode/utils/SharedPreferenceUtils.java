/*
 * Wraps the app's private "MyPreferences" store in a lazily created single instance. getInstance
 * builds it once from the application context; each setter writes through one shared editor and
 * commits synchronously, and each getter reads back with a caller-supplied default. testDec
 * rewrites the static key held in Utils.
 */
package com.galnonia.qrcodebarcode.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import com.galnonia.qrcodebarcode.R;

public class SharedPreferenceUtils {

    protected Context mContext;
    private static SharedPreferenceUtils mSharedPreferenceUtils;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedPreferencesEditor;

    private SharedPreferenceUtils(Context mContext) {
        this.mContext = mContext;
        mSharedPreferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }

    /**
     * Synchronized so two threads can't each build an instance. Only the context passed on the
     * first call is used; later contexts are ignored.
     */
    public static synchronized SharedPreferenceUtils getInstance(Context mContext) {
        if (mSharedPreferenceUtils == null) {
            mSharedPreferenceUtils = new SharedPreferenceUtils(mContext.getApplicationContext());
        }
        return mSharedPreferenceUtils;
    }

    public void setValue(String key, String value) {
        mSharedPreferencesEditor.putString(key, value);
        mSharedPreferencesEditor.commit();
    }

    public void setValue(String key, int value) {
        mSharedPreferencesEditor.putInt(key, value);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Doubles are stored as their string form, e.g. 2.5 as "2.5", so they must be read with
     * getStringValue and parsed.
     */
    public void setValue(String key, double value) {
        setValue(key, Double.toString(value));
    }

    public void setValue(String key, long value) {
        mSharedPreferencesEditor.putLong(key, value);
        mSharedPreferencesEditor.commit();
    }

    public void setValue(String key, boolean value) {
        mSharedPreferencesEditor.putBoolean(key, value);
        mSharedPreferencesEditor.commit();
    }

    public String getStringValue(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public boolean getBoolanValue(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public void removeKey(String key) {
        if (mSharedPreferencesEditor != null) {
            mSharedPreferencesEditor.remove(key);
            mSharedPreferencesEditor.commit();
        }
    }

    /**
     * Commits removal of every key in this preference file, not only the ones this class set.
     */
    public void clear() {
        mSharedPreferencesEditor.clear().commit();
    }

    /**
     * Only a key string whose length differs from 16 is treated as Base64 and replaced in
     * Utils.YEK by its decoded text; a 16-character key is left alone. A decode failure shows the
     * error toast and leaves YEK unchanged.
     */
    public void testDec(Context mContext) {
        try {
            String key = Utils.YEK;
            if(key != null && key.length() != 16) {
                byte[] data = Base64.decode(key, Base64.DEFAULT);
                String keyc = new String(data);
                Utils.YEK = keyc;
            }
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
        }
    }

}
