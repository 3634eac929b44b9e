/*
 * Converts a detected barcode into JSON for the app and maps barcode value formats to Wi-Fi
 * labels, display strings and icons. parseBarcode takes the first entry of a SparseArray and
 * builds one JSON object with its raw fields, a type label and a data object whose keys depend on
 * the value format. It relies on the private helpers for the contact arrays and on DateTimeUtil
 * for calendar times. getWifiString and getWifiType translate Wi-Fi encryption codes, and
 * getBarcodeDisplayType and getBarcodeTypeImageID return string and drawable resource IDs for a
 * value format, falling back to the text entries.
 */
package com.galnonia.qrcodebarcode.utils;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.galnonia.qrcodebarcode.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodeUtils {
    /*** DEFINIGN THE BARCODE AS JSONARRAY WITH DIFFERENT TYPES OF DATA ****/
    public static JSONArray parseBarcode(Context mContext, SparseArray<Barcode> barcodes) throws Exception {
        // The result holds at most one object; it stays empty when the first entry is null or when
        // any step throws, because the object is only added after its switch case completes.
        JSONArray mainArray = new JSONArray();
        try {
            // Only the entry at index 0 is converted; any further barcodes in the array are
            // ignored.
            Barcode barcode = barcodes.valueAt(0);

            if (barcode != null) {
                JSONObject object = new JSONObject();
                // These four keys are written for every format; valueFormat also selects the case
                // below, while format is the symbology code.
                object.put("valueFormat", barcode.valueFormat);
                object.put("format", barcode.format);
                object.put("rawValue", barcode.rawValue);
                object.put("displayValue", barcode.displayValue);
                Utils.LOG("BarcodeUtils: parseBarcode rawValue: " + barcode.rawValue);
                // Each case adds a data object and a type label; labels use spaces, as in CONTACT
                // INFO, and the default case labels any unlisted format as TEXT with rawValue as
                // its content.
                switch (barcode.valueFormat) {
                    case Barcode.CONTACT_INFO:
                        JSONObject contactData = new JSONObject();
                        // Title and organization are copied as they are, while addresses, phones
                        // and emails become JSON arrays through the helpers below.
                        contactData.put("title", barcode.contactInfo.title);
                        // A contact with no name part has a null name, stored as an empty name.
                        contactData.put("name", barcode.contactInfo.name != null ? barcode.contactInfo.name.formattedName : "");
                        contactData.put("addresses", parseAddresses(barcode.contactInfo.addresses));
                        contactData.put("phones", parsePhones(barcode.contactInfo.phones));
                        contactData.put("emails", parseEmails(barcode.contactInfo.emails));
                        contactData.put("organization", barcode.contactInfo.organization);
                        // Joins the URLs into one comma-separated string with no spaces, so
                        // entries a and b become a,b.
                        contactData.put("urls", TextUtils.join(",", barcode.contactInfo.urls));
                        object.put("data", contactData);
                        object.put("type", "CONTACT INFO");
                        break;
                    case Barcode.EMAIL:
                        JSONObject emailData = new JSONObject();
                        emailData.put("address", barcode.email.address);
                        emailData.put("body", barcode.email.body);
                        emailData.put("subject", barcode.email.subject);
                        // Stores the library's numeric email type code, not a label.
                        emailData.put("type", barcode.email.type);
                        object.put("data", emailData);
                        object.put("type", "EMAIL");
                        break;
                    // ISBN and PRODUCT store rawValue as content, whereas the TEXT case below
                    // stores displayValue.
                    case Barcode.ISBN:
                        JSONObject isbnData = new JSONObject();
                        isbnData.put("content", barcode.rawValue);
                        object.put("data", isbnData);
                        object.put("type", "ISBN");
                        break;
                    case Barcode.PHONE:
                        JSONObject phoneData = new JSONObject();
                        phoneData.put("number", barcode.phone.number);
                        phoneData.put("type", barcode.phone.type);
                        object.put("data", phoneData);
                        object.put("type", "PHONE");
                        break;
                    case Barcode.PRODUCT:
                        JSONObject productData = new JSONObject();
                        productData.put("content", barcode.rawValue);
                        object.put("data", productData);
                        object.put("type", "PRODUCT");
                        break;
                    case Barcode.SMS:
                        JSONObject smsData = new JSONObject();
                        smsData.put("phoneNumber", barcode.sms.phoneNumber);
                        smsData.put("message", barcode.sms.message);
                        object.put("data", smsData);
                        object.put("type", "SMS");
                        break;
                    case Barcode.TEXT:
                        JSONObject textData = new JSONObject();
                        textData.put("content", barcode.displayValue);
                        object.put("data", textData);
                        object.put("type", "TEXT");
                        break;
                    case Barcode.URL:
                        JSONObject urlData = new JSONObject();
                        urlData.put("title", barcode.url.title);
                        urlData.put("url", barcode.url.url);
                        object.put("data", urlData);
                        object.put("type", "URL");
                        break;
                    case Barcode.WIFI:
                        JSONObject wifiData = new JSONObject();
                        wifiData.put("ssid", barcode.wifi.ssid);
                        wifiData.put("password", barcode.wifi.password);
                        // Stores the localized label from getWifiString rather than the numeric
                        // code; a code it does not handle yields an empty string.
                        wifiData.put("encryptionType", getWifiString(mContext, barcode.wifi.encryptionType));
                        object.put("data", wifiData);
                        object.put("type", "WIFI");
                        break;
                    case Barcode.GEO:
                        JSONObject geoData = new JSONObject();
                        geoData.put("latitude", barcode.geoPoint.lat);
                        geoData.put("longitude", barcode.geoPoint.lng);
                        object.put("data", geoData);
                        object.put("type", "GEO");
                        break;
                    case Barcode.CALENDAR_EVENT:
                        JSONObject calenderData = new JSONObject();
                        calenderData.put("eventDescription", barcode.calendarEvent.description);
                        calenderData.put("location", barcode.calendarEvent.location);
                        calenderData.put("organizer", barcode.calendarEvent.organizer);
                        calenderData.put("status", barcode.calendarEvent.status);
                        calenderData.put("summary", barcode.calendarEvent.summary);
                        // Each event time is stored twice, as a formatted string and as the epoch
                        // value from DateTimeUtil; a missing time gives an empty string and 0.
                        calenderData.put("start", toISOString(mContext, barcode.calendarEvent.start));
                        calenderData.put("end", toISOString(mContext, barcode.calendarEvent.end));
                        calenderData.put("startTimeStamp", toISOMilliSec(mContext, barcode.calendarEvent.start));
                        calenderData.put("endTimeStamp", toISOMilliSec(mContext, barcode.calendarEvent.end));
                        object.put("data", calenderData);
                        object.put("type", "CALENDAR EVENT");
                        break;
                    case Barcode.DRIVER_LICENSE:
                        // License fields, dates included, are copied as the strings the library
                        // provides, with none of the conversion the calendar case applies.
                        JSONObject licenseData = new JSONObject();
                        licenseData.put("firstName", barcode.driverLicense.firstName);
                        licenseData.put("middleName", barcode.driverLicense.middleName);
                        licenseData.put("lastName", barcode.driverLicense.lastName);
                        licenseData.put("gender", barcode.driverLicense.gender);
                        licenseData.put("addressCity", barcode.driverLicense.addressCity);
                        licenseData.put("addressState", barcode.driverLicense.addressState);
                        licenseData.put("addressStreet", barcode.driverLicense.addressStreet);
                        licenseData.put("addressZip", barcode.driverLicense.addressZip);
                        licenseData.put("birthDate", barcode.driverLicense.birthDate);
                        licenseData.put("documentType", barcode.driverLicense.documentType);
                        licenseData.put("licenseNumber", barcode.driverLicense.licenseNumber);
                        licenseData.put("expiryDate", barcode.driverLicense.expiryDate);
                        licenseData.put("issueDate", barcode.driverLicense.issueDate);
                        licenseData.put("issuingCountry", barcode.driverLicense.issuingCountry);
                        object.put("data", licenseData);
                        object.put("type", "DRIVER LICENSE");
                        break;
                    default:
                        JSONObject defData = new JSONObject();
                        defData.put("content", barcode.rawValue);
                        object.put("data", defData);
                        object.put("type", "TEXT");
                        break;
                }
                mainArray.put(object);
            }

        } catch (Exception e) {
            // Errors are handled here rather than thrown, so the caller gets an empty array while
            // the user sees a long error toast.
            Utils.LOG_EXCEPTION(e);
            Utils.showToast(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG);
        }
        return mainArray;
    }

    /**
     * Builds one JSON object per phone holding its number and type code; the helpers below follow
     * the same pattern, and an empty input array gives an empty JSON array.
     */
    private static JSONArray parsePhones(Barcode.Phone[] arr) throws Exception {
        JSONArray array = new JSONArray();
        for (Barcode.Phone p : arr) {
            JSONObject object = new JSONObject();
            object.put("number", p.number);
            object.put("type", p.type);
            array.put(object);
        }
        return array;
    }

    private static JSONArray parseAddresses(Barcode.Address[] arr) throws Exception {
        JSONArray array = new JSONArray();
        for (Barcode.Address p : arr) {
            JSONObject object = new JSONObject();
            // Each address's lines are joined with commas into a single addressLine string.
            object.put("addressLine", TextUtils.join(",", p.addressLines));
            object.put("type", p.type);
            array.put(object);
        }
        return array;
    }

    private static JSONArray parseEmails(Barcode.Email[] arr) throws Exception {
        JSONArray array = new JSONArray();
        for (Barcode.Email p : arr) {
            JSONObject object = new JSONObject();
            object.put("address", p.address);
            object.put("body", p.body);
            object.put("subject", p.subject);
            object.put("type", p.type);
            array.put(object);
        }
        return array;
    }

    /**
     * Converts points to objects with x and y keys, keeping the array order.
     */
    private static JSONArray parsePoints(Point[] arr) throws Exception {
        JSONArray array = new JSONArray();
        for (Point p : arr) {
            JSONObject object = new JSONObject();
            object.put("x", p.x);
            object.put("y", p.y);
            array.put(object);
        }
        return array;
    }

    /******** PARSE CALENDER EVENT DATA TO DIFFERENT FORMATS *****************/

    private static String toISOString(Context mContext, Barcode.CalendarDateTime date) {
        // Formats a barcode date-time by turning its fields into an epoch value and passing that,
        // with the context, to DateTimeUtil; a null date gives an empty string.
        Utils.LOG("toISOString:" + date);
        StringBuilder eventStr = new StringBuilder();
        if (date != null) {
            long startTime = DateTimeUtil.getEpochFromValues(date.year, date.month, date.day, date.hours, date.minutes, date.seconds);
            Utils.LOG("toISOString eventStart:" + startTime);
            eventStr.append(DateTimeUtil.getDateStringFromEpoch(startTime, mContext));

        }
        return eventStr.toString();
    }

    /**
     * Returns the epoch value for the date fields, or 0 when the date is null, so 0 also marks a
     * missing time in the JSON.
     */
    private static long toISOMilliSec(Context mContext, Barcode.CalendarDateTime date) {
        Utils.LOG("toISOString:" + date);

        long startTime = 0;
        if (date != null) {
            startTime = DateTimeUtil.getEpochFromValues(date.year, date.month, date.day, date.hours, date.minutes, date.seconds);
            Utils.LOG("toISOString eventStart:" + startTime);
        }
        return startTime;
    }


    /********* RETURN DIFFERENT TYPES OF DATA *********/

    public static String getWifiString(Context mContext, int encryptionType) {
        // Maps the three encryption constants to localized labels; any other code skips every case
        // and returns the empty string set above.
        String wifiStr = "";
        switch (encryptionType) {
            case Barcode.WiFi.OPEN:
                wifiStr = mContext.getString(R.string.wifi_open);
                break;
            case Barcode.WiFi.WPA:
                wifiStr = mContext.getString(R.string.wifi_wpa);
                break;
            case Barcode.WiFi.WEP:
                wifiStr = mContext.getString(R.string.wifi_wep);
                break;
        }
        return wifiStr;
    }

    /**
     * Reverse lookup from an uppercase label to the library constant. Matching is exact and
     * case-sensitive, so a value such as wpa falls back to OPEN, and a null argument throws
     * NullPointerException, as any switch on a String does.
     */
    public static int getWifiType(String encryptionType) {
        switch (encryptionType) {
            case "WEP":
                return Barcode.WiFi.WEP;
            case "WPA":
                return Barcode.WiFi.WPA;
            case "OPEN":
                return Barcode.WiFi.OPEN;
            default:
                return Barcode.WiFi.OPEN;
        }
    }

    /**
     * Returns a string resource ID for the value format; TEXT has no case of its own and, like any
     * unknown format, gets result_text.
     */
    public static int getBarcodeDisplayType(int type) {
        int typeText = R.string.result_text;
        switch (type) {
            case Barcode.CONTACT_INFO:
                typeText = R.string.result_contact;
                break;
            case Barcode.EMAIL:
                typeText = R.string.result_email_address;
                break;
            case Barcode.ISBN:
                typeText = R.string.result_isbn;
                break;
            case Barcode.PHONE:
                typeText = R.string.result_tel;
                break;
            case Barcode.PRODUCT:
                typeText = R.string.result_product;
                break;
            case Barcode.SMS:
                typeText = R.string.result_sms;
                break;
            case Barcode.URL:
                typeText = R.string.result_uri;
                break;
            case Barcode.WIFI:
                typeText = R.string.result_wifi;
                break;
            case Barcode.CALENDAR_EVENT:
                typeText = R.string.result_calendar;
                break;
            case Barcode.GEO:
                typeText = R.string.result_geo;
                break;
            case Barcode.DRIVER_LICENSE:
                typeText = R.string.result_driving_license;
                break;
        }
        return typeText;
    }

    /**
     * Returns the drawable resource ID for the value format, defaulting to the text icon for
     * unknown formats; TEXT is listed explicitly but gives the same result.
     */
    public static int getBarcodeTypeImageID(int type) {
        int imageID = R.drawable.text;
        switch (type) {
            case Barcode.CONTACT_INFO:
                imageID = R.drawable.contact;
                break;
            case Barcode.EMAIL:
                imageID = R.drawable.email;
                break;
            case Barcode.ISBN:
                imageID = R.drawable.isbn;
                break;
            case Barcode.PHONE:
                imageID = R.drawable.phone;
                break;
            case Barcode.PRODUCT:
                imageID = R.drawable.product;
                break;
            case Barcode.SMS:
                imageID = R.drawable.sms;
                break;
            case Barcode.TEXT:
                imageID = R.drawable.text;
                break;
            case Barcode.URL:
                imageID = R.drawable.url;
                break;
            case Barcode.WIFI:
                imageID = R.drawable.wifi;
                break;
            case Barcode.CALENDAR_EVENT:
                imageID = R.drawable.calender;
                break;
            case Barcode.GEO:
                imageID = R.drawable.location;
                break;
            case Barcode.DRIVER_LICENSE:
                imageID = R.drawable.driving_license;
                break;
        }
        return imageID;
    }
}
