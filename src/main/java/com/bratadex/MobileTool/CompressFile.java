/*
 * ZipFiles walks each given file with the recursive zipFile, naming entries by their path below
 * that file's parent folder. unZipFiles writes every entry back under a target folder. Both use
 * copy for the byte transfer and close every stream in finally blocks, so a failure partway
 * through still releases the files.
 */
package com.bratadex.MobileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders for the explorer, and unpacks a zip into a folder. Any failure throws.
 */
public class CompressFile {
	private static final int BUFF_SIZE = 8192;

	// Each file goes in under its own name; a folder goes in with everything inside it.
	public static void ZipFiles(File zipFile, String comment, File[] files) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File f : files) {
				zipFile(f, zos, "");
			}
			// The archive comment is written when the stream is finished, so setting it after the
			// entries still stores it.
			zos.setComment(comment);
		} finally {
			zos.close();
		}
	}

	private static void zipFile(File f, ZipOutputStream zos, String rootPath) throws IOException {
		String name = rootPath + f.getName();
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files == null) {
				throw new IOException("Cannot list " + f.getPath());
			}
			// A folder gets its own entry ending in '/', which keeps empty folders; for example, a
			// folder Music holding a.mp3 yields the entries Music/ and Music/a.mp3.
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			for (File child : files) {
				zipFile(child, zos, name + "/");
			}
		} else {
			zos.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream(f);
			try {
				copy(in, zos);
			} finally {
				in.close();
			}
			zos.closeEntry();
		}
	}

	// Unpacks every entry under folderPath, creating folders as needed.
	public static void unZipFiles(File zipFile, String folderPath) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File dest = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					dest.mkdirs();
					continue;
				}
				// An archive may hold a file without an entry for its folder, so the parent
				// folders are made here as well.
				dest.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				try {
					OutputStream out = new FileOutputStream(dest);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFF_SIZE];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}
}
