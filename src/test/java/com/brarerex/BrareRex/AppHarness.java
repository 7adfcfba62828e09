package com.brarerex.BrareRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clockserver.ClockServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric against the stand-in clock server, started anew from its seed
 * data for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness
	{
	static final String SEEDED_KEY = "seeded-device-key";
	ClockServer server;

	@Before
	public void startServer() throws Exception
		{
		server = ClockServer.start(0, "stubs/clockserver/seed.tsv");
		System.setProperty("brarerex.server", server.url());
		// Requests run in line, and their replies arrive when the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}

	@After
	public void stopServer() throws Exception
		{
		server.stop();
		System.clearProperty("brarerex.server");
		// API and Settings live for the process; the next test's application makes them anew.
		for (Class<?> c : new Class<?>[] {API.class, Settings.class})
			{
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			}
		}

	static void idle()
		{
		shadowOf(Looper.getMainLooper()).idle();
		}

	/** Saves a key as a registered device has it, and has the API load it. */
	static void saveKey(String key) throws Exception
		{
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("API.key", Context.MODE_PRIVATE);
		out.write(key.getBytes("UTF-8"));
		out.close();
		API.getAPI().loadKey();
		}

	static List<String> texts(View view)
		{
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
		}

	/** The showing alert as "title: message", or null when none shows. */
	static String alert()
		{
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert == null || !alert.isShowing()) return null;
		return shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
		}

	static void ok()
		{
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		}

	Map<String, String> lastRequest()
		{
		return server.requests.get(server.requests.size() - 1);
		}
	}
