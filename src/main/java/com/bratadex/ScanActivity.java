/*
 * The camera is opened in onResume and released in onPause. The preview can start only once the
 * SurfaceView's surface exists, so surfaceCreated first checks whether a camera is open. Every
 * preview frame is decoded as a full-frame luminance image: a hit sets the result and finishes the
 * activity, and a miss waits for the next frame.
 */
package com.bratadex;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR-code scanner: shows the camera preview and decodes each preview frame with ZXing. The first
 * code found is returned as the extra "SCAN_RESULT" with RESULT_OK; leaving without one gives
 * RESULT_CANCELED.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/** The open camera (package-visible so a test can hand it a frame). */
	Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A failed open finishes the activity at once, without setting a result.
			camera = Camera.open();
		} catch (RuntimeException e) {
			// No camera, or it is in use: nothing to scan with.
			finish();
			return;
		}
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared first so that no frame is delivered to a camera that is
			// being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field lets surfaceCreated see that there is no camera.
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** A preview frame (NV21: the first width*height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame from left 0 and top 0, and false means the image is not
		// mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		} finally {
			// Resetting in finally clears the reader for the next frame, whether or not this frame
			// decoded.
			reader.reset();
		}
	}
}
