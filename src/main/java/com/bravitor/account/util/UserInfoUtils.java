package com.bravitor.account.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files the SDK keeps outside the app's own storage, so they outlive a reinstall: the device id
 * (y_yddid) and the copy of the saved accounts (y_uid), both in /Android/qsdb/ on the external
 * storage; and the account picture in the pictures folder.
 */
public class UserInfoUtils {
	static final String UDID_DIR = "/Android/qsdb/";
	static final String UDID_FILE = "y_yddid";

	public static String getUdidInfoPath(Context context, String dir) {
		return Environment.getExternalStorageDirectory().getPath() + dir;
	}

	/** The file's text; "" when it is not there. */
	public static String getUdidInfo(Context context, String dir, String file) {
		return readFile(new File(getUdidInfoPath(context, dir), file));
	}

	public static void writeTxtToFile(String text, String path, String file) {
		try {
			File dir = new File(path);
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, file));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.e("hz", "writeTxtToFile " + file + ": " + e);
		}
	}

	public static String getUserInfoPath(Context context) {
		return getUdidInfoPath(context, UDID_DIR);
	}

	public static String readTxtFile(Context context, String file) {
		return readFile(new File(getUserInfoPath(context), file));
	}

	private static String readFile(File file) {
		if (!file.isFile()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8").trim();
		} catch (IOException e) {
			Log.e("hz", "readFile " + file + ": " + e);
			return "";
		}
	}

	/** Draws the two lines into a picture and saves it in the pictures folder for the player. */
	public static void saveUserInfoBitmap(Activity activity, String line1, String line2) {
		Bitmap bitmap = Bitmap.createBitmap(720, 260, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(40);
		canvas.drawText(line1, 40, 110, paint);
		canvas.drawText(line2, 40, 190, paint);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, "yd_account_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
		} catch (IOException e) {
			Log.e("hz", "saveUserInfoBitmap: " + e);
		}
	}
}
