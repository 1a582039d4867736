package com.teltetec.submarine.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class IUtil {
	private static final String debugTag = "IUtil";

	// The ship pictures are small block drawings, enlarged this many times unless a caller says.
	private static final int DEFAULT_SCALE = 2;

	public static boolean lacksPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
	}

	/**
	 * True once LoginActivity has stored a userId.
	 */
	public static boolean isLogin(SharedPreferences settings) {
		return settings.getString("userId", null) != null;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The whole text file at path, or "" when it cannot be read.
	 */
	public static String readSD(Context context, String path) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try (InputStream in = new FileInputStream(path)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				text.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Log.e(debugTag, "readSD " + path + ": " + e);
			return "";
		}
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Writes text to the file at path, making the missing folders first.
	 */
	public static void writeSD(Context context, String path, String text) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(debugTag, "writeSD " + path + ": " + e);
		}
	}

	public static Bitmap scaleImg(Bitmap bm) {
		return scaleImg(bm, DEFAULT_SCALE);
	}

	/**
	 * An enlarged copy, factor times as wide and high, kept sharp; null stays null.
	 */
	public static Bitmap scaleImg(Bitmap bm, int factor) {
		if (bm == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bm, bm.getWidth() * factor, bm.getHeight() * factor, false);
	}
}
