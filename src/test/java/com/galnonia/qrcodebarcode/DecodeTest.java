/*
 * Checks the decode screen for every supported value type, each reached through a real camera scan
 * of a generated code. Each case row gives the code text, the symbology, the expected header label
 * and icon, one expected row key and value, and the expected tile icons in order. The loop checks
 * all of these plus a non-empty time. A second test builds a contact barcode without a name by
 * hand and opens the screen directly.
 */
package com.galnonia.qrcodebarcode;

import static com.galnonia.qrcodebarcode.AppTestSupport.scanAndDecode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.qrcodebarcode.activities.DecodeActivity;
import com.galnonia.qrcodebarcode.utils.BarcodeUtils;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** The decode screen for each value format, from a real scan. */
@RunWith(RobolectricTestRunner.class)
public class DecodeTest {

    /**
     * A multi-line payload used as a PDF417 code in the licence case; its control characters and
     * line breaks are kept as written, because the text is scanned back as it is.
     */
    static final String LICENCE = "@\n\u001e\rANSI 636000090002DL00410278ZV03190008DLDAQT64235789\nDCSSAMPLE\nDACMICHAEL\n"
            + "DADJOHN\nDBD06062016\nDBB06061986\nDBA12102024\nDBC1\nDAG2300 WEST BROAD STREET\nDAIRICHMOND\nDAJVA\n"
            + "DAK232690000\nDCGUSA\r";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /** The rows shown as key and value; a single value shown alone is under the key "". */
    static Map<String, String> shownValues(DecodeActivity decode) {
        // LinkedHashMap keeps the rows in screen order; a repeated key keeps only its last value.
        Map<String, String> values = new LinkedHashMap<>();
        TextView content = decode.findViewById(R.id.decode_content);
        // The single content view is read only when it is visible, and it goes under the key "",
        // which a case with key id 0 looks up.
        if (content.getVisibility() == View.VISIBLE) {
            values.put("", content.getText().toString());
        }
        RecyclerView rows = decode.findViewById(R.id.decode_data_recycler_view);
        // Rows are read only while the list is visible, and only those laid out as children, so
        // rows scrolled off screen would be missing.
        for (int i = 0; rows.getVisibility() == View.VISIBLE && i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            values.put(((TextView) row.findViewById(R.id.dataKey)).getText().toString(),
                    ((TextView) row.findViewById(R.id.dataValue)).getText().toString());
        }
        return values;
    }

    /**
     * Icon resource ids of the laid-out tiles, in order, for comparison with a case's expected
     * array.
     */
    static int[] tiles(DecodeActivity decode) {
        RecyclerView options = decode.findViewById(R.id.decode_options_recycler_view);
        int[] icons = new int[options.getChildCount()];
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = options.getChildAt(i).findViewById(R.id.option_icon_image_id);
            icons[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
        }
        return icons;
    }

