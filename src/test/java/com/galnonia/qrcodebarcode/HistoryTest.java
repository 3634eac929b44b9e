/*
 * Checks how scans are stored and listed: rows in the SCAN_DATA_DETAILS table of the "scandata"
 * database, the History tab's RecyclerView, and the delete menu action. storedRows opens that
 * database itself, read-only, so a test sees exactly what was written, including that CONTENT and
 * DISPLAY_VALUE hold ciphertext. SecurityUtils.decrypt with Utils.YEK turns that ciphertext back
 * into the scan. Scans arrive either through AppTestSupport.scanAndDecode or by inserting ScanData
 * through AppDatabase, after which openHistory selects the tab and returns its list.
 */
package com.galnonia.qrcodebarcode;

import static com.galnonia.qrcodebarcode.AppTestSupport.scanAndDecode;
import static com.galnonia.qrcodebarcode.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.qrcodebarcode.activities.DecodeActivity;
import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.db.AppDatabase;
import com.galnonia.qrcodebarcode.db.callbacks.MainThreadCallback;
import com.galnonia.qrcodebarcode.model.ScanData;
import com.galnonia.qrcodebarcode.utils.SecurityUtils;
import com.galnonia.qrcodebarcode.utils.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Saving scans, the history list and deleting a scan, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /** The stored rows as CONTENT, DISPLAY_VALUE and DATE_TIME, newest id first. */
    private static String[][] storedRows() {
        // settle is called before every read, and the tests that count rows right after a scan or
        // a delete depend on that order.
        settle();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("scandata").getPath();
        // try-with-resources closes the cursor first and then the database, so repeated calls in
        // one test leave no handle open.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT CONTENT, DISPLAY_VALUE, DATE_TIME FROM SCAN_DATA_DETAILS ORDER BY ID DESC", null)) {
            // getCount sizes the array, so an empty table gives a zero-length array, which the
            // delete tests check; with ID DESC, rows[0] is the newest insert.
            String[][] rows = new String[cursor.getCount()][];
            // moveToNext starts before the first row and returns false after the last, so i runs
            // from 0 to count minus 1 and fills every slot.
            for (int i = 0; cursor.moveToNext(); i++) {
                rows[i] = new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)};
            }
            return rows;
        }
    }

    /**
     * After settle, the returned list's child count is the number of rows laid out on the History
     * tab.
     */
    private static RecyclerView openHistory(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_history);
        settle();
        return main.findViewById(R.id.recycler_history_list_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A live scan writes one row with encrypted columns, and opening the same scan again from
     * History, marked HISTORY, must not add a second row.
     */
    @Test
    public void aFreshScanIsStoredEncryptedAndOneReopenedFromHistoryIsNotStoredAgain() throws Exception {
        DecodeActivity decode = scanAndDecode("hello history", BarcodeFormat.QR_CODE);
        String[][] rows = storedRows();
        assertEquals(1, rows.length);
        // The plain text must not appear in the stored CONTENT column.
        assertFalse(rows[0][0].contains("hello history"));
        // CONTENT decrypts to the whole content extra that the scan passed to DecodeActivity, not
        // only to the visible value.
        assertEquals(decode.getIntent().getStringExtra("content"), SecurityUtils.decrypt(Utils.YEK, rows[0][0]));
        assertEquals("hello history", SecurityUtils.decrypt(Utils.YEK, rows[0][1]));

        MainActivity main = AppTestSupport.startApp();
        RecyclerView list = openHistory(main);
        // Tapping the first row starts DecodeActivity for the stored scan.
        list.getChildAt(0).performClick();
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertEquals("HISTORY", reopen.getStringExtra("from"));
        Robolectric.buildActivity(DecodeActivity.class, reopen).setup();
        // There is still one row after the reopened screen is set up.
        assertEquals(1, storedRows().length);
    }

    @Test
    public void historyListsScansNewestFirstCutsLongValuesAndOpensATapWithItsDate() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication());
        // Ten copies of "0123456789" make 100 characters, more than a row shows, so the row should
        // read the first 60 characters followed by "...", 63 in all.
        String longText = "0123456789".repeat(10);
        String[][] scans = {{longText, "Tue, 15 Dec 2026, 09:30"}, {"https://example.com", "Tue, 15 Dec 2026, 18:00"}};
        // Each entry's format is written both as the row's data format and as valueFormat inside
        // the JSON content.
        int[] formats = {7, 8};
        for (int i = 0; i < scans.length; i++) {
            ScanData scan = new ScanData();
            scan.setDataFormat(formats[i]);
            // The JSON is built by concatenation; the values hold no quotes or backslashes, so no
            // escaping is needed.
            scan.setContent("[{\"valueFormat\":" + formats[i] + ",\"data\":{\"content\":\"" + scans[i][0]
                    + "\",\"url\":\"" + scans[i][0] + "\"}}]");
            scan.setDisplayValue(scans[i][0]);
            scan.setDateTime(scans[i][1]);
            scan.setFromType("SCAN");
            // Writes through the app's own AppDatabase; the new id is not needed, so the callback
            // is empty.
            database.insertScanDataResult(scan, new MainThreadCallback<Long>() {
                @Override
                protected void onResponse(Long id) {
                }
            });
        }
        RecyclerView list = openHistory(main);

        // Both rows fit on screen, so both are laid out as children.
        assertEquals(2, list.getChildCount());
        // The second insert is the newest and comes first.
        View newest = list.getChildAt(0);
        // Its heading is the result_uri string, and its date is the stored date text unchanged.
        assertEquals(main.getString(R.string.result_uri), text(newest, R.id.history_heading_text_id));
        assertEquals("Tue, 15 Dec 2026, 18:00", text(newest, R.id.history_date_text_id));
        // The older row's subheading is cut to 60 characters plus "...".
        assertEquals(longText.substring(0, 60) + "...", text(list.getChildAt(1), R.id.history_subheading_text_id));

        newest.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The opened DecodeActivity shows the stored date and the URL taken from the JSON content.
        DecodeActivity decode = Robolectric.buildActivity(DecodeActivity.class, open).setup().get();
        assertEquals("Tue, 15 Dec 2026, 18:00", ((TextView) decode.findViewById(R.id.decode_header_time)).getText().toString());
        assertEquals("https://example.com", ((TextView) decode.findViewById(R.id.decode_content)).getText().toString());

        // Earlier starts are cleared, so the null check below concerns only the next tap.
        AppTestSupport.clearStarted();
        // The adapter is told its data changed before the older row is tapped.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(1).performClick();
        // Tapping the older, long row starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anEmptyHistoryShowsItsPlaceholderUntilAScanIsStoredAndAgainOnceItIsDeleted() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        RecyclerView list = openHistory(main);
        View placeholder = main.findViewById(R.id.empty_list_layout_id);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(0, list.getChildCount());

        // The History fragment is taken while it is the current screen, because scanAndDecode then
        // opens DecodeActivity and the test later calls the fragment's onResume by hand.
        Fragment history = StartTest.currentScreen(main);
        DecodeActivity decode = scanAndDecode("stored later", BarcodeFormat.QR_CODE);
        // MainActivity is never really paused here, so onResume is called by hand for the fragment
        // to show what was stored while its list was open.
        history.onResume();
        settle();
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(1, list.getChildCount());

        // Deleting through DecodeActivity's menu, then resuming again, brings the placeholder back
        // and empties the list.
        shadowOf(decode).clickMenuItem(R.id.action_delete);
        history.onResume();
        settle();
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void deleteRemovesTheScanJustMadeAndLeavesTheScreen() throws Exception {
        DecodeActivity decode = scanAndDecode("delete me", BarcodeFormat.QR_CODE);
        assertEquals(1, storedRows().length);
        shadowOf(decode).clickMenuItem(R.id.action_delete);
        assertEquals(0, storedRows().length);
        // Besides removing the row, delete finishes DecodeActivity and shows its toast.
        assertTrue(decode.isFinishing());
        assertEquals(decode.getString(R.string.item_deleted_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongKeyDoesNotDecrypt() throws Exception {
        // A ciphertext made with one key must not decrypt with another.
        String sealed = SecurityUtils.encrypt("a key of twenty bytes", "secret value");
        try {
            SecurityUtils.decrypt("another key", sealed);
            // fail throws AssertionError, an Error and not an Exception, so the catch below does
            // not swallow it; any Exception from decrypt passes the test.
            fail("a wrong key decrypted");
        } catch (Exception expected) {
            // javax.crypto refuses the padding.
        }
    }
}
