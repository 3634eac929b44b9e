/*
 * Shows the text from the launching intent as a QR code image, with an optional heading and
 * subheading, and lets the user save or share a snapshot of the whole card. onCreate wires up the
 * views, encodes the bitmap with ZXing and sets up a banner ad. The save and share buttons go
 * through onClick to downloadImage and shareAsImage. Each hides the bottom buttons and whitens the
 * card before drawing the layout into a bitmap, then restores them. When storage permission is
 * missing they request it, and onRequestPermissionsResult runs the matching action again after a
 * grant.
 */
package com.galnonia.qrcodebarcode.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.utils.AdsManager;
import com.galnonia.qrcodebarcode.utils.Constants;
import com.galnonia.qrcodebarcode.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowGeneratedQRActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar = null;
    RelativeLayout generateQRMainLayout;
    LinearLayout bottomButtonsLayout;
    AppCompatImageView qrCodeImageView;
    AppCompatButton qrCodeSaveImageView;
    AppCompatButton qrCodeShareImageView;
    AppCompatTextView headingTextView;
    AppCompatTextView subHeadingTextView;

    /**
     * These request codes tell onRequestPermissionsResult which action asked for storage access,
     * so a grant repeats it: 222 repeats the download and 111 repeats the share.
     */
    public static final int REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_DOWNLOAD_CODE = 222;
    public static final int REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_SHARE_CODE = 111;
    /**
     * downloadImage and shareAsImage request both permissions together, and
     * onRequestPermissionsResult checks only the first result, which is the read permission.
     */
    public String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set in initView from the QR_CODE extra. The saved and shared images are drawn from the whole
     * layout, not written from this bitmap.
     */
    Bitmap qrCodeBitmap = null;
    String qrCodeString = null;
    String headingString = null;
    String subHeadingString = null;

    /**
     * Used as the screen name in every analytics event this activity logs.
     */
    private String className = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarGradiant(this);
        setContentView(R.layout.activity_generate);
        // Must be assigned before any logAnalytics call, both here and in onClick.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "ACTIVE_VIEW", className);
        initView();
        setAds();
    }
    /**
     * Reads the QR_CODE, HEADING and SUB_HEADING extras, encodes the code and fills in the texts.
     * Any exception during setup is logged and shown as a generic error toast, which leaves the
     * later views unset.
     */
    public void initView() {
        try {
            toolbar = findViewById(R.id.generate_view_toolbar);
            toolbar.setTitle(getResources().getString(R.string.title_qr_code_generated));
            ShowGeneratedQRActivity.this.setSupportActionBar(toolbar);
            // The toolbar's back arrow finishes the activity directly and skips the ad handling in
            // onBackPressed.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.vibrate(ShowGeneratedQRActivity.this);
                    ShowGeneratedQRActivity.this.finish();
                }
            });

            generateQRMainLayout = findViewById(R.id.generate_qr_layout_id);
            bottomButtonsLayout = findViewById(R.id.generate_view_bottom_buttons);
            qrCodeImageView = findViewById(R.id.create_qrcode_img_id);
            qrCodeSaveImageView = findViewById(R.id.createView_save_qr_button);
            qrCodeShareImageView = findViewById(R.id.createView_share_qr_button);
            headingTextView = findViewById(R.id.create_generate_header_text);
            subHeadingTextView = findViewById(R.id.create_generate_subheader_text);

            // The activity handles both button clicks itself, and onClick dispatches on the view
            // id.
            qrCodeSaveImageView.setOnClickListener(this);
            qrCodeShareImageView.setOnClickListener(this);

            qrCodeString = getIntent().getStringExtra("QR_CODE");
            headingString = getIntent().getStringExtra("HEADING");
            subHeadingString = getIntent().getStringExtra("SUB_HEADING");

            Utils.LOG("qrCodeString: " + qrCodeString);
            Utils.LOG("headingString: " + headingString);
            Utils.LOG("subHeadingString: " + subHeadingString);

            // GENERATED_QR_SIZE is used for both width and height, so the code is square.
            qrCodeBitmap = encodeAsBitmap(qrCodeString, Constants.GENERATED_QR_SIZE);
            qrCodeImageView.setImageBitmap(qrCodeBitmap);

            // Each text view is set and made visible only when its text is non-empty, so an empty
            // extra keeps the layout's default visibility. The heading is shown upper-cased.
            if(!headingString.isEmpty()) {
                headingTextView.setText(headingString.toUpperCase());
                headingTextView.setVisibility(View.VISIBLE);
            }
            if(!subHeadingString.isEmpty()) {
                subHeadingTextView.setText(subHeadingString);
                subHeadingTextView.setVisibility(View.VISIBLE);
            }

        } catch(Exception e) {
            Utils.showToast(this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
            Utils.LOG_EXCEPTION(e);
        }
    }
    @Override
    public void onClick(View view) {
        // The device vibrates on every click, including ids that match neither case.
        Utils.vibrate(this);
        switch (view.getId()) {
            case R.id.createView_save_qr_button:
                Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "SHOW_QR_ACTIONS", "DOWNLOAD");
                downloadImage();
                break;
            case R.id.createView_share_qr_button:
                Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "SHOW_QR_ACTIONS", "SHARE");
                shareAsImage();
                break;
        }
    }
    /**
     * Asks ZXing's MultiFormatWriter for a dimension-by-dimension QR BitMatrix, then copies it row
     * by row into an ARGB pixel array, using black for set modules and white otherwise. Row y
     * starts at index y*w, so with w=500 the module at (3,2) lands at index 1003.
     */
    public Bitmap encodeAsBitmap(String contents, int dimension) {
        BitMatrix result = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            result = multiFormatWriter.encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, null);
        } catch (WriterException e) {
            Utils.LOG_EXCEPTION(e);
        }
        // The pixel array is sized from the matrix the writer returns, not from the requested
        // dimension.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, dimension, 0, 0, w, h);
        return bitmap;
    }
    /**
     * Saves a JPEG snapshot of the card into a QR_CODE folder under the public Pictures directory,
     * then has the media scanner index it and opens it in a viewer. It proceeds when the device is
     * below Android M or either storage permission is granted. Otherwise it requests both
     * permissions with the download code and returns, and the grant callback calls it again.
     */
    private void downloadImage() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                // Hiding the buttons and whitening the background must happen before draw so the
                // buttons are absent from the snapshot. Both the success path and the inner catch
                // restore them through showBottomButtons.
                hideBottomButtons();
                File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QR_CODE");
                if (!root.exists()) {
                    // If the folder cannot be created, opening the stream below throws and the
                    // inner catch shows the error toast.
                    root.mkdirs();
                }
                // The bitmap matches the layout's current laid-out size. A zero width or height
                // makes createBitmap throw, and the outer catch reports it.
                Bitmap image = Bitmap.createBitmap(generateQRMainLayout.getWidth(), generateQRMainLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                generateQRMainLayout.draw(canvas);
                try {
                    // Files are named with the pattern yyyyMMdd_HHmmss plus .jpg. Two saves in the
                    // same second reuse one name, and the second overwrites the first.
                    File imageFile = new File(root, new SimpleDateFormat("yyyyMMdd_HHmmss'.jpg'").format(new Date()));
                    try (OutputStream outStream = new FileOutputStream(imageFile)) {
                        // JPEG quality is 90, and try-with-resources closes the stream even if
                        // compress throws.
                        image.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                        outStream.flush();
                    }

                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.saved_in_gallery_toast), Toast.LENGTH_LONG);
                    showBottomButtons();
                    openImageFile(imageFile);
                } catch (Exception e) {
                    Utils.LOG_EXCEPTION(e);
                    showBottomButtons();
                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
                }
            } else {
                Utils.LOG("Permission is not there");
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_DOWNLOAD_CODE);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
            Utils.showToast(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
        }
    }
    /**
     * Writes the snapshot to a fixed shared_image.jpg in a QR_CODE folder at the external storage
     * root, overwriting any earlier share. It then sends the file through a chooser as an
     * ACTION_SEND image stream, using a FileProvider content URI. Permission handling mirrors
     * downloadImage but uses the share request code.
     */
    private void shareAsImage() {
        try {
            // The toast appears before the permission check, so it shows even when the call only
            // ends in a permission request.
            Utils.showToast(this, getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                hideBottomButtons();
                File root = Environment.getExternalStorageDirectory();
                File cachePath = new File(root, "QR_CODE");
                if (!cachePath.exists()) {
                    cachePath.mkdirs();
                }
                Bitmap image = Bitmap.createBitmap(generateQRMainLayout.getWidth(), generateQRMainLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                generateQRMainLayout.draw(canvas);
                File imageFile = new File(cachePath, "shared_image.jpg");
                try (OutputStream outStream = new FileOutputStream(imageFile)) {
                    image.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                    outStream.flush();
                }
                showBottomButtons();

                // The authority is the package name plus ".fileprovider" and must match the app's
                // declared provider. getUriForFile throws IllegalArgumentException for a file
                // outside that provider's configured paths.
                Uri bmpUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", imageFile);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_qr_code_generated));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_image)));
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_SHARE_CODE);
            }
        } catch (IOException e) {
            Utils.LOG_EXCEPTION(e);
            Utils.showToast(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            showBottomButtons();
        }
    }
    /**
     * Reverses hideBottomButtons. It shows the buttons only if they are invisible and puts back
     * the card's drawable background.
     */
    public void showBottomButtons() {
        try {
            if (bottomButtonsLayout.getVisibility() == View.INVISIBLE) {
                bottomButtonsLayout.setVisibility(View.VISIBLE);
            }
            if (generateQRMainLayout != null) {
                generateQRMainLayout.setBackgroundResource(R.drawable.create_qr_bg);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }
    /**
     * INVISIBLE keeps the buttons' space in the layout, so nothing shifts while they are hidden.
     * The white background gives the JPEG a plain backdrop.
     */
    public void hideBottomButtons() {
        try {
            if (bottomButtonsLayout.getVisibility() == View.VISIBLE) {
                bottomButtonsLayout.setVisibility(View.INVISIBLE);
            }
            if (generateQRMainLayout != null) {
                generateQRMainLayout.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Hands the file path to MediaScannerConnection, which adds it to the media store and reports
     * back a content URI. The callback then starts ACTION_VIEW on that URI, after the scan has
     * finished rather than within this call.
     */
    public final void openImageFile(File theFile) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{theFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    });
        } catch (Exception e) {
            Utils.showToast(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);
        }
    }
    /**
     * grantResults can be empty when the request is interrupted. Only the first entry decides the
     * outcome, and a denial just logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.LOG("onRequestPermissionsResult AAA:"+grantResults.length);
        Utils.LOG("onRequestPermissionsResult requestCode:"+requestCode);

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // The request code picks which action to repeat. Requests from showDialog and
            // checkPermissionREAD_EXTERNAL_STORAGE also use the download code, so granting them
            // starts a download.
            if(requestCode == REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_SHARE_CODE) {
                shareAsImage();
            } else if(requestCode == REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_DOWNLOAD_CODE) {
                downloadImage();
            }else {
                Utils.LOG("onRequestPermissionsResult else +++");
            }
        } else {
            Utils.LOG("onRequestPermissionsResult permission is not granted+++");
        }
    }
    /**
     * Returns true when the device is below Android M or the read permission is already held.
     * Otherwise it shows the rationale dialog or requests the read permission directly with the
     * download code, then returns false. Any exception is logged and the method returns true. The
     * context is cast to Activity, so it must be one.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        try {
            int currentAPIVersion = Build.VERSION.SDK_INT;
            if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showDialog("External storage", context,
                                Manifest.permission.READ_EXTERNAL_STORAGE);

                    } else {
                        ActivityCompat
                                .requestPermissions(
                                        (Activity) context,
                                        new String[]{Manifest.permission
                                                .READ_EXTERNAL_STORAGE},
                                        REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_DOWNLOAD_CODE);
                    }
                    return false;
                } else {
                    return true;
                }

            } else {
                return true;
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
        return true;
    }
    /**
     * Builds a cancelable dialog with a fixed title and message. Pressing yes requests the given
     * permission under the download code, and cancelling dismisses the dialog without a request.
     */
    public void showDialog(final String msg, final Context context,
                           final String permission) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setCancelable(true);
            alertBuilder.setTitle("Permission necessary");
            alertBuilder.setMessage("Storage permission is required in order to save QR Code as Image, we require Read External Storage Permission !");
            alertBuilder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{permission},
                                    REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_DOWNLOAD_CODE);
                        }
                    });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }
    //region Ads methods
    private FrameLayout adContainerView;
    AdView mAdView;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Forwards the pause to the banner, if setAds created one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
    /**
     * Detaches the banner from its container, then destroys it. Both fields stay null when ads
     * were inactive in setAds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adContainerView != null) {
            adContainerView.removeAllViews();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
    /**
     * Runs only when AdsManager.isAdmobActive is set. It creates a fresh banner view, hands it to
     * AdsManager together with the container, and preloads a rewarded video that onBackPressed may
     * show. Exceptions only print a stack trace.
     */
    public void setAds() {
        try {
            if (AdsManager.isAdmobActive) {
                adContainerView = findViewById(R.id.adView_generate);
                mAdView = new AdView(this);

                // Load an ad into the AdMob banner view.
                AdsManager.showAdmobBannerAd(this, adContainerView, mAdView);
                AdsManager.loadRewardedVideoAd(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Counts the click first. With ads active, it shows a rewarded video if one is loaded and not
     * yet shown, and an interstitial otherwise; this method does not finish the activity in either
     * branch. With ads inactive, or on an exception, it finishes directly.
     */
    @Override
    public void onBackPressed() {
        AdsManager.updateUserClicks();
        try {
            Utils.vibrate(this);
            if (!AdsManager.isAdmobActive ) {
                finish();
                return;
            }

            if(!AdsManager.isRewardedVideoAdShown && AdsManager.mRewardedVideoAd != null && AdsManager.mRewardedVideoAd.isLoaded()) {
                AdsManager.showRewardedAds(getApplicationContext());
            } else {
                AdsManager.showInterestialAds(this, true);
            }
        } catch (Exception e) {
            finish();
            Utils.LOG_EXCEPTION(e);
        }
    }

    //endregion
}
