/*
 * Tests the Scan tab: a code shown to the live preview through AppTestSupport.showToCamera, the
 * camera and storage permission requests, the surface callback across resumes, the torch, and
 * decoding an image picked from the gallery. The gallery path is served by PickedImages, a
 * ContentProvider registered for the "media" authority. It answers any query with one DATA column
 * holding the file that pickFromGallery wrote, so the app reads a real image. In one test
 * ReleasedToneGenerators replaces the ToneGenerator shadow to count releases.
 */
package com.galnonia.qrcodebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galnonia.qrcodebarcode.AppTestSupport.camera;
import static com.galnonia.qrcodebarcode.AppTestSupport.clearStarted;
import static com.galnonia.qrcodebarcode.AppTestSupport.openScanTab;
import static com.galnonia.qrcodebarcode.AppTestSupport.showToCamera;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.galnonia.qrcodebarcode.activities.DecodeActivity;
import com.galnonia.qrcodebarcode.activities.MainActivity;
import com.galnonia.qrcodebarcode.fragments.scan.ScanFragment;
import com.google.zxing.BarcodeFormat;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Set;

/** Live scan, gallery image and flashlight on the Scan tab. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The Uri returned as the pick's result; its authority, media, is the one PickedImages is
     * registered under.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Counts the tone players that are released. */
    @Implements(ToneGenerator.class)
    public static class ReleasedToneGenerators extends ShadowToneGenerator {
        /**
         * Static, so it survives between tests; the test that uses it sets it to 0 first.
         */
        static int released;

        @Implementation
        protected void release() {
            // Only counts; the call does nothing else.
            released++;
        }
    }

    @Test
    @Config(shadows = ReleasedToneGenerators.class)
    public void aCodeInThePreviewBeepsVibratesAndOpensDecodeOnce() throws Exception {
        ReleasedToneGenerators.released = 0;
        ScanFragment scan = openScanTab();
        // showToCamera returns the intent that the decoded frame started, or null if nothing
        // started.
        Intent decode = showToCamera(scan, "https://example.com/a", BarcodeFormat.QR_CODE);

        assertEquals(DecodeActivity.class.getName(), decode.getComponent().getClassName());
        assertEquals("SCAN", decode.getStringExtra("from"));
        // The type extra is 8, displayValue is the scanned text, and the content extra is a JSON
        // array whose first entry holds the text under data.url.
        assertEquals(8, decode.getIntExtra("type", 0));
        assertEquals("https://example.com/a", decode.getStringExtra("displayValue"));
        assertEquals("https://example.com/a", new JSONArray(decode.getStringExtra("content"))
                .getJSONObject(0).getJSONObject("data").getString("url"));
        // A hit vibrates for 100 ms and plays tone type 93.
        assertEquals(100, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertEquals(93, ShadowToneGenerator.getPlayedTones().get(0).type());
        // The tone player is released only after 200 ms of main-looper time have passed, and
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, ReleasedToneGenerators.released);

        // A second code shown to the same fragment starts nothing and plays no new tone, so one
        // preview yields only one decode.
        assertNull(showToCamera(scan, "https://example.com/b", BarcodeFormat.QR_CODE));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void withoutTheCameraPermissionItAsksAndARefusalShowsItsToast() {
        MainActivity main = AppTestSupport.startApp();
        // With no camera permission, launch starts the system permission request.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        ScanFragment scan = (ScanFragment) StartTest.currentScreen(main);

        // Denies the request: -1 is PERMISSION_DENIED, delivered with request code 100 to the
        // fragment.
        scan.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(main.getString(R.string.camera_permission_toast_msg), ShadowToast.getTextOfLatestToast());
        // Pressing the flashlight with no camera must not throw; nothing is asserted after it.
        main.findViewById(R.id.flashlight_layout).performClick();
    }

    @Test
    public void eachResumeReplacesTheSurfaceCallbackAndTheCameraStartsAgain() throws Exception {
        ScanFragment scan = openScanTab();
        SurfaceView surface = scan.requireView().findViewById(R.id.camera_view);
        // Two pause and resume rounds, each resume adding a surface callback.
        for (int i = 0; i < 2; i++) {
            scan.onPause();
            scan.onResume();
        }
        Set<SurfaceHolder.Callback> callbacks = shadowOf(surface).getFakeSurfaceHolder().getCallbacks();
        // Only one callback is left, so each resume removed the one it had added before.
        assertEquals(1, callbacks.size());
        // surfaceCreated is called by hand, as a new surface would trigger it, and the camera
        // decodes again afterwards.
        callbacks.iterator().next().surfaceCreated(surface.getHolder());
        assertNotNull(showToCamera(scan, "after resume", BarcodeFormat.QR_CODE));
    }

    @Test
    public void theFlashlightButtonTurnsTheTorchOnAndOffAndSwapsTheIcon() throws Exception {
        ScanFragment scan = openScanTab();
        ImageView icon = scan.requireView().findViewById(R.id.scan_flash_imageview);
        scan.requireView().findViewById(R.id.flashlight_layout).performClick();
        // One click sets FLASH_MODE_TORCH and the on icon, and a second click sets FLASH_MODE_OFF
        // and the off icon.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scan).getParameters().getFlashMode());
        assertEquals(R.drawable.flashlight_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        scan.requireView().findViewById(R.id.flashlight_layout).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scan).getParameters().getFlashMode());
        assertEquals(R.drawable.flashlight_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Answers the MediaStore DATA query for the picked image with a file path. */
    public static class PickedImages extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; pickFromGallery sets it before
         * each pick.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row whatever its Uri, projection or selection; a null path
            // gives a row holding null, which the no-path case relies on.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // No writes are expected, so insert returns null and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Sets up the provider's answer, presses Gallery and plays back the pick's result, returning
     * what the app starts next, or null.
     */
    private Intent pickFromGallery(MainActivity main, Bitmap image, int resultCode) throws Exception {
        // Cleared first, so a call without an image never reuses the path of an earlier file.
        PickedImages.path = null;
        if (image != null) {
            File file = new File(app.getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the code's pixels reach the app unchanged.
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            PickedImages.path = file.getAbsolutePath();
        }
        // Registered again on each call under the media authority, which PICKED names.
        Robolectric.setupContentProvider(PickedImages.class, "media");

        main.findViewById(R.id.gallery_layout).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The result carries PICKED as its data with the given result code, as the picker would
        // return it.
        shadowOf(main).receiveResult(pick, resultCode, new Intent().setData(PICKED));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedImageWithACodeOpensDecode() throws Exception {
        // Storage is granted before launch, so the gallery button goes straight to the pick.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = AppTestSupport.startApp();
        clearStarted();
        // A 600 by 600 QR code of a tel: number gives type 4 and opens DecodeActivity marked SCAN.
        Intent decode = pickFromGallery(main, Codes.bitmap("tel:+15551234", BarcodeFormat.QR_CODE, 600, 600), Activity.RESULT_OK);
        assertEquals(DecodeActivity.class.getName(), decode.getComponent().getClassName());
        assertEquals(4, decode.getIntExtra("type", 0));
        assertEquals("SCAN", decode.getStringExtra("from"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedImageWithoutACodeShowsNotFoundOneWithNoPathAnErrorAndACancelledPickOpensNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = AppTestSupport.startApp();
        clearStarted();
        // An all-white 300 by 200 image holds no code, so the app shows qr_not_found.
        Bitmap blank = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(pickFromGallery(main, blank, Activity.RESULT_OK));
        assertEquals(main.getString(R.string.qr_not_found), ShadowToast.getTextOfLatestToast());
        // With no path, the provider's row holds null and the app shows error_msg.
        assertNull(pickFromGallery(main, null, Activity.RESULT_OK));
        assertEquals(main.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());

        // Toasts are reset, so the null check below shows that the cancelled pick showed none.
        ShadowToast.reset();
        // RESULT_CANCELED starts nothing, even with a valid code image.
        assertNull(pickFromGallery(main, Codes.bitmap("hello", BarcodeFormat.QR_CODE, 300, 300), Activity.RESULT_CANCELED));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheStoragePermissionTheGalleryAsksAndAGrantGoesOnToThePick() {
        // Only the camera is granted, so the gallery button asks for storage first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = AppTestSupport.startApp();
        clearStarted();
        main.findViewById(R.id.gallery_layout).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ScanFragment scan = (ScanFragment) StartTest.currentScreen(main);
        // After storage is granted, the result for request code 200 goes on to the pick without
        // another click.
        scan.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertNotNull(pick);
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
    }
}
