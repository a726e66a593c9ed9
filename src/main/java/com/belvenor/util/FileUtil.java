/*
 * Keeps one shared instance that finds the app's storage folder and writes or reads whole files as
 * text. saveJson and readJson both use UTF-8, so a string written by one reads back the same
 * through the other. Neither throws: failures are printed, and readJson also returns null.
 */
package com.belvenor.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	private static final FileUtil fileUtil = new FileUtil();

	private FileUtil() {
	}

	public static FileUtil getFileUtil() {
		return fileUtil;
	}

	/**
	 * The app's root folder, created when missing; no Context needed.
	 */
	@SuppressWarnings("deprecation")
	public String getAbsolutePath() {
		File root = new File(Environment.getExternalStorageDirectory(), "belvenor");
		// An existing folder skips mkdirs. When shared storage can't hold the folder, a folder
		// under the temp directory is used instead.
		if (!root.isDirectory() && !root.mkdirs()) {
			// shared storage not writable: Android points java.io.tmpdir at the app's cache folder
			root = new File(System.getProperty("java.io.tmpdir"), "belvenor");
			root.mkdirs();
		}
		return root.getAbsolutePath();
	}

	public void saveJson(String json, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		// getParentFile is null for a bare file name, which then resolves against the working
		// directory.
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(json.getBytes("UTF-8"));
		} catch (IOException e) {
			// A failed write is only printed, so the caller gets no signal.
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is absent or unreadable.
	 */
	public String readJson(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// Bytes are decoded only once all reads finish, so a multi-byte character split across
			// two 8192-byte reads stays whole.
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
