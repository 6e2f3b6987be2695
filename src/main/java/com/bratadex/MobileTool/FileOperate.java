/*
 * Synchronous file helpers used by the explorer windows. Copy and read failures are reported by an
 * exception or an empty result, while deletes and folder creation report nothing. copyDirectory
 * and deleteDir recurse through the tree, and the static path helpers work on plain strings with
 * '/' as the separator, without touching the disk.
 */
package com.bratadex.MobileTool;

import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder helpers for the explorer windows: copy, delete, read, and storage sizes.
 */
public class FileOperate {

	/**
	 * Size of the volume holding Path, in bytes; both sizes stay 0 when it cannot be read.
	 */
	public static class CardInfo {
		public String Path;
		public long FreeSize;
		public long TotalSize;
	}

	public FileOperate() {
	}

	public CardInfo GetCardInfo(String path) {
		CardInfo ci = new CardInfo();
		ci.Path = path;
		try {
			// StatFs rejects an unusable path with IllegalArgumentException.
			StatFs sf = new StatFs(path);
			// Available bytes count only what this app may use, which can be less than the free
			// space on the volume.
			ci.FreeSize = sf.getAvailableBytes();
			ci.TotalSize = sf.getTotalBytes();
		} catch (IllegalArgumentException e) {
		}
		return ci;
	}

	// Creates the folder and any missing parents.
	public void CreateMultiDir(String path) {
		new File(path).mkdirs();
	}

	// A file copied onto itself would be emptied by opening it for writing, so that copy fails.
	public void copyFile(File src, File dest) throws IOException {
		// Canonical paths catch aliases; for example, /sdcard/a.txt and /sdcard/./a.txt are the
		// same file.
		if (src.getCanonicalFile().equals(dest.getCanonicalFile())) {
			throw new IOException("Same file " + src.getPath());
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	// Copies the folder src as dest, with everything inside it.
	public void copyDirectory(File src, File dest) throws IOException {
		File[] files = src.listFiles();
		// An unreadable folder fails before dest is created.
		if (files == null) {
			throw new IOException("Cannot list " + src.getPath());
		}
		dest.mkdirs();
		for (File f : files) {
			File target = new File(dest, f.getName());
			if (f.isDirectory()) {
				copyDirectory(f, target);
			} else {
				copyFile(f, target);
			}
		}
	}

	// Deletes a file, or a folder with everything inside it.
	public void deleteDir(File file) {
		// Children go first because File.delete cannot remove a folder that is not empty; failed
		// deletes are ignored.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteDir(f);
				}
			}
		}
		file.delete();
	}

	// Whole text file as UTF-8; "" when it cannot be read.
	public String ReadText(String path) {
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// yields empty text.
			return ReadText(new FileInputStream(path));
		} catch (IOException e) {
			return "";
		}
	}

	// The whole stream as UTF-8 text; the stream is closed.
	static String ReadText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			// Decoding the collected bytes in one step keeps intact any multi-byte character that
			// was split across two reads.
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	// Last path segment, e.g. "/sdcard/a.txt" gives "a.txt" and "/sdcard/Music/" gives "Music".
	public static String getFileName(String path) {
		// A name with no '/' is returned whole.
		String p = trimEndSlash(path);
		return p.substring(p.lastIndexOf("/") + 1);
	}

	// Folder part with a trailing '/', e.g. "/sdcard/a.txt" gives "/sdcard/"; a folder path
	// ending in '/' ("/sdcard/Music/", as MyComputer's new folder passes it) is kept.
	public static String getFilePath(String path) {
		// A path with no '/' gives an empty string, since lastIndexOf returns -1.
		return path.substring(0, path.lastIndexOf("/") + 1);
	}

	private static String trimEndSlash(String path) {
		return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}
}
