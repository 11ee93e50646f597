/*
 * Writes tagged, timestamped log lines to log.txt in a LocationManagerLite folder on external
 * storage, with a single static level deciding which severities reach the file. Both public
 * methods build the line with formatLine and append it through the synchronized writeToFile, and
 * logError also sends the message to Android's log.
 */
package com.appspot.logging;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
	// 0: fatal entries are not written, error entries are
	private static int level = 0;
	private static SimpleDateFormat dateFormat =
		new SimpleDateFormat("MM-dd HH:mm:ss SSS");

	public static void init() {}

	/**
	 * Builds lines such as "[ERROR] [Map]:[03-14 09:05:03 007]msg"; there is no space between the
	 * closing bracket and the message.
	 */
	private static String formatLine(String tag, String msg, String logType) {
		Date d = new Date();
		StringBuilder fmtStr = new StringBuilder();
		fmtStr.append("[").append(logType).append("] [").append(tag).append("]:[");
		fmtStr.append(dateFormat.format(d)).append("]").append(msg);
		return fmtStr.toString();
	}

	public static void logFatal(String tag, String msg) {
		// With level at 0 this test is false, so logFatal writes nothing and also does not call
		// Log.
		if (level < 0) {
			String logStr = formatLine(tag, msg, "FATAL");
			writeToFile("log.txt", logStr);
		}
	}

	public static void logError(String tag, String msg) {
		if (level <= 1) {
			String logStr = formatLine(tag, msg, "ERROR");
			writeToFile("log.txt", logStr);
		}
		// Sent to Android's log whatever the level is.
		Log.e(tag, msg);
	}

	/**
	 * Synchronized on the class so appends from different threads do not interleave within
	 * log.txt.
	 */
	private synchronized static void writeToFile(String filename, String strLine) {
		String path =
			Environment.getExternalStorageDirectory().getPath() +
			File.separator + "LocationManagerLite";
		BufferedWriter bufferedWriter = null;
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				// mkdir creates only the last folder; if it fails, opening the file throws and the
				// line is lost after the trace is printed.
				dir.mkdir();
			}
			File file = new File(dir, filename);
			bufferedWriter= new BufferedWriter(new FileWriter(file, true));
			bufferedWriter.write(strLine);
			bufferedWriter.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedWriter != null) {
					// Closing in finally flushes the line and releases the file even when the
					// write failed.
					bufferedWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