    @Test
    public void eachValueFormatShowsItsLabelIconValuesAndTiles() throws Exception {
        // Columns: code text, format, label string id, header icon id, row key string id (0 for
        // the single shown value), expected value, and expected tile icons in order; the licence
        // row expects no tiles at all.
        Object[][] cases = {
                {"MECARD:N:Doe,Jane;TEL:+15550100;EMAIL:jane@example.com;ADR:1 Main St;;", BarcodeFormat.QR_CODE,
                        R.string.result_contact, R.drawable.contact, R.string.content_tel, "+15550100",
                        new int[]{R.drawable.ic_add_contact, R.drawable.ic_phone, R.drawable.ic_location, R.drawable.ic_email}},
                {"MATMSG:TO:bob@example.com;SUB:Hello;BODY:Hi there;;", BarcodeFormat.QR_CODE,
                        R.string.result_email_address, R.drawable.email, R.string.content_subject, "Hello",
                        new int[]{R.drawable.ic_email, R.drawable.ic_add_contact, R.drawable.ic_share}},
                {"9780306406157", BarcodeFormat.EAN_13, R.string.result_isbn, R.drawable.isbn, 0, "9780306406157",
                        new int[]{R.drawable.ic_search, R.drawable.ic_book, R.drawable.ic_share}},
                {"tel:+15550100", BarcodeFormat.QR_CODE, R.string.result_tel, R.drawable.phone, 0, "+15550100",
                        new int[]{R.drawable.ic_phone, R.drawable.ic_add_contact, R.drawable.ic_share}},
                {"4006381333931", BarcodeFormat.EAN_13, R.string.result_product, R.drawable.product, 0, "4006381333931",
                        new int[]{R.drawable.ic_search, R.drawable.ic_share}},
                {"SMSTO:+15550100:See you", BarcodeFormat.QR_CODE, R.string.result_sms, R.drawable.sms,
                        R.string.content_message, "See you", new int[]{R.drawable.ic_sms, R.drawable.ic_phone, R.drawable.ic_share}},
                {"just some text", BarcodeFormat.QR_CODE, R.string.result_text, R.drawable.text, 0, "just some text",
                        new int[]{R.drawable.ic_sms, R.drawable.ic_email, R.drawable.ic_share}},
                {"https://example.com/page", BarcodeFormat.QR_CODE, R.string.result_uri, R.drawable.url, 0,
                        "https://example.com/page", new int[]{R.drawable.ic_open_browser, R.drawable.ic_share}},
                {"WIFI:T:WPA;S:HomeNet;P:secret;;", BarcodeFormat.QR_CODE, R.string.result_wifi, R.drawable.wifi,
                        R.string.content_security_type, "WPA", new int[]{R.drawable.ic_wifi, R.drawable.ic_share}},
                {"geo:52.52,13.405", BarcodeFormat.QR_CODE, R.string.result_geo, R.drawable.location,
                        R.string.content_latitude, "52.52", new int[]{R.drawable.ic_open_browser, R.drawable.ic_directions, R.drawable.ic_share}},
                {"BEGIN:VEVENT\nSUMMARY:Team meeting\nDTSTART:20270110T090000\nDTEND:20270110T100000\nEND:VEVENT",
                        BarcodeFormat.QR_CODE, R.string.result_calendar, R.drawable.calender, R.string.content_subject,
                        "Team meeting", new int[]{R.drawable.ic_calendar, R.drawable.ic_email, R.drawable.ic_share}},
                {LICENCE, BarcodeFormat.PDF_417, R.string.result_driving_license, R.drawable.driving_license,
                        R.string.content_issueDate, "06062016", new int[]{}},
        };
        for (Object[] c : cases) {
            DecodeActivity decode = scanAndDecode((String) c[0], (BarcodeFormat) c[1]);
            // The label text doubles as each assertion's message, so a failure names its case.
            String what = decode.getString((Integer) c[2]);
            assertEquals(what, ((TextView) decode.findViewById(R.id.decode_header_type)).getText().toString());
            // Compares resource ids through the drawable's recorded source, since drawables have
            // no simple equality.
            assertEquals(what, (int) (Integer) c[3],
                    shadowOf(((ImageView) decode.findViewById(R.id.decode_header_logo)).getDrawable()).getCreatedFromResId());
            String key = (Integer) c[4] == 0 ? "" : decode.getString((Integer) c[4]);
            assertEquals(what, c[5], shownValues(decode).get(key));
            assertArrayEquals(what, (int[]) c[6], tiles(decode));
            // Only checks that some time was shown, since its text depends on the clock and the
            // locale.
            assertEquals(what, false, ((TextView) decode.findViewById(R.id.decode_header_time)).getText().toString().isEmpty());
        }
    }

    @Test
    public void aContactWithNoNamePartKeepsItsPhone() throws Exception {
        // Built by hand, without a scan, so that the contact's name can be null.
        Barcode barcode = new Barcode();
        barcode.valueFormat = Barcode.CONTACT_INFO;
        barcode.contactInfo = new Barcode.ContactInfo();
        barcode.contactInfo.name = null;
        barcode.contactInfo.phones = new Barcode.Phone[]{new Barcode.Phone()};
        barcode.contactInfo.phones[0].number = "+15550100";
        SparseArray<Barcode> barcodes = new SparseArray<>();
        barcodes.put(0, barcode);
        Application app = RuntimeEnvironment.getApplication();
        // Opens the decode screen directly with type, source, content and display-value extras;
        // the content is the result of BarcodeUtils.parseBarcode, as a string.
        Intent open = new Intent(app, DecodeActivity.class).putExtra("type", Barcode.CONTACT_INFO).putExtra("from", "SCAN")
                .putExtra("content", BarcodeUtils.parseBarcode(app, barcodes).toString()).putExtra("displayValue", "");
        DecodeActivity decode = Robolectric.buildActivity(DecodeActivity.class, open).setup().get();
        // Lets any database work and posted results finish before the rows are read.
        AppTestSupport.settle();
        // The phone must still appear as a row under the telephone label even though the name is
        // missing.
        assertEquals("+15550100", shownValues(decode).get(decode.getString(R.string.content_tel)));
    }
}
