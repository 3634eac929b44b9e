/*
 * Tests MainActivity's launch dialogs and back button, steered by values put in the
 * "MyPreferences" SharedPreferences before startApp: KEY_APP_LAUNCH_COUNT, KEY_APP_RATING,
 * NEW_VERSION_NAME and NEW_APP. Back takes one of three paths: the rating dialog, the exit sheet
 * when AdsManager.isExitAdmobAdLoaded is set, or a toast that asks for a second press. The promo
 * test points firebase.storage.root at a local folder, and tearDown clears it because system
 * properties outlive a test.
 */
package com.galnonia.qrcodebarcode;

import static com.galnonia.qrcodebarcode.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.utils.AdsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The rate button, back and exit, and the dialogs at launch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The same preferences file the app reads, so values written here are what the next startApp
     * sees.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide and survive between tests, so the storage root is cleared
        // after each one.
        System.clearProperty("firebase.storage.root");
    }

    @Test
    public void theRateButtonOpensTheStorePageAndStoresTheRating() {
        MainActivity main = AppTestSupport.startApp();
        // Starts queued at launch are cleared, so the next started activity is the one the rate
        // button opens.
        AppTestSupport.clearStarted();
        main.findViewById(R.id.button_rate_id).performClick();
        // The intent opens the store's details page for this package, and the rating flag is
        // stored as true.
        assertEquals("market://details?id=com.galnonia.qrcodebarcode", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("KEY_APP_RATING", false));
    }

    @Test
    public void backOnADueLaunchShowsTheRatingDialog() {
        // With a launch count of 7, back leads to the rating dialog.
        prefs.edit().putInt("KEY_APP_LAUNCH_COUNT", 7).commit();
        MainActivity main = AppTestSupport.startApp();
        // No exit ad view is loaded, so back does not take the exit sheet path.
        assertNull(AdsManager.admobExitadView);
        main.onBackPressed();
        // The neutral button closes the app without storing a rating.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(main.isFinishing());

        // A launch count of 11 also leads to the dialog; this time its positive button opens the
        // store page and stores the rating.
        prefs.edit().putInt("KEY_APP_LAUNCH_COUNT", 11).commit();
        main = AppTestSupport.startApp();
        AppTestSupport.clearStarted();
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("market://details?id=com.galnonia.qrcodebarcode", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("KEY_APP_RATING", false));
        // With the rating stored, the next back gives the exit toast instead of the dialog.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_toast_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithTheExitAdLoadedShowsTheExitSheetWhoseButtonCloses() {
        MainActivity main = AppTestSupport.startApp();
        // Set after start, so the flag is in place when back is pressed.
        AdsManager.isExitAdmobAdLoaded = true;
        main.onBackPressed();
        settle();
        // The sheet is a DialogFragment found by its tag; while it shows, the activity is not
        // finishing.
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_exit_dialog_fragment");
        assertTrue(sheet.getDialog().isShowing());
        assertFalse(main.isFinishing());
        // Only the sheet's exit button finishes the activity.
        sheet.getDialog().findViewById(R.id.bottom_sheet_exit_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherwiseBackTwiceWithinThreeSecondsCloses() {
        MainActivity main = AppTestSupport.startApp();
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_toast_msg), ShadowToast.getTextOfLatestToast());
        // Three seconds pass on the main looper, so the window opened by the first press has run
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This press only counts as a new first press, and the activity stays open.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This press follows the previous one at once, so the activity finishes: two presses
        // within three seconds close it.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogOnce() {
        // A stored NEW_VERSION_NAME of "1.10" makes launch show the update dialog with the
        // new_update_heading title.
        prefs.edit().putString("NEW_VERSION_NAME", "1.10").commit();
        MainActivity main = AppTestSupport.startApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.new_update_heading),
                ((TextView) dialog.findViewById(R.id.dialog_newapp_title)).getText().toString());
        // After the dialog shows, the preference holds "1.0", and the second launch below shows no
        // dialog.
        assertEquals("1.0", prefs.getString("NEW_VERSION_NAME", null));

        // ShadowDialog.reset clears the latest dialog, so a null below means the second launch
        // showed none.
        ShadowDialog.reset();
        AppTestSupport.startApp();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Writes the promo string and launches, returning the latest dialog, or null if none was
     * shown.
     */
    private Dialog launchWithPromo(String promo) {
        prefs.edit().putString("NEW_APP", promo).commit();
        AppTestSupport.startApp();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewAppPromoShowsOnceWithItsBannerFromStorage() throws Exception {
        // The banner is a 40 by 20 PNG at banners/new.png inside a bucket folder in the cache dir,
        // and firebase.storage.root is set to that folder so the promo's relative path is found
        // there.
        File bucket = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bucket");
        new File(bucket, "banners").mkdirs();
        Bitmap banner = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(bucket, "banners/new.png"))) {
            banner.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("firebase.storage.root", bucket.getAbsolutePath());

        // Fields are separated by "@@": title, description, package, banner path and rating.
        Dialog dialog = launchWithPromo("Other app@@Line one<br>Line two@@com.example.other@@banners/new.png@@4.5");
        assertEquals("Other app", ((TextView) dialog.findViewById(R.id.dialog_newapp_title)).getText().toString());
        // The <br> in the description is shown as a line break.
        assertEquals("Line one\nLine two", ((TextView) dialog.findViewById(R.id.dialog_newapp_desc)).getText().toString());
        assertEquals("4.5", ((TextView) dialog.findViewById(R.id.newapp_rating)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.newapp_banner)).getDrawable()).getBitmap();
        // A width of 40 shows that the banner came from the file written above.
        assertEquals(40, shown.getWidth());
        // NEW_APP is emptied after showing, so the promo appears only once.
        assertEquals("", prefs.getString("NEW_APP", null));
    }

    @Test
    public void aPromoWhoseBannerCannotBeHadShowsTheBundledOneAndAShortPromoShowsNothing() {
        // The banner path names no file, so the image view shows the bundled new_app_banner; the
        // rating field is empty here.
        Dialog dialog = launchWithPromo("Other app@@Desc@@com.example.other@@banners/missing.png@@");
        ImageView banner = dialog.findViewById(R.id.newapp_banner);
        assertEquals(R.drawable.new_app_banner, shadowOf(banner.getDrawable()).getCreatedFromResId());

        ShadowDialog.reset();
        // A promo with only three fields shows no dialog at all.
        assertNull(launchWithPromo("Other app@@Desc@@com.example.other"));
    }
}
