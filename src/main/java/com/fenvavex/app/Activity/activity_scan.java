/*
 * Shows a back-camera preview and feeds its frames to an ML Kit barcode scanner set to accept
 * every format. The first barcode read while the shared MainModule.isBarcodeScanOpen flag is true
 * is looked up, either as a winning-ticket claim or as a ticket check, depending on the scanMode
 * extra. The flag is cleared on each read so later frames are ignored, and set again on resume or
 * when the preview is tapped. The camera starts once the camera permission is held, at creation or
 * after the prompt, and a denial closes the screen. Frames are analysed on one background thread,
 * and each frame is closed when its scan ends so the next can arrive.
 */
package com.fenvavex.app.Activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.Image;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.extensions.HdrImageCaptureExtender;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.R;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class activity_scan extends AppCompatActivity {
    /**
     * Holds the frame being scanned so the scan listeners can close it; with
     * STRATEGY_KEEP_ONLY_LATEST no new frame is delivered until this one is closed.
     */
    private ImageProxy myImageProxy;
    InputImage image;
    BarcodeScanner scanner;
    /**
     * Single background thread that runs the frame analyzer; onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final String TAG = "ML";
    private int REQUEST_CODE_PERMISSIONS = 2001;
    private final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    SQLRecords sql;
    SweetAlertDialog pds;
    /**
     * Routes each read to FetchWinningTicket when true and to FetchTicketInfo when false.
     */
    private boolean claim = false;
    //Scanner
    PreviewView mPreviewView;

    void configureScanner() {
        BarcodeScannerOptions options =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                        .build();
        scanner = BarcodeScanning.getClient(options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Opens the shared scan gate before the first frame arrives.
        MainModule.isBarcodeScanOpen = true;
        sql = new SQLRecords(this);
        pds = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        configureScanner();

        mPreviewView = findViewById(R.id.camera);
        // Tapping the preview reopens the gate so another code can be scanned.
        mPreviewView.setOnClickListener(v -> {
            MainModule.isBarcodeScanOpen = true;
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the value claim selects claim mode; any other value sets the Verify Ticket
            // title, and with no extras claim stays false and the title is left unchanged.
            if (extras.getString("scanMode").equals("claim")) {
                setTitle("Claim Winning Ticket");
                claim = true;
            } else {
                setTitle("Verify Ticket");
                claim = false;
            }
        }

        if (isPermissionGranted()) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    private void startCamera() {
        // The provider future completes later; its listener runs on the main thread, where the use
        // cases are bound.
        ListenableFuture<ProcessCameraProvider> cameraProviderListenableFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderListenableFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderListenableFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                // Ignored; the camera stays unbound
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @SuppressWarnings("UnsafeOptInUsageError")
    void processImage(InputImage image) {
        scanner.process(image)
                .addOnSuccessListener(barcodes -> {
                    // The gate closes on the first read, so only one barcode per frame is looked
                    // up and the rest, in this frame and later ones, are skipped until it reopens.
                    for (Barcode barcode : barcodes) {

                        if (MainModule.isBarcodeScanOpen) {
                            String rawValue = barcode.getRawValue();
                            //Close Barcode Scan
                            MainModule.isBarcodeScanOpen = false;
                            MainModule.SoundFX("barcode_alert");


                            if (claim) {
                                sql.FetchWinningTicket(pds, rawValue);
                            } else {
                                sql.FetchTicketInfo(pds, rawValue);
                            }


                        }
                    }
                    // Closing the frame after success or failure lets the analyzer deliver the
                    // next one.
                    myImageProxy.close();
                })
                .addOnFailureListener(e -> {
                    Log.v(TAG, "" + e.getMessage());
                    myImageProxy.close();
                });
    }

    @SuppressLint("UnsafeOptInUsageError")
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {

        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen's pixel size is used as the analysis target resolution, with width and height
        // taken from the display metrics.
        Size size = new Size(metrics.widthPixels, metrics.heightPixels);

        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder().setTargetResolution(size).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

        imageAnalysis.setAnalyzer(executor, imageProxy -> {
            myImageProxy = imageProxy;
            Image mediaImage = imageProxy.getImage();
            if (mediaImage != null) {
                // The frame's rotation is passed along so codes are read in the orientation the
                // sensor produced them.
                image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
                processImage(image);
            }
        });

        ImageCapture.Builder builder = new ImageCapture.Builder();

        // HDR is turned on only when the device offers that extension for the back camera;
        // otherwise the capture use case is built without it.
        HdrImageCaptureExtender hdrImageCaptureExtender = HdrImageCaptureExtender.create(builder);

        if (hdrImageCaptureExtender.isExtensionAvailable(cameraSelector)) {
            hdrImageCaptureExtender.enableExtension(cameraSelector);
        }

        final ImageCapture imageCapture = builder
                .setTargetResolution(new Size(1280, 720))
                .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                .build();

        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

        // Binding to this activity's lifecycle starts and stops the camera with it; the capture
        // use case is bound but no capture is taken in this class.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);
    }


    private boolean isPermissionGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Rechecks the granted state directly instead of reading grantResults.
            if (isPermissionGranted()) {
                startCamera();
            } else {
                Toast.makeText(this, "Permissions not granted!!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the bar shows only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the gate whenever this screen comes back to the foreground, so scanning resumes
        // without a tap.
        MainModule.isBarcodeScanOpen = true;
        Log.e("QRCODE", "resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the analysis thread from taking further frames once the screen is gone.
        executor.shutdown();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e("QRCODE", String.valueOf(hasFocus));
    }
}
