/*
 * Reports whether external storage is mounted, and turns a byte count into short text by dividing
 * by 1024 until the value is under 1024 or the unit reaches TB.
 */
package com.bratadex.MobileTool;

import android.os.Environment;

/**
 * External storage state and byte counts as text (B, KB, MB, GB).
 */
public class MemoryStatus {
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String formatSize(long size) {
		return formatSize(size, 2);
	}

	// digits = decimals shown for KB and above, e.g. formatSize(1536, 3) gives "1.500KB".
	public static String formatSize(long size, int digits) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Plain bytes print as a whole number, for example 512 gives 512B, and negative sizes also
		// end up here.
		if (unit == 0) {
			return size + units[0];
		}
		return String.format("%." + digits + "f", value) + units[unit];
	}
}
