/*
 * Holds shared string and number constants: scan result type labels, database table and column
 * names, preference and event keys, and notification channel settings. Other classes read them
 * through the interface; Utils uses TAG for error logging and DB_NAME when deleting the database.
 */
package com.galnonia.qrcodebarcode.utils;

public interface Constants {

    String TAG="QRCodeScanner";
    String GEO="GEO";
    String URL="URL";
    String PHONE="PHONE";
    String EMAIL="EMAIL";
    String SMS="SMS";
    String WIFI="WIFI";
    String PRODUCT="PRODUCT";
    String ISBN="ISBN";
    String CONTACT_INFO="CONTACT INFO";
    String CALENDAR_EVENT="CALENDAR EVENT";
    String TEXT="TEXT";
    String DRIVER_LICENSE="DRIVER LICENSE";
    String COPY_DATA_SEPERATOR=": ";
    String RECYCLER_SCAN_DATA_SEPERATOR="@@@";
    String DB_NAME="scandata";
    /**
     * These are the table and column names for stored scan records. Renaming any of them changes
     * the name the code asks for, so it no longer matches a database created under the old name.
     */
    String TABLE_SCANDATA="SCAN_DATA_DETAILS";
    String TABLE_COLUMN_ID="ID";
    String TABLE_COLUMN_FROM_TYPE="FROM_TYPE";
    String TABLE_COLUMN_FORMAT_TYPE="FORMAT_TYPE";
    String TABLE_COLUMN_DATE_TIME="DATE_TIME";
    String TABLE_COLUMN_CONTENT="CONTENT";
    String TABLE_COLUMN_DISPLAY_VALUE="DISPLAY_VALUE";

    String FROM_SCAN="SCAN";
    String FROM_CREATE="CREATE";
    String FAVOURITE="FAVOURITE";
    String KEY_DETAIL_FONT_STYLE = "DETAIL_FONT_STYLE";
    int GENERATED_QR_SIZE = 1000;

    /**
     * The keys prefixed F_ are plain strings, and a value can differ from its constant's name. For
     * example, F_MENU_OPTIONS holds "MENU_OPTION" without the S, so any lookup must use the value.
     */
    String F_MENU_OPTIONS = "MENU_OPTION";
    String F_BOTTOM_BUTTONS = "BOTTOM_BUTTONS";
    String F_MORE_APPS_ALERT_ENABLED = "MORE_APPS_ALERT_ENABLED";
    String F_SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    String F_CREATE_QR_TYPE = "CREATE_QR_TYPE";
    String F_NAVIGATION_DRAWER = "NAVIGATION_DRAWER";
    String F_DECODE_QR_ACTIONS = "DECODE_QR_ACTIONS";
    String F_SHOW_QR_ACTIONS = "SHOW_QR_ACTIONS";
    String F_NATIVE_ADS_PERCENTAGE="NATIVE_ADS_PERCENTAGE";
    String F_REWARDED_ADS_ENABLED="REWARDED_ADS_ENABLED";
    String F_SCAN_VIEW_BUTTONS = "SCAN_VIEW_BUTTONS";

    String IS_NOTIFICATION_OPENED = "IS_NOTIFICATION_OPENED";
    String F_TRENDING_APP = "TRENDING_APP";
    String F_NEW_APP = "NEW_APP";
    String F_ADMOB_ENABLED = "ADMOB_ENABLED";
    String F_ACTIVE_VIEW = "ACTIVE_VIEW";
    String F_LANGUAGE = "LANGUAGE";
    String F_DB_REMOTE_COPY = "DB_REMOTE_COPY";
    String F_DB_LOCAL_COPY = "DB_LOCAL_COPY";
    String F_CATEGORY_NAME = "CATEGORY_NAME";

    String F_EVENT = "EVENT";
    String F_HISTORY_VIEW_ITEM_TAP = "HISTORY_VIEW_ITEM_TAP";
    String F_NOTIFICATION_TAP = "NOTIFICATION_TAP";
    
    String F_RATING_TAP = "RATING_TAP";
    String F_NEW_APP_UPDATE = "NEW_APP_UPDATE";
    String F_NEW_APP_BANNER_TAP = "NEW_APP_BANNER_TAP";
    /**
     * The value is "NEW_APP_SKIP", not "NEW_APP_CLOSE", so anything matching on the stored string
     * must use the SKIP spelling.
     */
    String F_NEW_APP_CLOSE = "NEW_APP_SKIP";
    String F_NEW_APP_INSTALL = "NEW_APP_INSTALL";

    /**
     * This is a 24-hour "HH:mm" time string, here eight in the morning.
     */
    String NOTIFICATION_DEFAULT_TIME="08:00";
    String KEY_REMOVE_ADS="REMOVE_ADS";
    //Notification
    String CHANNEL_ID = "1000";
    /**
     * The channel id above is kept as a String, the type Android notification channel ids take.
     */
    String CHANNEL_NAME = "CHANNEL_Captions";
    String CHANNEL_DESCRIPTION = "This is Cool Captions Channel";

    String KEY_APP_RATING = "KEY_APP_RATING";
    String KEY_APP_LAUNCH_COUNT = "KEY_APP_LAUNCH_COUNT";
    /**
     * KEY_NEW_APP and F_NEW_APP hold the same string "NEW_APP", so any store that uses both treats
     * them as one key.
     */
    String KEY_NEW_APP = "NEW_APP";
    String KEY_VERSION_NAME ="VERSION_NAME";
    String KEY_NEW_VERSION_NAME ="NEW_VERSION_NAME";

    String  KEY_SWIPE_QUOTE_TOAST = "KEY_SWIPE_QUOTE_TOAST";
    String KEY_FULL_SCREEN_MODE_TOAST = "KEY_FULL_SCREEN_MODE_TOAST";
    String KEY_NOTIFICATION_DATE_TIME = "KEY_NOTIFICATION_DATE_TIME";
}
