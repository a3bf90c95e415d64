/*
 * Builds fixed paths under external storage for the app's data, image cache and temp directories,
 * and checks whether that storage is mounted. fileInit uses that check before it creates the image
 * directory, which is the same directory ImageLoader.getImageFile points at. readFileData reads a
 * JSON page list from the app's files tree into one string.
 */
package com.utils;

import android.os.Environment;
import android.util.Log;

import com.drasalio.arplifyshowcase.heper.UntityHeper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	/**
	 * These paths are fixed once, when the class loads, from the storage directory at that moment;
	 * appBase uses a lower-case android segment, while dataPrefix uses Android.
	 */
	public static String appBase = Environment.getExternalStorageDirectory() + "/android/data/com.prirevio/";
	public static String imgPlace = appBase + "images/";

	public static String dataPrefix = Environment.getExternalStorageDirectory()
			+ File.separator + "Android" + File.separator + "data";
	public static String packagePrefix = "com.prirevio";
	public static String appBaseDir = dataPrefix + File.separator + packagePrefix;
	public static String appTempDir = appBaseDir + File.separator + "temp";

	public static String TEMP_INSTALL_FILE_NAME = "tempInstall";
	

	public static boolean haveSDcard() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Does nothing when storage is not mounted; mkdirs also creates any missing parent directories
	 * of imgPlace.
	 */
	public static void fileInit() {
		if (haveSDcard()) {
			File dirFile = new File(imgPlace);
			if (!dirFile.exists())
				dirFile.mkdirs();
		}
	}
	
	/**
	 * Returns an empty string when the file is missing or reading throws, so callers can't tell
	 * those cases from an empty file. The whole file goes into one buffer sized by available() and
	 * is decoded as UTF-8. The finally block closes the stream on every path.
	 */
	public static String readFileData() {
		
		String res="";
		File pagesFile = new File(UntityHeper.getSDPath() + File.separator
				+ "Android" + File.separator + "data" + File.separator
				+ "com.prirevio" + File.separator + "files" + File.separator
				+ "TargetAssets" + File.separator + "QCAR" + File.separator
				+ "allPages.json");
		if (pagesFile.exists()) {
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(pagesFile);
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
			} catch (Exception e) {
				Log.i("TAG", "读取initxml失败!!" + e.getMessage());
			}
			finally{
				if(fin!=null){
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return res;
		
	}
}
