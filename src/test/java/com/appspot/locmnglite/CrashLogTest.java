package com.appspot.locmnglite;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.appspot.logging.CrashHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception is appended to bug_locmnglite.txt before the default handler runs. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

	@Before
	public void freshProcess() {
		AppTestSupport.freshProcess();
	}

	@Test
	public void uncaughtExceptionIsLoggedThenHandedToTheDefaultHandler() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		File log = new File(Environment.getExternalStorageDirectory(), "bug_locmnglite.txt");
		// CrashHandler fixes its log path once per process; Robolectric keeps classes between tests
		// but gives each test its own external storage: keep the file name the class chose and put
		// it on this test's storage, as a fresh process would.
		Field logFile = CrashHandler.class.getDeclaredField("logFile");
		logFile.setAccessible(true);
		logFile.set(null, new File(Environment.getExternalStorageDirectory(), ((File) logFile.get(null)).getName()));
		List<Throwable> handled = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			// the log is complete when the default handler runs
			assertTrue(log.exists());
			handled.add(e);
		});
		try {
			AppTestSupport.launch();
			IllegalStateException crash = new IllegalStateException("map broke");

			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			assertSame(crash, handled.get(0));
			String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("map broke"));
			assertTrue(text, text.contains(CrashLogTest.class.getName() + "#uncaughtExceptionIsLoggedThenHandedToTheDefaultHandler:"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
