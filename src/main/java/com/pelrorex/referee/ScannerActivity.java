/*
 * Camera screen that reads one Data Matrix code and passes its text to BarcodeStart. onCreate asks
 * for camera permission if it is missing, then builds the scanner view, which only looks for Data
 * Matrix codes, with autofocus and flash taken from Intent extras. The camera runs from onResume
 * to onPause, and the first result ends the activity.
 */
package com.pelrorex.referee;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends Activity 
	implements ZXingScannerView.ResultHandler{

    /**
     * These are Intent extra keys; a caller that leaves them out gets autofocus on and flash off.
     */
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "Flash";

	/**
	 * Request code passed with the permission request so its reply can be matched to it.
	 */
	private static final int PERMISSIONS_REQUEST_CAMERA = 1;
	
	private static final String TAG = "Barcode-reader";
	private ZXingScannerView mScannerView;
	private List<BarcodeFormat> formats;
	
	@Override
	public void onCreate(Bundle state) {
        super.onCreate(state);
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            }
        }

        // The view is built even when permission is still pending, because requestPermissions does
        // not block.
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
		formats = new ArrayList<>();
		formats.add(BarcodeFormat.DATA_MATRIX);
		mScannerView.setFormats(formats);
		mScannerView.setAutoFocus(getIntent().getBooleanExtra(AutoFocus, true));
		mScannerView.setFlash(getIntent().getBooleanExtra(UseFlash, false));
	}

	@Override
    public void onResume() {
        super.onResume();
        // The handler is set again on each resume, before the camera starts, so a scan after
        // returning to the screen still reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }
  
    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

	@Override
    public void handleResult(Result result) {
        Log.v(TAG, result.getText());
        Log.v(TAG, result.getBarcodeFormat().toString());
        Intent intent = new Intent();
		intent.setClass(this, BarcodeStart.class);
		intent.putExtra("data", result.getText());
		startActivity(intent);
		// Finishing after the first result keeps one scan from starting BarcodeStart more than
		// once and takes the scanner off the back stack.
		finish();
	}
}
