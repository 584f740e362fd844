/*
 * Helpers for app file storage: they resolve the app-specific external files directory, delete a
 * file by path, and write a byte array to a file, creating directories as needed.
 */
package com.leo.platformlib.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件存储工具类
 */
public class FileUtils2 {

	private static final String tag = FileUtils2.class.getSimpleName();

	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static String getExternalFilesPath(Context context) {
		String path = "";
		
		// getExternalFilesDir returns null when shared storage is unavailable; the fallback then
		// builds the usual Android/data/<package>/files path by hand, which may not exist yet.
		File dir = context.getExternalFilesDir(null);
		if(dir != null) {
			return dir.getPath();
		}
		
		path = externalStoragePath + File.separator + "Android" + File.separator + "data" 
				+ File.separator + context.getPackageName() + File.separator  + "files";
		
		return path;
	}
	
	public static void deleteFile(String filePath){
		// Null or empty paths, and paths with no file behind them, are ignored silently.
		if(!TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public static boolean saveFile(String dir, String fileName, byte[] contents) {
		boolean ret = false;

		// Null or empty content returns false before any directory or file is created.
		if (contents == null || contents.length <= 0)  {
			return false;
		}
		
		FileOutputStream fileOutput = null;
		File directory = new File(dir);
		if (!directory.exists()) {
			directory.mkdirs();
		}

		File toWrite = new File(dir, fileName);
		try {
			if (!toWrite.exists())
				toWrite.createNewFile();
			fileOutput = new FileOutputStream(toWrite);
			fileOutput.write(contents, 0, contents.length);
			fileOutput.flush();
			ret = true;
		} catch (IOException e) {
			Debug.e(tag, "error on saveFile : " + e.getMessage());
		} finally {
			// A failing close returns false even after a successful write.
			try {
				if (fileOutput != null) {
					fileOutput.close();
				}
			} catch (IOException e) {
				Debug.e(tag, "error on close file stream : " + e.getMessage());
				return false;
			}
		}
		return ret;
	}
}
