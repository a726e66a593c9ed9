/*
 * Takes a back-camera photo, or picks one from the gallery, and returns it to the caller. onResume
 * opens the camera and starts the preview if the surface exists; otherwise surfaceCreated starts
 * it. onPause releases the camera. A shutter press keeps the JPEG bytes in picture and swaps the
 * buttons, and save writes them to the caller's path and finishes with the file's Uri and the
 * rotation.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo into the path given as MediaStore.EXTRA_OUTPUT and answers 200, or picks an image
 * from the gallery and answers 202; both with the image's Uri and the int extra "rotation".
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
	/**
	 * onActivityResult only answers results that carry this request code.
	 */
	private static final int PICK_IMAGE_CODE = 1;
	private SurfaceHolder holder;
	private View captureButton, recaptureButton, saveButton, cancelButton, galleryButton;
	private Camera camera;
	// The JPEG taken and the degrees it must turn to stand upright.
	private byte[] picture;
	private int rotation;

	@Override
	public int getContentView() {
		return R.layout.activity_camera;
	}

	@Override
	public void findViews() {
		// The preview id may name a SurfaceView or a container; for a container a new SurfaceView
		// is added, which requires the view to be a ViewGroup.
		View preview = findViewById(R.id.camera_preview);
		SurfaceView surface;
		if (preview instanceof SurfaceView) {
			surface = (SurfaceView) preview;
		} else {
			surface = new SurfaceView(this);
			((ViewGroup) preview).addView(surface);
		}
		holder = surface.getHolder();
		captureButton = findViewById(R.id.button_capture);
		recaptureButton = findViewById(R.id.button_recapture);
		saveButton = findViewById(R.id.button_save);
		cancelButton = findViewById(R.id.button_cancel);
		galleryButton = findViewById(R.id.button_gallery);
	}

	@Override
	public void setListener() {
		holder.addCallback(this);
		captureButton.setOnClickListener(this);
		recaptureButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume returns to live capture, so a photo taken before pausing is dropped.
		picture = null;
		showButtons(false);
		openCamera();
		// With a camera, the preview starts here only if the surface already exists, as after a
		// resume; otherwise surfaceCreated starts it.
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		} else if (holder.getSurface() != null && holder.getSurface().isValid()) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The field is cleared so the openCamera loop, which stops once camera is set, opens a
			// fresh one on resume.
			camera.release();
			camera = null;
		}
	}

	/** Opens the first back camera and turns its preview to match the screen. */
	private void openCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The search stops at the first back camera opened; a failing open ends it and leaves
		// camera null, which onResume reports.
		for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
				continue;
			}
			try {
				camera = Camera.open(i);
			} catch (RuntimeException e) {
				return;
			}
			int screenDegrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
			// Example: a sensor at 90 degrees with the screen at rotation 1 (90 degrees) gives (90
			// - 90 + 360) % 360 = 0, and at rotation 0 gives 90. Adding 360 keeps the result
			// non-negative.
			rotation = (info.orientation - screenDegrees + 360) % 360;
			camera.setDisplayOrientation(rotation);
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Capture and gallery before a photo is taken; recapture and save after. */
	private void showButtons(boolean taken) {
		// Capture is re-enabled here because the click handler disables it while a picture is
		// being taken.
		captureButton.setEnabled(true);
		captureButton.setVisibility(taken ? View.GONE : View.VISIBLE);
		galleryButton.setVisibility(taken ? View.GONE : View.VISIBLE);
		recaptureButton.setVisibility(taken ? View.VISIBLE : View.GONE);
		saveButton.setVisibility(taken ? View.VISIBLE : View.GONE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Skipped while a taken photo is shown, so the live preview is not restarted under it.
		if (camera != null && picture == null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The camera stops its preview after taking a picture, so the taken frame stays on screen
		// until recapture restarts the preview.
		picture = data;
		showButtons(true);
	}

	private void save() {
		// Requires the caller to pass a file path string as MediaStore.EXTRA_OUTPUT; a write
		// failure shows a toast and keeps the activity open.
		File file = new File(getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(picture);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.setData(Uri.fromFile(file));
		data.putExtra("rotation", rotation);
		setResult(200, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Intent result = new Intent();
			result.setData(data.getData());
			// Gallery images report 0, since no camera orientation applies to them.
			result.putExtra("rotation", 0);
			setResult(202, result);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_capture:
			if (camera != null) {
				captureButton.setEnabled(false);
				camera.takePicture(null, null, this);
			}
			break;
		case R.id.button_recapture:
			picture = null;
			showButtons(false);
			camera.startPreview();
			break;
		case R.id.button_save:
			save();
			break;
		case R.id.button_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.button_gallery:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE_CODE);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
