/*
 * Drives StartActivity through helpers inherited from AppHarness: each test saves a key, starts
 * the screen, then reads its views, clicks them and checks the requests sent and the intents
 * started. One test checks the clock tiles against the current time, and checks that they stop
 * once the activity is destroyed. One checks the loaded user and task lists and what Next starts.
 * One checks what a refused key leaves on screen.
 */
package com.brarerex.BrareRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StartScreenTest extends AppHarness
	{
	@Test
	public void clockTilesShowTheTimeEverySecond() throws Exception
		{
		saveKey(SEEDED_KEY);
		ActivityController<StartActivity> controller = startScreen();
		StartActivity start = controller.get();
		TextView weekday = views(start.screen, TextView.class).get(0);
		// The weekday tile is overwritten first so that the later assertion can only pass if a
		// clock tick rewrote it.
		weekday.setText("?");
		// Sleeping past one second lets at least one tick fall due, and idle() then runs it on the
		// main looper.
		Thread.sleep(1100);
		idle();
		Calendar now = Calendar.getInstance();
		// Calendar.HOUR runs 0 to 11, so 0 is shown as 12; for example 12:05 AM gives tiles "1",
		// "2", "0", "5".
		int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
		int minute = now.get(Calendar.MINUTE);
		// The first nine texts are, in order, weekday, day of month, upper-cased month and year,
		// two hour digits, two minute digits, AM or PM and the colon.
		List<String> expected = Arrays.asList(
				new String[] {"SUN", "MON", "TUES", "WED", "THUR", "FRI", "SAT"}[now.get(Calendar.DAY_OF_WEEK) - 1],
				"" + now.get(Calendar.DAY_OF_MONTH),
				new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(now.getTime()).toUpperCase(Locale.ENGLISH),
				"" + hour / 10, "" + hour % 10, "" + minute / 10, "" + minute % 10,
				now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM", ":");
		assertEquals(expected, texts(start.screen).subList(0, 9));

		// Once the screen is gone its clock stops. Ending the process is left out here.
		start.exitonback = 0;
		controller.pause().stop().destroy();
		weekday.setText("?");
		Thread.sleep(1100);
		idle();
		// The "?" surviving a further second shows that no tick ran after destroy().
		assertEquals("?", weekday.getText().toString());
		}

	@Test
	public void loadsNamesAndNextOpensTheChosenUser() throws Exception
		{
		saveKey(SEEDED_KEY);
		ActivityController<StartActivity> controller = startScreen();
		StartActivity start = controller.get();
		// Starting the screen asks for both lists in one request.
		assertEquals("all_users|all_tasks", lastRequest().get("property"));
		List<String> names = new ArrayList<String>();
		for (TagValue user : API.getAPI().users) names.add(user.tag);
		// The user tags read back as "last, first" in alphabetical order.
		assertEquals(Arrays.asList("Babbage, Charles", "Dijkstra, Edsger", "Hopper, Grace", "Knuth, Donald",
				"Liskov, Barbara", "Lovelace, Ada", "Turing, Alan", "Wirth, Niklaus"), names);
		assertEquals("Inventory", API.getAPI().tasks.get(0).tag);
		assertEquals(21, API.getAPI().tasks.get(1).value);
		// The progress bar is hidden once the lists have arrived.
		assertEquals(View.GONE, views(start.screen, ProgressBar.class).get(0).getVisibility());

		click(start.screen, "Next");
		// Next with no name chosen starts nothing.
		assertNull(shadowOf(start).getNextStartedActivity());
		choose(views(start.screen, PopupButton.class).get(0), "Knuth, Donald");
		assertNotNull(withText(start.screen, "Knuth, Donald"));
		click(start.screen, "Next");
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(ClockinActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("UserIdx", 0));
		assertEquals("Knuth, Donald", next.getStringExtra("UserName"));

		// Pausing and resuming puts the picker back to "Choose name", so Next again starts
		// nothing.
		controller.pause().resume();
		assertNotNull(withText(start.screen, "Choose name"));
		click(start.screen, "Next");
		assertNull(shadowOf(start).getNextStartedActivity());
		}

	@Test
	public void refusedKeyLeavesSpinnerAndPickerOff() throws Exception
		{
		saveKey("unknown-key");
		StartActivity start = startScreen().get();
		// With a key the server does not know, the spinner stays visible because no lists arrive.
		assertEquals(View.VISIBLE, views(start.screen, ProgressBar.class).get(0).getVisibility());
		click(start.screen, "Choose name");
		// The user list stays empty, so clicking the picker opens no popup.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(API.getAPI().users.isEmpty());
		}
	}
