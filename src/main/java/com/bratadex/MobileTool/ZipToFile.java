/*
 * Passes the paths straight to CompressFile.unZipFiles, so any failure reaches the caller as
 * IOException.
 */
package com.bratadex.MobileTool;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks a downloaded ring zip into the app folder.
 */
public class ZipToFile {
	public static void upZipFile(String zipPath, String folderPath) throws IOException {
		CompressFile.unZipFiles(new File(zipPath), folderPath);
	}
}
