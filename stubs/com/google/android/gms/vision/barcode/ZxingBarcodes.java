// Part of the stand-in for Mobile Vision's barcode API (play-services-vision); not the vendor's
// code. Maps between Mobile Vision format flags and ZXing formats, and turns a ZXing Result into
// a Barcode: AAMVA driver licences are read here, everything else goes through ZXing's
// ResultParser and is copied into the matching typed field.
package com.google.android.gms.vision.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ZxingBarcodes {

    private static final int[] FLAGS = {
            Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR,
            Barcode.DATA_MATRIX, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE,
            Barcode.UPC_A, Barcode.UPC_E, Barcode.PDF417, Barcode.AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    // AAMVA header: "@", separators, then "ANSI " (or "AAMVA" in old cards), issuer number,
    // versions and entry count, then the first subfile designator ("DL" or "ID").
    private static final Pattern AAMVA_HEADER = Pattern.compile("^@[\\s\\S]{0,8}?(?:ANSI |AAMVA)\\d{8,12}(DL|ID)");
    // A subfile's data starts with its type directly followed by the first element id.
    private static final Pattern SUBFILE_START = Pattern.compile("(DL|ID)(D[A-Z]{2}.*)");

    private ZxingBarcodes() {
    }

    /** The ZXing formats for Mobile Vision format flags; ALL_FORMATS (0) gives all of them. */
    static List<BarcodeFormat> zxingFormats(int flags) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < FLAGS.length; i++) {
            if (flags == Barcode.ALL_FORMATS || (flags & FLAGS[i]) != 0) {
                formats.add(ZXING_FORMATS[i]);
            }
        }
        return formats;
    }

    static int formatFlag(BarcodeFormat format) {
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == format) {
                return FLAGS[i];
            }
        }
        return Barcode.ALL_FORMATS;
    }

    static Barcode toBarcode(Result result) {
        String text = result.getText() == null ? "" : result.getText();
        Barcode barcode = new Barcode();
        barcode.format = formatFlag(result.getBarcodeFormat());
        barcode.rawValue = text;
        barcode.displayValue = text;

        Barcode.DriverLicense license = parseDriverLicense(text);
        if (license != null) {
            barcode.valueFormat = Barcode.DRIVER_LICENSE;
            barcode.driverLicense = license;
            return barcode;
        }

        ParsedResult parsed = ResultParser.parseResult(result);
        barcode.valueFormat = Barcode.TEXT;
        if (parsed instanceof URIParsedResult) {
            URIParsedResult uri = (URIParsedResult) parsed;
            barcode.valueFormat = Barcode.URL;
            barcode.url = new Barcode.UrlBookmark();
            barcode.url.url = orEmpty(uri.getURI());
            barcode.url.title = orEmpty(uri.getTitle());
        } else if (parsed instanceof EmailAddressParsedResult) {
            barcode.valueFormat = Barcode.EMAIL;
            barcode.email = toEmail((EmailAddressParsedResult) parsed);
        } else if (parsed instanceof TelParsedResult) {
            barcode.valueFormat = Barcode.PHONE;
            barcode.phone = toPhone(((TelParsedResult) parsed).getNumber());
        } else if (parsed instanceof SMSParsedResult) {
            SMSParsedResult sms = (SMSParsedResult) parsed;
            barcode.valueFormat = Barcode.SMS;
            barcode.sms = new Barcode.Sms();
            barcode.sms.phoneNumber = first(sms.getNumbers());
            barcode.sms.message = orEmpty(sms.getBody());
        } else if (parsed instanceof WifiParsedResult) {
            WifiParsedResult wifi = (WifiParsedResult) parsed;
            barcode.valueFormat = Barcode.WIFI;
            barcode.wifi = new Barcode.WiFi();
            barcode.wifi.ssid = orEmpty(wifi.getSsid());
            barcode.wifi.password = orEmpty(wifi.getPassword());
            barcode.wifi.encryptionType = wifiType(wifi.getNetworkEncryption());
        } else if (parsed instanceof GeoParsedResult) {
            GeoParsedResult geo = (GeoParsedResult) parsed;
            barcode.valueFormat = Barcode.GEO;
            barcode.geoPoint = new Barcode.GeoPoint();
            barcode.geoPoint.lat = geo.getLatitude();
            barcode.geoPoint.lng = geo.getLongitude();
        } else if (parsed instanceof AddressBookParsedResult) {
            barcode.valueFormat = Barcode.CONTACT_INFO;
            barcode.contactInfo = toContact((AddressBookParsedResult) parsed);
        } else if (parsed instanceof CalendarParsedResult) {
            barcode.valueFormat = Barcode.CALENDAR_EVENT;
            barcode.calendarEvent = toEvent((CalendarParsedResult) parsed);
        } else if (parsed instanceof ISBNParsedResult) {
            barcode.valueFormat = Barcode.ISBN;
        } else if (parsed instanceof ProductParsedResult) {
            barcode.valueFormat = Barcode.PRODUCT;
        }
        if (barcode.valueFormat != Barcode.TEXT && barcode.valueFormat != Barcode.URL) {
            barcode.displayValue = orEmpty(parsed.getDisplayResult());
        }
        return barcode;
    }

    private static int wifiType(String encryption) {
        if (encryption == null || encryption.isEmpty() || encryption.equalsIgnoreCase("nopass")) {
            return Barcode.WiFi.OPEN;
        }
        return encryption.regionMatches(true, 0, "WEP", 0, 3) ? Barcode.WiFi.WEP : Barcode.WiFi.WPA;
    }

    private static Barcode.Email toEmail(EmailAddressParsedResult parsed) {
        Barcode.Email email = new Barcode.Email();
        email.address = first(parsed.getTos());
        email.subject = orEmpty(parsed.getSubject());
        email.body = orEmpty(parsed.getBody());
        return email;
    }

    private static Barcode.Phone toPhone(String number) {
        Barcode.Phone phone = new Barcode.Phone();
        phone.number = orEmpty(number);
        return phone;
    }

    private static Barcode.ContactInfo toContact(AddressBookParsedResult parsed) {
        Barcode.ContactInfo contact = new Barcode.ContactInfo();
        contact.name.formattedName = first(parsed.getNames());
        contact.organization = orEmpty(parsed.getOrg());
        contact.title = orEmpty(parsed.getTitle());
        contact.urls = parsed.getURLs() == null ? new String[0] : parsed.getURLs();

        String[] numbers = orNone(parsed.getPhoneNumbers());
        contact.phones = new Barcode.Phone[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            // Each phone and each email below keeps type 0, so the home or work kind that a vCard
            // gives is not copied into the Barcode.
            contact.phones[i] = toPhone(numbers[i]);
        }
        String[] emails = orNone(parsed.getEmails());
        contact.emails = new Barcode.Email[emails.length];
        for (int i = 0; i < emails.length; i++) {
            contact.emails[i] = new Barcode.Email();
            contact.emails[i].address = orEmpty(emails[i]);
        }
        String[] addresses = orNone(parsed.getAddresses());
        contact.addresses = new Barcode.Address[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            List<String> lines = new ArrayList<>();
            for (String line : orEmpty(addresses[i]).split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            contact.addresses[i] = new Barcode.Address();
            contact.addresses[i].addressLines = lines.toArray(new String[0]);
        }
        return contact;
    }

    private static Barcode.CalendarEvent toEvent(CalendarParsedResult parsed) {
        Barcode.CalendarEvent event = new Barcode.CalendarEvent();
        event.summary = orEmpty(parsed.getSummary());
        event.description = orEmpty(parsed.getDescription());
        event.location = orEmpty(parsed.getLocation());
        event.organizer = orEmpty(parsed.getOrganizer());
        event.start = toDateTime(parsed.getStartTimestamp(), parsed.isStartAllDay());
        event.end = parsed.getEndTimestamp() < 0 ? null : toDateTime(parsed.getEndTimestamp(), parsed.isEndAllDay());
        return event;
    }

    /** ZXing gives all-day dates as midnight UTC; those keep their day, times become local. */
    private static Barcode.CalendarDateTime toDateTime(long millis, boolean allDay) {
        Calendar calendar = allDay ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        Barcode.CalendarDateTime dateTime = new Barcode.CalendarDateTime();
        dateTime.year = calendar.get(Calendar.YEAR);
        dateTime.month = calendar.get(Calendar.MONTH) + 1;
        dateTime.day = calendar.get(Calendar.DAY_OF_MONTH);
        dateTime.hours = calendar.get(Calendar.HOUR_OF_DAY);
        dateTime.minutes = calendar.get(Calendar.MINUTE);
        dateTime.seconds = calendar.get(Calendar.SECOND);
        return dateTime;
    }

    /** Reads an AAMVA licence or ID card, or returns null when the text is not one. */
    private static Barcode.DriverLicense parseDriverLicense(String text) {
        Matcher header = AAMVA_HEADER.matcher(text);
        if (!header.find()) {
            return null;
        }
        Map<String, String> elements = new HashMap<>();
        for (String line : text.split("[\n\r\u001e]")) {
            Matcher start = SUBFILE_START.matcher(line);
            if (line.startsWith("ANSI ") || line.startsWith("AAMVA")) {
                // The header line runs straight into the first subfile's data.
                if (!start.find()) {
                    continue;
                }
                line = start.group(2);
            } else if (start.lookingAt()) {
                line = start.group(2);
            }
            if (line.length() >= 3) {
                elements.putIfAbsent(line.substring(0, 3), line.substring(3).trim());
            }
        }
        Barcode.DriverLicense license = new Barcode.DriverLicense();
        license.documentType = header.group(1);
        license.licenseNumber = element(elements, "DAQ");
        license.lastName = element(elements, "DCS");
        license.firstName = element(elements, "DAC");
        license.middleName = element(elements, "DAD");
        license.gender = element(elements, "DBC");
        license.addressStreet = element(elements, "DAG");
        license.addressCity = element(elements, "DAI");
        license.addressState = element(elements, "DAJ");
        license.addressZip = element(elements, "DAK");
        license.birthDate = element(elements, "DBB");
        license.expiryDate = element(elements, "DBA");
        license.issueDate = element(elements, "DBD");
        license.issuingCountry = element(elements, "DCG");
        return license;
    }

    private static String element(Map<String, String> elements, String id) {
        return orEmpty(elements.get(id));
    }

    private static String first(String[] values) {
        return values == null || values.length == 0 ? "" : orEmpty(values[0]);
    }

    private static String[] orNone(String[] values) {
        return values == null ? new String[0] : values;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
