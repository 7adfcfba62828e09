/*
 * Drives the three screens and reads results off their views and Settings. Admin links are checked
 * by building the admin activity from the intent the screen started and reading its web view's
 * last loaded URL; the keyboard test resizes the home screen's root as the soft keyboard would;
 * configuration changes go through the activity controller, which keeps the same activity.
 */
package com.brarerex.BrareRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.norledex.graphics.BorderEditText;
import com.norledex.graphics.BorderImageView;
import com.norledex.graphics.ViewExtra;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * Admin pages, the home screen's keyboard, configuration changes and the back key.
 */
public class ScreensTest extends AppHarness
	{
	/** The URL that the admin screen opened from this activity loads. */
	static String adminPage(Activity from)
		{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(AdminActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the captured intent means the page comes from what the screen put in it.
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, intent).setup().get();
		return shadowOf(views(admin.screen, WebView.class).get(0)).getLastLoadedUrl();
		}

	@Test
	public void adminPagesOpenWithTheirUrls() throws Exception
		{
		BrareRexActivity home = Robolectric.setupActivity(BrareRexActivity.class);
		click(home.screen, "Sign Up for BrareRex");
		assertEquals("http://www.clinic-portal.example/sign-up/", adminPage(home));
		shadowOf(home).clickMenuItem(0);
		assertEquals("https://app.clockapp.example/login/", adminPage(home));

		saveKey(SEEDED_KEY);
		StartActivity start = startScreen().get();
		// StartView.IMAGE_LOGO indexes the start screen's image views; tapping that one opens an
		// admin page.
		views(start.screen, BorderImageView.class).get(StartView.IMAGE_LOGO).performClick();
		assertEquals("https://portal.example/login/", adminPage(start));

		ClockinActivity clockin = clockin("Turing, Alan");
		// The clock-in view's second child opens an admin page when tapped.
		clockin.clockinview.getChildAt(1).performClick();
		assertEquals("https://app.clockservice.example/login/", adminPage(clockin));
		click(clockin.screen, "See recommended devices ›");
		assertEquals("http://www.clockservice.example/devices", adminPage(clockin));
		}

	static int homeTop(BrareRexActivity activity)
		{
		// The home view is the screen's first child; its top margin is its shift, negative when
		// moved up.
		return ((ViewGroup.MarginLayoutParams) activity.screen.getChildAt(0).getLayoutParams()).topMargin;
		}

	static void layOut(BrareRexActivity activity, int height)
		{
		// Sets the screen's height as a soft keyboard would, then runs pending UI tasks so the
		// layout change is handled.
		ViewGroup.LayoutParams params = activity.screen.getLayoutParams();
		params.height = height;
		activity.screen.setLayoutParams(params);
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		}

	@Test
	public void keyboardMovesHomeScreenUpAndBack()
		{
		BrareRexActivity activity = Robolectric.setupActivity(BrareRexActivity.class);
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<BorderEditText> fields = views(activity.screen, BorderEditText.class);
		// Fields stay non-focusable until tapped; a tap focuses the field and shows the keyboard.
		assertFalse(fields.get(0).isFocusable());
		fields.get(0).performClick();
		assertTrue(fields.get(0).hasFocus());
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		int full = activity.screen.getHeight();
		// At 60% of the full height the home view moves up by 200 scaled by ViewExtra.scaley; back
		// at full height it returns to 0 and the field is non-focusable again.
		layOut(activity, full * 6 / 10);
		assertEquals(-(int) (200 * ViewExtra.scaley), homeTop(activity));
		layOut(activity, ViewGroup.LayoutParams.MATCH_PARENT);
		assertEquals(0, homeTop(activity));
		assertFalse(fields.get(0).isFocusable());

		fields.get(1).performClick();
		// Back seen before the input method, and Done below, each hide the keyboard and make the
		// field non-focusable again.
		fields.get(1).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(fields.get(1).isFocusable());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		fields.get(1).performClick();
		fields.get(1).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(fields.get(1).isFocusable());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		}

	@Test
	public void configurationChangesAreRecordedAndRelaidOut()
		{
		ActivityController<BrareRexActivity> controller = Robolectric.buildActivity(BrareRexActivity.class).setup();
		BrareRexActivity activity = controller.get();
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		Settings settings = Settings.getSettings();
		assertEquals(Arrays.asList(activity.screen.getWidth(), activity.screen.getHeight()),
				Arrays.asList(settings.screenWidth, settings.screenHeight));

		Configuration config = new Configuration(activity.getResources().getConfiguration());
		for (int orientation : new int[] {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT})
			{
			((HomeView) activity.screen.getChildAt(0)).adjustPosition(0, -200);
			// The home view was shifted up 200 just before, so a top margin of 0 after the change
			// shows the change reset it.
			config.orientation = orientation;
			controller.configurationChange(config);
			// The same instance means the activity handles the change itself rather than being
			// recreated.
			assertSame(activity, controller.get());
			// Settings maps the platform orientation to its own constants.
			assertEquals(orientation == Configuration.ORIENTATION_PORTRAIT ? Settings.ORIENTATION_PORTRAIT
					: Settings.ORIENTATION_LANDSCAPE, settings.orientation);
			assertEquals(0, homeTop(activity));
			}
		config.keyboard = Configuration.KEYBOARD_QWERTY;
		config.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
		controller.configurationChange(config);
		// Keyboard type and hidden state are copied into Settings.
		assertEquals(Configuration.KEYBOARD_QWERTY, settings.keyboard);
		assertEquals(Configuration.KEYBOARDHIDDEN_NO, settings.keyboardHidden);
		}

	@Test
	public void backKeyFinishesEachScreen() throws Exception
		{
		BrareRexActivity home = Robolectric.setupActivity(BrareRexActivity.class);
		saveKey(SEEDED_KEY);
		StartActivity start = startScreen().get();
		ClockinActivity clockin = clockin("Turing, Alan");
		for (BaseActivity activity : new BaseActivity[] {home, start, clockin})
			{
			// Only the key-down is dispatched, and it finishes each screen.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(activity.isFinishing());
			}
		// Destroying these two would end the process, so that is left untested here.
		assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(home.exitonback, start.exitonback, clockin.exitonback));
		}
	}
