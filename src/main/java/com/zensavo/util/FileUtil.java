/*
 * Small static file helpers: create a folder path with any missing parents, rename through
 * File.renameTo, and join part files into one destination by streaming each source, in array
 * order, through one 1 KB buffer.
 */
package com.zensavo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	// 目录不存在时创建
	public static void folderExistOrCreate(String strFolder) {
		// An empty path returns at once, so no File is built for it.
		if (strFolder.length() <= 0)
			return;
		File folder = new File(strFolder);
		if (!folder.exists())
			folder.mkdirs();
	}

	public static boolean fileRename(String strOldFile, String strNewFile) {
		// Failure shows only as a false result from File.renameTo; no IOException is thrown.
		return new File(strOldFile).renameTo(new File(strNewFile));
	}

	// 按顺序合并分段文件，失败时返回false
	public static boolean Filecombine(File[] files, String strDesFile) {
		byte[] buffer = new byte[1024];
		int byteread;
		// FileOutputStream truncates an existing destination, and try-with-resources closes each
		// stream whether copying ends normally or by an exception.
		try (OutputStream outStream = new FileOutputStream(strDesFile)) {
			for (int i = 0; i < files.length; i++) {
				try (InputStream inStream = new FileInputStream(files[i])) {
					while ((byteread = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, byteread);
					}
				}
			}
			// If closing the output throws after this line, the catch still runs and the method
			// returns false instead of true.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
