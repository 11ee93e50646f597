/*
 * Writes uncaught exceptions to a text file on external storage and then passes them to the
 * handler that was the default when this one was built. Each crash appends a time-of-day line, the
 * exception message and one line per stack frame before control goes to that previous handler.
 */
package com.appspot.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured in the constructor, so it is whatever default was installed at that moment;
	 * building this instance after it has itself been made the default would make it hold a
	 * handler other than the system one.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;// システムのデフォルトの
	// UncaughtExceptionHandler
	private static PackageInfo packageInfo;
	private static File logFile = null;

	static {
		// Runs once at class load, so the file path is fixed by the external storage directory at
		// that time.
		String path = Environment.getExternalStorageDirectory().getPath();
		String logFn = path + File.separator + "bug_locmnglite.txt";
		logFile = new File(logFn);
	}
	public CrashHandler(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// システムのデフォルトのExceptionHandlerを取得しておく
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * UncaughtExceptionを処理するためのメソッド Thread クラスに対して一律の設定を行う場合に使用します
	 */
	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		StringBuilder sb;
		try {
			Logger.logFatal("Uncaught", e.getMessage());
			StackTraceElement[] stacks = e.getStackTrace();
			// 出力する
			PrintWriter pw = new PrintWriter(new FileOutputStream(logFile, true));
			// timestamp
			if(true) {
				DecimalFormat keta2Format = new DecimalFormat("00");
				DecimalFormat keta3Format = new DecimalFormat("000");
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int min  = cal.get(Calendar.MINUTE);
				int sec  = cal.get(Calendar.SECOND);
				int mill = cal.get(Calendar.MILLISECOND);
				String printString =
					keta2Format.format(hour) + "-" +
					keta2Format.format(min) + "-" +
					keta2Format.format(sec) + "-" + keta3Format.format(mill);
				pw.println(printString);
			}
			pw.println(e.getMessage());
			// StackTrace
			sb = new StringBuilder();
			for (StackTraceElement st : stacks) {
				sb.setLength(0);
				sb.append(st.getClassName()).append("#");
				sb.append(st.getMethodName()).append(":");
				// Each frame becomes one line such as "ClassName#methodName:42"; the line number
				// comes from the frame and can be negative when unknown.
				sb.append(st.getLineNumber());
				pw.println(sb.toString());
			}
			// Closing flushes the buffered text; if the file cannot be opened only this write is
			// skipped.
			pw.close();// writes
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		// Reached in both the written and failed cases, so the normal crash handling still runs
		// after the file is written.
		defaultHandler.uncaughtException(t, e);
	}
}
