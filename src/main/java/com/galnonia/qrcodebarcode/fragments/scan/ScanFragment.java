/*
 * Scans barcodes in two ways: from a live back-camera preview and from a JPEG or PNG image picked
 * from the gallery. On each resume with camera permission, it builds a new detector and camera
 * source, binds the source to the SurfaceView through a holder callback, and attaches a processor
 * that forwards the first usable detection to handleCodeDetection. A gallery pick is read from its
 * file path, scaled to fit 400x300 or 300x400, and run through a one-off detector; any barcodes it
 * finds go to the same handler. handleCodeDetection turns the detections into JSON and opens
 * DecodeActivity with them. The isBarCodeDetected flag limits live scanning to one result per
 * resume, and permission requests come back through onRequestPermissionsResult.
 */
package com.galnonia.qrcodebarcode.fragments.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.activities.DecodeActivity;
import com.galnonia.qrcodebarcode.utils.BarcodeUtils;
import com.galnonia.qrcodebarcode.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanFragment extends Fragment {

    /**
     * Set in onCreateView and used as the live detector's context in
     * initialiseDetectorsAndSources, which runs from onResume, so it is already assigned by then.
     */
    Context activityContext;
    // Declare variables
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private SurfaceView surfaceView;
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * Request codes keep results apart: 100 and 200 tell the camera and storage answers apart in
     * onRequestPermissionsResult, and 300 marks the gallery pick in onActivityResult.
     */
    private static final int READ_CAMERA_PERMISSION_REQUEST_CODE = 100;
    LinearLayout galleryLayout;

    private static final int READ_STORAGE_PERMISSION_REQUEST_CODE = 200;
    private static final String MULTIPLE_QR_SEPERATOR = "multipleQRSeperator";
    private static final int GALLERY_REQUEST_CODE = 300;

    Animation animBlink;

    /**
     * Read again through reflection on every torch toggle, so it always belongs to the current
     * camera source.
     */
    private Camera camera = null;
    private View scanLine = null;
    LinearLayout flashTorchLayout = null;
    AppCompatImageView flashImageView = null;
    /**
     * True after the torch was last switched on; it decides both the next flash mode and the icon
     * shown.
     */
    boolean mFlashmode = false;
    /**
     * Set on the first live detection so that later frames are ignored, and cleared on each resume
     * that has camera permission.
     */
    public boolean isBarCodeDetected = false;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Passed to every analytics call both as the source and, for the view event, as the value.
     */
    private String CLASS_NAME = getClass().getSimpleName();

    private ScanViewModel scanViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Utils.LOG("onCreateView+++");
        scanViewModel = ViewModelProviders.of(this).get(ScanViewModel.class);
        View root = inflater.inflate(R.layout.fragment_scan, container, false);
        // Obtain the Firebase Analytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Utils.logAnalytics(mFirebaseAnalytics, CLASS_NAME, "EVENT", "ACTIVE_VIEW", CLASS_NAME);

        initViews(root);
        activityContext = getActivity();


        return root;
    }

    public void initViews(View v) {
        // These views belong to the host activity's layout, not to the fragment's, so this needs
        // an attached activity whose layout holds R.id.toolbar and R.id.button_rate_id.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.header_title_scan));
        AppCompatImageView rateButton = getActivity().findViewById(R.id.button_rate_id);
        rateButton.setVisibility(View.VISIBLE);

        surfaceView = v.findViewById(R.id.camera_view);
        scanLine = v.findViewById(R.id.scan_hr_line);
        galleryLayout = v.findViewById(R.id.gallery_layout);
        flashTorchLayout = v.findViewById(R.id.flashlight_layout);
        flashImageView = v.findViewById(R.id.scan_flash_imageview);


        // The blink animation starts on the scan line as soon as the views are found, whether or
        // not the camera is running.
        animBlink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        scanLine.startAnimation(animBlink);

        // A gallery tap vibrates, then either opens the picker or asks for storage permission, and
        // logs the tap.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.vibrate(getActivity());
                ScanFragment.this.openGalleryToPickImage();
                Utils.logAnalytics(mFirebaseAnalytics, CLASS_NAME, "EVENT", "SCAN_VIEW_BUTTONS", "GALLERY");
            }
        });

        // A flash tap vibrates, toggles the torch if a camera can be reached, and logs the tap.
        flashTorchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.vibrate(getActivity());
                ScanFragment.this.flashOnOffButton();
                Utils.logAnalytics(mFirebaseAnalytics, CLASS_NAME, "EVENT", "SCAN_VIEW_BUTTONS", "FLASH_LIGHT");
            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.LOG("onStart+++");

    }


    @Override
    public void onResume() {
        // Permission is checked on every resume. When it is granted, the preview is shown, a new
        // detector and source are built, and the flag is cleared so a new code can be reported.
        // When it is not, the SurfaceView is hidden and permission is requested. A grant is not
        // acted on in onRequestPermissionsResult; the camera starts on a later onResume.
        super.onResume();
        Utils.LOG("onResume+++");

        // Initialise detectors and sources
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            surfaceView.setVisibility(View.VISIBLE);
            initialiseDetectorsAndSources();
            isBarCodeDetected = false;
        } else {
            surfaceView.setVisibility(View.GONE);
            requestCameraPermission();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.LOG("onPause+++");
        // The null check covers a pause before any source exists, as when permission was refused
        // or the detector could not run.
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.LOG("onDestroyView+++");
        // Stop, then release. onPause only stops; the next resume releases the source and builds
        // a new one.
        if (cameraSource != null) {
            cameraSource.stop();
            cameraSource.release();
        }
    }


    private void initialiseDetectorsAndSources() {
        Utils.LOG("initialiseDetectorsAndSources+++");
        // Each resume builds new ones, so the source of the last resume is released with its
        // detector first.
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
        // Scans for every barcode format, not only QR codes.
        barcodeDetector = new BarcodeDetector.Builder(activityContext)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // If the detector can't run yet, only a toast is shown. cameraSource stays null from the
        // step above, so onPause, onDestroyView and the torch toggle all skip it.
        if (!barcodeDetector.isOperational()) {
            Utils.showToast(getActivity(), getString(R.string.qr_detection_fail), Toast.LENGTH_LONG);
            return;
        }

        // The display's height is passed as the preview width. For example, a portrait display of
        // 1080 by 2340 pixels asks for a 2340 by 1080 preview.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


        // Back camera with autofocus, at a requested 15 frames per second, so that frames feed
        // barcodeDetector.
        cameraSource = new CameraSource
                .Builder(getActivity(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(dm.heightPixels, dm.widthPixels)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(true)
                .build();

        //Add Callback to SurfaceView, in place of the one added on the last resume
        surfaceView.getHolder().removeCallback(surfaceCallback);
        // The callback reads the cameraSource field rather than a captured local. It therefore
        // starts and stops whichever source was built last.
        surfaceCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    Utils.LOG("initialiseDetectorsAndSources: surfaceCreated");
                    // Checked again because starting the camera needs the permission at the moment
                    // the surface appears; otherwise the permission is requested instead.
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        Utils.LOG("initialiseDetectorsAndSources: cameraSource.start");
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        requestCameraPermission();
                    }
                } catch (IOException e) {
                    Utils.LOG_EXCEPTION(e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview when the surface goes away; the source itself is kept and
                // released on the next resume or in onDestroyView.
                if (cameraSource != null) {
                    cameraSource.stop();
                }
            }
        };
        surfaceView.getHolder().addCallback(surfaceCallback);

        // Handle the barcodes detected in the camera preview
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {

            // The processor holds nothing of its own to free.
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();
                // Only the item at index 0 is checked. A frame with no items, or whose first item
                // lacks a display value, is skipped.
                if (qrcodes.size() > 0 && qrcodes.valueAt(0) != null && qrcodes.valueAt(0).displayValue != null) {
                    if (!isBarCodeDetected) {
                        // The flag is set before handling, so every later frame returns early
                        // until the next resume clears it. Beep and vibration follow the launch of
                        // DecodeActivity.
                        isBarCodeDetected = true;
                        handleCodeDetection(qrcodes);
                        Utils.makeBeepSound(getActivity());
                        Utils.makeScanVibrate(getActivity());

                    }
                }
            }
        });

    }

    /**
     * Scans the fields declared by CameraSource for the first one whose type is
     * android.hardware.Camera and reads it from the given source. It returns null if no such field
     * exists or if reading it fails; the loop stops at the first match either way.
     */
    private static Camera getCamera(@NonNull CameraSource cameraSource) {
        Utils.LOG("getCamera+++");
        Field[] declaredFields = CameraSource.class.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    return (Camera) field.get(cameraSource);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }

    // in case of multiple detections, it would consider only first detected item as scan result
    private void handleCodeDetection(SparseArray<Barcode> qrcodes) {
        // If parsing or reading the first object fails, type stays Barcode.TEXT and rawValue stays
        // empty.
        JSONArray jsonArray = null;
        String rawValue = "";
        int type = Barcode.TEXT;
        try {
            // parseBarcode builds a JSON array from all detections; only object 0 supplies
            // valueFormat and displayValue, while the whole array goes out as content.
            jsonArray = BarcodeUtils.parseBarcode(getActivity(), qrcodes);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            type = jsonObject.getInt("valueFormat");
            rawValue = jsonObject.getString("displayValue");
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }

        Utils.LOG("content: " + jsonArray.toString());
        Intent intent = new Intent(getActivity(), DecodeActivity.class);
        intent.putExtra("content", jsonArray.toString());
        intent.putExtra("type", type);
        intent.putExtra("displayValue", rawValue);
        // Gallery results come through here too, so they are also sent with "from" set to "SCAN".
        intent.putExtra("from", "SCAN");
        startActivity(intent);

        // The numeric format maps to a string resource, and its text is logged as the result type.
        int formatTypeValue = BarcodeUtils.getBarcodeDisplayType(type);
        String formatType = getResources().getString(formatTypeValue);
        if (formatType != null) {
            Utils.logAnalytics(mFirebaseAnalytics, CLASS_NAME, "EVENT", "SCAN_RESULT_TYPE", formatType);
        }
        Utils.LOG("formatType: " + formatType);


    }


    /**
     * Toggles the torch of the camera used by the camera source.
     */
    private void flashOnOffButton() {
        // With no camera source, as without the camera permission, there is no torch to toggle.
        camera = cameraSource != null ? getCamera(cameraSource) : null;
        // Null when reflection finds no camera, and then the tap does nothing.
        if (camera != null) {
            try {
                Camera.Parameters param = camera.getParameters();
                // Torch when it was off (mFlashmode false), off when it was on.
                param.setFlashMode(!mFlashmode ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(param);
                // The icon is chosen from the old state: turning the torch on shows flashlight_on.
                // The flag flips last, so if setParameters throws, both the flag and the icon stay
                // unchanged and the next tap tries the same mode again.
                int flashImageResourceId = mFlashmode ? R.drawable.flashlight_off : R.drawable.flashlight_on;
                flashImageView.setImageResource(flashImageResourceId);

                mFlashmode = !mFlashmode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Without storage permission, this only asks for it; a grant calls this method again from
     * onRequestPermissionsResult.
     */
    private void openGalleryToPickImage() {
        Utils.LOG("openGalleryToPickImage+++");
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            checkReadStoragePermission();
        } else {
            // Picks from images, limited through the MIME extra to JPEG and PNG.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            String[] mimetypes = {"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

            startActivityForResult(intent, GALLERY_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            Utils.LOG("onActivityResult RESULT_OK");
            // Only a successful gallery pick is read; the path comes from the MediaStore DATA
            // column of the returned URI and is decoded with decodeFile.
            if (requestCode == GALLERY_REQUEST_CODE) {
                Bitmap imageBitmap = null;
                String imageUrl;
                try {
                    Uri uri = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    try (Cursor c = getActivity().getContentResolver().query(uri, filePath, null, null, null)) {
                        c.moveToFirst();
                        imageUrl = c.getString(c.getColumnIndex(filePath[0]));
                    }
                    Bitmap galleryImage = BitmapFactory.decodeFile(imageUrl);
                    Matrix m = new Matrix();
                    // Scaling keeps the aspect ratio and fits the image inside 400x300 for wide or
                    // square images and 300x400 for tall ones, up or down. For example, 4000x3000
                    // scales by 0.1 to 400x300, a 3000x3000 square scales by 0.1 to 300x300, and
                    // 200x100 scales by min(2, 3) = 2 to 400x200.
                    if (galleryImage.getWidth() >= galleryImage.getHeight()) {
                        m.setRectToRect(new RectF(0, 0, galleryImage.getWidth(),
                                        galleryImage.getHeight()), new RectF(0, 0,
                                        400, 300), Matrix.ScaleToFit.CENTER);
                        imageBitmap = Bitmap.createBitmap(galleryImage, 0, 0,
                                galleryImage.getWidth(), galleryImage.getHeight(), m, true);
                    } else {
                        m.setRectToRect(new RectF(0, 0, galleryImage.getWidth(),
                                        galleryImage.getHeight()), new RectF(0, 0,
                                        300, 400), Matrix.ScaleToFit.CENTER);
                        imageBitmap = Bitmap.createBitmap(galleryImage, 0, 0,
                                galleryImage.getWidth(), galleryImage.getHeight(), m, true);
                    }

                    // Overwrites the same cache file on every pick. A failed write does not stop
                    // detection, because imageBitmap is already set.
                    File f = new File(getActivity().getExternalCacheDir(), "image.jpg");
                    // Writes at JPEG quality 100 to image.jpg in the app's external cache
                    // directory.
                    try (FileOutputStream fos = new FileOutputStream(f)) {
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // An image that can't be read, such as one with no file path, is reported.
                    e.printStackTrace();
                    Utils.showToast(getActivity(), getString(R.string.error_msg), Toast.LENGTH_LONG);
                }


                // Runs even after a failure above, in which case imageBitmap is null and
                // detectBarcode only logs.
                detectBarcode(imageBitmap);
            }
        }else {
            // Any result that is not OK, such as a cancelled pick, ends in detectBarcode(null),
            // which only logs.
            Utils.LOG("onActivityResult Fail with resultCode:" + resultCode);
            detectBarcode(null);

        }


    }

    /**
     * Builds a separate one-off detector for each image, rather than reusing the live one. It
     * detects synchronously on an upright frame, passes a non-empty result to handleCodeDetection,
     * and shows a toast when nothing is found. Any exception is only logged.
     */
    private void detectBarcode(Bitmap imageBitmap) {
        SparseArray<Barcode> barcodes =null;
        try {
            Utils.LOG("detectBarcode++++");
            if (imageBitmap != null) {
                Utils.LOG("detectBarcode Image bitmap++++");
                BarcodeDetector detector =
                        new BarcodeDetector.Builder(getActivity())
                                .setBarcodeFormats(Barcode.ALL_FORMATS)
                                .build();
                // A detector that can't run is only logged, with no message shown to the user.
                if (!detector.isOperational()) {

                    Utils.LOG("Could not set up the detector!++++");
                } else {
                    Frame frame = new Frame.Builder().setBitmap(imageBitmap).setRotation(Frame.ROTATION_0).build();
                    barcodes = detector.detect(frame);

                    Utils.LOG("detectBarcode barcodes.size()++++++" + barcodes.size());
                    if (barcodes.size() > 0) {
                        handleCodeDetection(barcodes);

                    } else {
                        Utils.showToast(getActivity(), getString(R.string.qr_not_found), Toast.LENGTH_LONG);
                    }

                }

                // Released after each image, whether or not it was operational.
                if (detector != null) {
                    detector.release();
                }
            } else {
                Utils.LOG("detectBarcode Image null++++");
            }
        } catch (Exception e) {
             Utils.LOG_EXCEPTION(e);
        }

    }

    /**
     * Requests the camera permission if it is not granted yet.
     */
    private void requestCameraPermission() {
        // Uses the fragment's own requestPermissions, so the answer arrives in this fragment's
        // onRequestPermissionsResult with code 100.
        Utils.LOG("Camera permission is not granted. Requesting permission");
        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, READ_CAMERA_PERMISSION_REQUEST_CODE);

        }
    }

    /**
     * Same pattern for storage: if permission is not yet granted, it is requested with code 200,
     * and the answer reopens the picker.
     */
    private void checkReadStoragePermission() {
        Utils.LOG("Read Storage permission is not granted. Requesting permission");
        final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, READ_STORAGE_PERMISSION_REQUEST_CODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Utils.LOG("onRequestPermissionsResult: " +requestCode);
        // An empty result array, as when the request is interrupted, is ignored.
        if (grantResults.length > 0) {
            // A camera refusal only shows a toast; a grant is left for the next onResume to start
            // the camera.
            if (requestCode == READ_CAMERA_PERMISSION_REQUEST_CODE) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Utils.showToast(getActivity(), getString(R.string.camera_permission_toast_msg), Toast.LENGTH_LONG);
                }

            }
            // On a storage grant, the picker opens right away so the user doesn't have to tap
            // again.
            if (requestCode == READ_STORAGE_PERMISSION_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGalleryToPickImage();
                }else{
                    Utils.showToast(getActivity(), getString(R.string.storage_permission_toast_msg), Toast.LENGTH_LONG);
                }

            }
        }
    }

}
