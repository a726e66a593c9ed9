// Replacement for the gallery crop screen: turns the image at the Intent's data Uri by "rotation",
// centre-crops it to the outputX:outputY aspect, scales it to outputX x outputY and writes it to "file".
package com.android.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes at once with no crop screen, unlike the gallery's CropImage, which lets the
		// user drag the crop area; the centred crop in crop() stands in for that choice.
		setResult(crop() ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private boolean crop() {
		String file = getIntent().getStringExtra("file");
		Bitmap src = read(getIntent().getData());
		if (src == null || file == null) {
			return false;
		}
		int rotation = getIntent().getIntExtra("rotation", 0);
		if (rotation % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int outX = getIntent().getIntExtra("outputX", 0);
		int outY = getIntent().getIntExtra("outputY", 0);
		if (outX <= 0) {
			outX = w;
		}
		if (outY <= 0) {
			outY = h;
		}
		int cropW = w;
		int cropH = h;
		if ((long) w * outY > (long) h * outX) {
			cropW = Math.max(1, (int) ((long) h * outX / outY));
		} else {
			cropH = Math.max(1, (int) ((long) w * outY / outX));
		}
		int left = (w - cropW) / 2;
		int top = (h - cropH) / 2;
		Bitmap out = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, new Rect(left, top, left + cropW, top + cropH),
				new Rect(0, 0, outX, outY), new Paint(Paint.FILTER_BITMAP_FLAG));
		Bitmap.CompressFormat format = file.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (OutputStream os = new FileOutputStream(file)) {
			return out.compress(format, 90, os);
		} catch (IOException e) {
			return false;
		}
	}

	private Bitmap read(Uri uri) {
		if (uri == null) {
			return null;
		}
		try (InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
				? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri)) {
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
