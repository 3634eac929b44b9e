/*
 * Checks what the decode screen does when its actions are used. Each case scans a generated code
 * through AppTestSupport.scanAndDecode, so parsing, display and actions are exercised together. It
 * then taps a tile by its icon, or presses copy, share or the share-raw menu item. Finally it
 * inspects the started intent, the clipboard, the configured Wi-Fi network or the latest toast.
 */
package com.galnonia.qrcodebarcode;

import static com.galnonia.qrcodebarcode.AppTestSupport.scanAndDecode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.qrcodebarcode.activities.DecodeActivity;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;

/** The decode screen's tiles, copy, share and share raw value. */
@RunWith(RobolectricTestRunner.class)
public class DecodeActionsTest {

    @Before
    public void setUp() throws Exception {
        // Clears static state left by the previous test; every test here starts the app afresh.
        AppTestSupport.reset();
    }

    /** Clicks the tile with that icon and returns what it starts. */
    static Intent tap(DecodeActivity decode, int icon) {
        // Tiles are found by the drawable their icon was created from, not by position, so tile
        // order does not matter here; only tiles laid out as children of the recycler view are
        // searched.
        RecyclerView options = decode.findViewById(R.id.decode_options_recycler_view);
        for (int i = 0; i < options.getChildCount(); i++) {
            ImageView image = options.getChildAt(i).findViewById(R.id.option_icon_image_id);
            if (shadowOf(image.getDrawable()).getCreatedFromResId() == icon) {
                options.getChildAt(i).performClick();
                // Returns the next recorded started intent, or null if the click started none, as
                // in the phone-not-found test.
                return shadowOf(decode).getNextStartedActivity();
            }
        }
        // The message names the icon's resource entry, so a missing tile is easy to identify.
        throw new AssertionError("no tile " + decode.getResources().getResourceEntryName(icon));
    }

