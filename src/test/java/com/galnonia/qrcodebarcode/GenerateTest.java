/*
 * Drives the QR creation flow end to end under Robolectric, with native graphics so that the
 * generated bitmap holds real pixels that ZXing can read back. The create helper fills
 * MainActivity's Create tab and returns the intent that its button starts. generated and the tests
 * hand that intent to Robolectric.buildActivity to bring up ShowGeneratedQRActivity. Save and
 * share both ask for storage first, so pressWithoutThenWithStorage checks the request, grants the
 * permissions and delivers the result by hand with the request code of the pressed button.
 */
package com.galnonia.qrcodebarcode;

import static com.galnonia.qrcodebarcode.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.activities.ShowGeneratedQRActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** Create a QR code, save it and share it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateTest {

    /**
     * Runs before every test, so each test begins from the state AppTestSupport.reset leaves
     * rather than from an earlier test's.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /** Fills the Create tab's form, presses Create and returns what it opens. */
    private static Intent create(MainActivity main, String content, String heading, String subheading) {
        ((EditText) main.findViewById(R.id.edit_text_create_qr)).setText(content);
        ((EditText) main.findViewById(R.id.create_qr_heading_editText)).setText(heading);
        ((EditText) main.findViewById(R.id.create_qr_subheading_edittext)).setText(subheading);
        // getNextStartedActivity takes the next recorded start off the queue, or gives null if the
        // click started nothing, which is how the empty-content test sees that Create was refused.
        main.findViewById(R.id.create_qr_button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clears earlier starts first because startApp can already have queued one, such as a
     * permission request, and create must read back only the intent its own click started.
     */
    private static ShowGeneratedQRActivity generated(String content, String heading, String subheading) {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.clearStarted();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_generate);
        settle();
        // setup runs the activity through create, start and resume, so its views and image exist
        // when the test reads them.
        return Robolectric.buildActivity(ShowGeneratedQRActivity.class, create(main, content, heading, subheading)).setup().get();
    }

    /**
     * Reads the bitmap back as text. getPixels copies ARGB values row by row with a stride of the
     * width, so a 300 by 300 bitmap fills 90000 ints. HybridBinarizer turns their luminance into
     * black and white, and QRCodeReader decodes that; if no code is found decode throws and the
     * test fails, since nothing returns null.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Presses the button, which asks for storage, then grants it as the user would. */
    private static void pressWithoutThenWithStorage(ShowGeneratedQRActivity shown, int button, int requestCode) {
        // The first click comes before any grant, so the activity must start the system permission
        // request, which the next assertion checks by its action.
        shown.findViewById(button).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(shown).getNextStartedActivity().getAction());
        // Grants both storage permissions on the application's shadow, so the activity's own
        // checks pass once the result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the result as the system would, with 0 (PERMISSION_GRANTED) for each of the two
        // permissions and the request code the caller names for the pressed button.
        shown.onRequestPermissionsResult(requestCode, shown.PERMISSIONS_STORAGE, new int[]{0, 0});
    }

    private static boolean isJpeg(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // A JPEG starts with the bytes 0xFF 0xD8; && reads the second byte only if the first
            // matched, and an empty file reads -1, giving false.
            return in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    /**
     * Covers both outcomes of Create: empty content starts nothing and shows a toast, while real
     * content opens the shown screen, whose bitmap decodes to the trimmed text and whose headings
     * follow their inputs.
     */
    @Test
    public void emptyContentShowsItsToastAndContentOpensItsQrCodeWithTheHeadings() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.clearStarted();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_generate);
        settle();
        // Only the content is empty here, so a heading alone is not enough to start anything.
        assertEquals(null, create(main, "", "heading", ""));
        assertEquals(main.getString(R.string.create_qrcode_empty_msg), ShadowToast.getTextOfLatestToast());

        ShowGeneratedQRActivity shown = Robolectric.buildActivity(ShowGeneratedQRActivity.class,
                create(main, " Hello QR ", "party time", "")).setup().get();
        ImageView image = shown.findViewById(R.id.create_qrcode_img_id);
        // The input has a space at each end, yet the decoded text has none, so content is trimmed
        // before encoding.
        assertEquals("Hello QR", decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        TextView heading = shown.findViewById(R.id.create_generate_header_text);
        // The lower-case heading input comes back upper-cased in the heading view.
        assertEquals("PARTY TIME", heading.getText().toString());
        assertEquals(View.VISIBLE, heading.getVisibility());
        // An empty subheading hides its view with GONE rather than showing blank text.
        assertEquals(View.GONE, shown.findViewById(R.id.create_generate_subheader_text).getVisibility());
        // The ad container's first child is an AdView, so an ad is placed on this screen.
        assertTrue(((FrameLayout) shown.findViewById(R.id.adView_generate)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void saveAsksForStorageThenWritesAJpegUnderPicturesAndScansIt() throws Exception {
        // An empty heading with a non-empty subheading is the opposite case to the first test.
        ShowGeneratedQRActivity shown = generated("save me", "", "sub");
        pressWithoutThenWithStorage(shown, R.id.createView_save_qr_button,
                ShowGeneratedQRActivity.REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_DOWNLOAD_CODE);
        // Saved files go to a QR_CODE folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QR_CODE");
        // listFiles returns null if that folder was never made, so a save that wrote nothing fails
        // here with an exception rather than at the length check.
        File[] saved = folder.listFiles();
        // Exactly one file is expected, so a single press must write one image and no extra copy.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && isJpeg(saved[0]));
        assertEquals(shown.getString(R.string.saved_in_gallery_toast), ShadowToast.getTextOfLatestToast());
        // The saved path must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        // The bottom buttons are visible after the save.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.generate_view_bottom_buttons).getVisibility());
    }

    @Test
    public void shareAsksForStorageThenSendsTheJpegThroughTheFileProvider() throws Exception {
        ShowGeneratedQRActivity shown = generated("share me", "", "");
        pressWithoutThenWithStorage(shown, R.id.createView_share_qr_button,
                ShowGeneratedQRActivity.REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_SHARE_CODE);
        // Share starts a chooser that wraps an ACTION_SEND intent, whose EXTRA_STREAM is a content
        // Uri under the app's FileProvider authority rather than a plain file path.
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galnonia.qrcodebarcode.fileprovider", stream.getAuthority());
        // The shared image is written under a fixed name, shared_image.jpg, in a QR_CODE folder at
        // the external storage root, not under Pictures as save uses.
        assertTrue(isJpeg(new File(Environment.getExternalStorageDirectory(), "QR_CODE/shared_image.jpg")));
    }
}
