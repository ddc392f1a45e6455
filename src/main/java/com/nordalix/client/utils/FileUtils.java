/*
 * Static file helpers: copy a file byte for byte, delete a folder tree depth first, and write a
 * string as UTF-8. Both copyFile and writeFile create the target's missing parent folders first.
 */
package com.nordalix.client.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 复制文件，目标文件所在的目录不存在时先建立；目标已存在时被覆盖。
	 * 
	 * @return 是否复制成功；源文件不存在或读写出错时为 false
	 */
	public static boolean copyFile(File sourceFile, File targetFile) {
		File parent = targetFile.getParentFile();
		if (parent != null && !parent.exists()) {
			// The mkdirs result is not checked; if the folder still cannot be made, opening the
			// output throws and the copy returns false.
			parent.mkdirs();
		}
		try {
			InputStream in = new FileInputStream(sourceFile);
			try {
				OutputStream out = new FileOutputStream(targetFile);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.flush();
				} finally {
					// Closing out here and then in from the outer finally releases both files even
					// when reading or writing throws halfway.
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除目录下的所有文件和子目录
	 * 
	 * @param filePath 目录(或文件)路径
	 * @param deleteThisPath 是否连同该目录本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath)
			throws IOException {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					// Children are removed with true, so only the starting folder itself can
					// survive when deleteThisPath is false.
					deleteFolderFile(child.getAbsolutePath(), true);
				}
			}
		}
		// A plain file is deleted whatever deleteThisPath says; a folder passed with false is
		// emptied but kept.
		if (deleteThisPath || !file.isDirectory()) {
			if (!file.delete()) {
				// The first item that will not delete stops the whole walk, and whatever was
				// already removed stays removed.
				throw new IOException("无法删除文件:" + file.getAbsolutePath());
			}
		}
	}

	/**
	 * 把文字写入文件(UTF-8)，文件所在的目录不存在时先建立；文件已存在时被覆盖。
	 */
	public static void writeFile(String filePath, String content) throws IOException {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
	}
}
