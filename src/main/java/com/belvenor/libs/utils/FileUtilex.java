package com.belvenor.libs.utils;

import java.io.File;

public class FileUtilex {

	/**
	 * Deletes everything inside the folder and keeps the folder itself.
	 */
	public static void delOnlyFolderContained(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delOnlyFolderContained(file.getPath());
			}
			file.delete();
		}
	}
}
