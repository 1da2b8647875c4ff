/*
 * Fills the screen with a ZXingScannerView and ties the camera to the activity lifecycle. Camera
 * permission is requested in onCreate, the camera starts in onResume only once permission is held,
 * and it stops in onPause. A refused permission finishes the activity with a cancelled result. The
 * first decoded code is returned through setResult before the activity finishes.
 */
package com.welsavel.truereligion.products;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen camera scanner. The first barcode read ends the activity with RESULT_OK and the
 * code's text and format under "barcodeContents" and "barcodeFormat"; going back, or refusing the
 * camera, ends it with RESULT_CANCELED.
 */
public class ProductBarcodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public static final String TAG = ProductBarcodeScannerActivity.class.getCanonicalName();

    private static final String EXTRA_BARCODE_CONTENTS = "barcodeContents";
    private static final String EXTRA_BARCODE_FORMAT = "barcodeFormat";

    /**
     * Matched in onRequestPermissionsResult, so that only this camera request's answer is acted
     * on.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);

        if (!hasCameraPermission()) {
            // Requested on every create while the permission is missing. The dialog pauses this
            // activity, and onResume runs again after it closes, which starts the camera once
            // permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is held only while the screen is in front.
        if (hasCameraPermission()) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopCamera runs even when the camera never started because permission was missing.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // Nothing can be scanned without the camera.
            setResult(RESULT_CANCELED);
            finish();
        }
        // When granted, onResume runs next and starts the camera.
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent data = new Intent();
        data.putExtra(EXTRA_BARCODE_CONTENTS, rawResult.getText());
        // The format is sent as its enum name, for example "QR_CODE", so callers compare it as a
        // string.
        data.putExtra(EXTRA_BARCODE_FORMAT, rawResult.getBarcodeFormat().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