    /**
     * Uses the JVM's default zone, as Calendar.getInstance in DateTimeUtil does, so the expected
     * value follows the machine's zone for the calendar case's fixed day.
     */
    private static long localEpoch(int hour) {
        return LocalDateTime.of(2027, 1, 10, hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void eachTileStartsItsIntentWithTheScannedValues() throws Exception {
        // An email message code: its address, subject and body go into the send intent's extras.
        Intent email = tap(scanAndDecode("MATMSG:TO:bob@example.com;SUB:Hello;BODY:Hi there;;", BarcodeFormat.QR_CODE), R.drawable.ic_email);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"bob@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi there", email.getStringExtra(Intent.EXTRA_TEXT));

        // One contact screen serves four taps; each tap consumes its own started intent.
        DecodeActivity contact = scanAndDecode("MECARD:N:Doe,Jane;TEL:+15550100;EMAIL:jane@example.com;ADR:1 Main St;;", BarcodeFormat.QR_CODE);
        Intent add = tap(contact, R.drawable.ic_add_contact);
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("+15550100", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("jane@example.com", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("1 Main St", add.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        assertEquals("tel:+15550100", tap(contact, R.drawable.ic_phone).getDataString());
        // Only the end of the map link is checked; the address is form-encoded, with spaces as
        // plus signs.
        assertTrue(tap(contact, R.drawable.ic_location).getDataString().endsWith("query=1+Main+St"));

        Intent dial = tap(scanAndDecode("tel:+15550101", BarcodeFormat.QR_CODE), R.drawable.ic_phone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550101", dial.getDataString());

        // An SMS code offers both a text tile and a dial tile for the same number.
        DecodeActivity sms = scanAndDecode("SMSTO:+15550102:See you", BarcodeFormat.QR_CODE);
        Intent text = tap(sms, R.drawable.ic_sms);
        assertEquals("smsto:+15550102", text.getDataString());
        assertEquals("See you", text.getStringExtra("sms_body"));
        assertEquals("tel:+15550102", tap(sms, R.drawable.ic_phone).getDataString());

        Intent browser = tap(scanAndDecode("https://example.com/page", BarcodeFormat.QR_CODE), R.drawable.ic_open_browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/page", browser.getDataString());

        // An EAN-13 product number leads to a web search, with the number as the query.
        Intent search = tap(scanAndDecode("4006381333931", BarcodeFormat.EAN_13), R.drawable.ic_search);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("4006381333931", search.getStringExtra(SearchManager.QUERY));

        Intent book = tap(scanAndDecode("9780306406157", BarcodeFormat.EAN_13), R.drawable.ic_book);
        assertEquals("https://books.google.com/books?vid=isbn9780306406157", book.getDataString());

        DecodeActivity geo = scanAndDecode("geo:52.52,13.405", BarcodeFormat.QR_CODE);
        assertEquals("google.navigation:q=52.52,13.405", tap(geo, R.drawable.ic_directions).getDataString());
        assertEquals("http://maps.google.com/maps?&daddr=52.52,13.405", tap(geo, R.drawable.ic_open_browser).getDataString());
        // Copy for a location puts a map link first, then the labelled latitude and longitude
        // lines, joined by newlines.
        geo.findViewById(R.id.copy).performClick();
        assertEquals("http://maps.google.com/maps?&daddr=52.52,13.405\n" + geo.getString(R.string.content_latitude) + ": 52.52\n"
                + geo.getString(R.string.content_longitude) + ": 13.405",
                geo.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // A calendar event with local start and end times and no zone; the intent carries them as
        // epoch milliseconds, checked against localEpoch for hours 9 and 10.
        Intent event = tap(scanAndDecode("BEGIN:VEVENT\nSUMMARY:Team meeting\nDTSTART:20270110T090000\nDTEND:20270110T100000\nEND:VEVENT",
                BarcodeFormat.QR_CODE), R.drawable.ic_calendar);
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Team meeting", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(localEpoch(9), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(localEpoch(10), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void theWifiTileAddsTheNetworkWithItsSecurityTypeAndConnects() throws Exception {
        DecodeActivity decode = scanAndDecode("WIFI:T:WPA;S:HomeNet;P:secret;;", BarcodeFormat.QR_CODE);
        // The Wi-Fi tile's effect is read back from the shadowed WifiManager instead of from a
        // started intent.
        tap(decode, R.drawable.ic_wifi);
        WifiManager wifi = decode.getApplicationContext().getSystemService(WifiManager.class);
        WifiConfiguration network = wifi.getConfiguredNetworks().get(0);
        // The SSID and the key are stored in double quotes, as WifiConfiguration expects for ASCII
        // values.
        assertEquals("\"HomeNet\"", network.SSID);
        assertEquals("\"secret\"", network.preSharedKey);
        assertTrue(network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(decode.getString(R.string.wifi_connection_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copySharesAndShareRawSendTheScannedText() throws Exception {
        DecodeActivity decode = scanAndDecode("WIFI:T:WEP;S:Cafe;P:abcde;;", BarcodeFormat.QR_CODE);
        // The copied and shared text is the labelled, readable form, one field per line, not the
        // raw code.
        String shown = decode.getString(R.string.content_ssid) + ": Cafe\n" + decode.getString(R.string.content_password)
                + ": abcde\n" + decode.getString(R.string.content_security_type) + ": WEP";

        decode.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = decode.getSystemService(ClipboardManager.class);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Share starts a chooser; the actual send intent is its EXTRA_INTENT.
        Intent share = tap(decode, R.drawable.ic_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shown, share.getStringExtra(Intent.EXTRA_TEXT));

        // Share raw, from the options menu, sends the code's text exactly as it was scanned.
        shadowOf(decode).clickMenuItem(R.id.action_share_raw);
        Intent raw = shadowOf(decode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("WIFI:T:WEP;S:Cafe;P:abcde;;", raw.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aContactWithoutAPhoneShowsPhoneNotFoundOnDial() throws Exception {
        DecodeActivity decode = scanAndDecode("MECARD:N:Doe,Jane;EMAIL:jane@example.com;;", BarcodeFormat.QR_CODE);
        // With no phone in the contact, tapping dial starts nothing and only shows a toast.
        assertEquals(null, tap(decode, R.drawable.ic_phone));
        assertEquals(decode.getString(R.string.phone_not_found), ShadowToast.getTextOfLatestToast());
    }
}
