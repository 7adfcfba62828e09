package com.brarerex.BrareRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import clockserver.ClockServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		// API and Settings live for the process, and another test's application may have made
		// them: this test's application makes them anew.
		for (Class<?> c : new Class<?>[] {API.class, Settings.class})
			{
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			}
		RuntimeEnvironment.getApplication().onCreate();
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
		for (TextView text : views(view, TextView.class)) out.add(text.getText().toString());
		return out;
		}

	/** The showing alert as "title: message", or null when none shows. */
	static String alert()
		{
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert == null || !alert.isShowing()) return null;
		return shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
		}

	static <T extends View> List<T> views(View view, Class<T> type)
		{
		List<T> out = new ArrayList<T>();
		if (type.isInstance(view)) out.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(views(((ViewGroup) view).getChildAt(i), type));
		return out;
		}

	static TextView withText(View root, String text)
		{
		for (TextView view : views(root, TextView.class))
			if (view.getText().toString().equals(text)) return view;
		return null;
		}

	static void click(View root, String text)
		{
		withText(root, text).performClick();
		idle();
		}

	/** Opens a popup button's list and taps the row with this text. */
	static void choose(PopupButton button, String text)
		{
		button.getChildAt(0).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = views(popup.getContentView(), ListView.class).get(0);
		PopupAdapter adapter = (PopupAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.items.get(i).tag.equals(text)) list.performItemClick(null, i, i);
		idle();
		}

	static ActivityController<StartActivity> startScreen()
		{
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		idle();
		return start;
		}

	/** Picks the name on the start screen and goes on with Next to the clock-in screen. */
	static ClockinActivity next(StartActivity start, String name)
		{
		choose(views(start.screen, PopupButton.class).get(0), name);
		click(start.screen, "Next");
		Intent next = shadowOf(start).getNextStartedActivity();
		ClockinActivity activity = Robolectric.buildActivity(ClockinActivity.class, next).setup().get();
		idle();
		return activity;
		}

	static ClockinActivity clockin(String name)
		{
		return next(startScreen().get(), name);
		}

	static List<String> popups(View root)
		{
		List<String> out = new ArrayList<String>();
		for (PopupButton popup : views(root, PopupButton.class)) out.add(texts(popup).get(0));
		return out;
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
