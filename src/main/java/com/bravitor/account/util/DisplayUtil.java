/*
 * Draws a QR code for a URL into an ImageView. Encoding and pixel building run on a new thread,
 * and only setImageBitmap is posted back to the UI thread.
 */
package com.bravitor.account.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class DisplayUtil {

	/** Makes a QR image of url (with the given quiet-zone margin) off the main thread and shows it. */
	public static void showThreadImage(final Activity activity, final String url, final ImageView imageView,
			final int margin) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Asks for a 200 dp square, which is 600 px at density 3. The bitmap then
					// takes the matrix's own width and height rather than this size.
					int size = DimenUtils.dp2px(activity, 200);
					Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
					hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
					hints.put(EncodeHintType.MARGIN, margin);
					BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);
					int width = matrix.getWidth();
					int height = matrix.getHeight();
					int[] pixels = new int[width * height];
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							// Pixels are stored row by row: column x of row y is at index y *
							// width + x. Set modules are black and the rest are white.
							pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
						}
					}
					final Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (WriterException e) {
					// Only WriterException is caught, and in that case the image view is left
					// unchanged.
					Log.e("hz", "showThreadImage: " + e);
				}
			}
		}).start();
	}
}
