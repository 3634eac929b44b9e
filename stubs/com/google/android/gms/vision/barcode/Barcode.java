// Stand-in for Mobile Vision's Barcode (play-services-vision); not the vendor's code.
// A plain data holder filled by the ZXing-based BarcodeDetector stand-in. The constants keep
// Mobile Vision's public values. String fields are "" and arrays empty when the code does not
// give them; only the typed field that matches valueFormat is set, the others stay null.
package com.google.android.gms.vision.barcode;

import java.util.Locale;

public class Barcode {

    // Value formats: what the decoded text means.
    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int ISBN = 3;
    public static final int PHONE = 4;
    public static final int PRODUCT = 5;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;
    public static final int WIFI = 9;
    public static final int GEO = 10;
    public static final int CALENDAR_EVENT = 11;
    public static final int DRIVER_LICENSE = 12;

    // Symbologies, usable as bit flags in BarcodeDetector.Builder.setBarcodeFormats.
    public static final int ALL_FORMATS = 0;
    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 8;
    public static final int DATA_MATRIX = 16;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;
    public static final int AZTEC = 4096;

    /**
     * Unlike the real Barcode, this class has no cornerPoints and no getBoundingBox(), so nothing
     * here tells where in the frame the code was found.
     */
    public int format;
    public int valueFormat;
    public String rawValue = "";
    public String displayValue = "";

    public ContactInfo contactInfo;
    public Email email;
    public Phone phone;
    public Sms sms;
    public UrlBookmark url;
    public WiFi wifi;
    public GeoPoint geoPoint;
    public CalendarEvent calendarEvent;
    public DriverLicense driverLicense;

    /**
     * The real PersonName also splits the name into first, middle, last, prefix, suffix and
     * pronunciation; this stub keeps only formattedName.
     */
    public static class PersonName {
        public String formattedName = "";
    }

    public static class Phone {
        public int type;
        public String number = "";
    }

    public static class Email {
        public int type;
        public String address = "";
        public String subject = "";
        public String body = "";
    }

    public static class Address {
        public int type;
        public String[] addressLines = new String[0];
    }

    public static class ContactInfo {
        public PersonName name = new PersonName();
        public String organization = "";
        public String title = "";
        public Phone[] phones = new Phone[0];
        public Email[] emails = new Email[0];
        public String[] urls = new String[0];
        public Address[] addresses = new Address[0];
    }

    public static class Sms {
        public String message = "";
        public String phoneNumber = "";
    }

    public static class UrlBookmark {
        public String title = "";
        public String url = "";
    }

    public static class WiFi {
        public static final int OPEN = 1;
        public static final int WPA = 2;
        public static final int WEP = 3;

        public String ssid = "";
        public String password = "";
        public int encryptionType = OPEN;
    }

    public static class GeoPoint {
        public double lat;
        public double lng;
    }

    /** A date and time in local time; month is 1-12. */
    public static class CalendarDateTime {
        /**
         * The real CalendarDateTime also carries isUtc and rawValue, which this stub lacks, so
         * callers cannot tell a UTC time from a local one.
         */
        public int year;
        public int month;
        public int day;
        public int hours;
        public int minutes;
        public int seconds;

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "%04d-%02d-%02dT%02d:%02d:%02d",
                    year, month, day, hours, minutes, seconds);
        }
    }

    /** start is set when the event has one; end is null when the event gives no end. */
    public static class CalendarEvent {
        public String summary = "";
        public String description = "";
        public String location = "";
        public String organizer = "";
        public String status = "";
        public CalendarDateTime start;
        public CalendarDateTime end;
    }

    /** AAMVA fields, kept as written in the code (dates are usually MMDDCCYY, gender 1/2/9). */
    public static class DriverLicense {
        public String documentType = "";
        public String firstName = "";
        public String middleName = "";
        public String lastName = "";
        public String gender = "";
        public String addressStreet = "";
        public String addressCity = "";
        public String addressState = "";
        public String addressZip = "";
        public String licenseNumber = "";
        public String issueDate = "";
        public String expiryDate = "";
        public String birthDate = "";
        public String issuingCountry = "";
    }
}
