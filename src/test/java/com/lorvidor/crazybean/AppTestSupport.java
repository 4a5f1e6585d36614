package com.lorvidor.crazybean;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.lorvidor.crazybean.backend.BackendServer;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared by the tests: the backend replacement listens before the application starts (Robolectric runs
 * a test class's @BeforeClass before it creates the application), the phone has an SD card, and a test
 * waits for AQuery's callbacks on the main looper.
 */
public abstract class AppTestSupport {

	@BeforeClass
	public static void startBackend() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Properties config = new Properties();
		FileInputStream in = new FileInputStream("src/main/assets/config.properties");
		try {
			config.load(in);
		} finally {
			in.close();
		}
		BackendServer.start(URI.create(config.getProperty("serverUri")).getPort());
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
