/*
 * Drives the clock-in screen against the test clock server: each test picks a seeded user on the
 * start screen, taps buttons, then checks the request the server recorded and the alert that
 * followed. Requests run in line, so after a click the last entry in the server's request list is
 * the one that click sent, and an unchanged count shows nothing was sent.
 */
package com.brarerex.BrareRex;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class ClockinTest extends AppHarness
	{
	@Before
	public void register() throws Exception
		{
		// JUnit runs the harness's @Before first, so the key goes into the fresh API instance that
		// the screens below use.
		saveKey(SEEDED_KEY);
		}

	static boolean clockInEnabled(ClockinActivity activity)
		{
		// Clock In counts as enabled only when its text is drawn in Settings.COLOR_WHITE.
		return withText(activity.screen, "Clock In").getCurrentTextColor() == Settings.COLOR_WHITE;
		}

	@Test
	public void loadsFieldsThenClocksInWithTheChoices()
		{
		ClockinActivity activity = clockin("Hopper, Grace");
		// Only the first two popups, department and job, start filled; the third, the task, does
		// not.
		assertEquals(Arrays.asList("Kitchen", "Cook"), popups(activity.screen).subList(0, 2));
		assertFalse(clockInEnabled(activity));
		int sent = server.requests.size();
		click(activity.screen, "Clock In");
		// A tap on the disabled button sends nothing.
		assertEquals(sent, server.requests.size());

		PopupButton task = views(activity.screen, PopupButton.class).get(2);
		// The 'No Task required' placeholder does not count as a choice, so Clock In stays
		// disabled until a real task is picked.
		choose(task, "No Task required");
		assertFalse(clockInEnabled(activity));
		choose(task, "Inventory");
		assertTrue(clockInEnabled(activity));
		click(activity.screen, "Clock In");
		Map<String, String> request = lastRequest();
		assertEquals("POST", request.get("method"));
		assertEquals("clock_in", request.get("action"));
		assertEquals(Arrays.asList("1", "10", "100", "20"), Arrays.asList(request.get("user_idx"),
				request.get("dept_idx"), request.get("job_idx"), request.get("task_idx")));
		// No camera is set up, so no photo goes with the clock-in.
		assertNull(request.get("photo_bin"));
		assertEquals("Clock in: Grace Hopper clocked in", alert());
		ok();
		assertTrue(activity.isFinishing());
		}

	@Test
	public void clockedInUserClocksOut()
		{
		ClockinActivity activity = clockin("Liskov, Barbara");
		assertNotNull(withText(activity.screen, "Clock Out"));
		assertEquals(View.VISIBLE, withText(activity.screen, "Start Break").getVisibility());
		click(activity.screen, "Clock Out");
		assertEquals("clock_out", lastRequest().get("action"));
		// The same time_idx, 500, goes with clock out and both break requests, tying them to the
		// user's current entry.
		assertEquals("500", lastRequest().get("time_idx"));
		assertEquals("10", lastRequest().get("dept_idx"));
		assertEquals("Clock out: Barbara Liskov clocked out", alert());
		ok();
		assertTrue(activity.isFinishing());
		}

	@Test
	public void startsAndEndsBreak()
		{
		ClockinActivity activity = clockin("Liskov, Barbara");
		click(activity.screen, "Start Break");
		assertEquals("start_break", lastRequest().get("action"));
		assertEquals("500", lastRequest().get("time_idx"));
		assertEquals("Start break: Break started", alert());
		ok();

		// A new screen for the same user reloads state from the server, where the break is now
		// open, so Start Break is gone.
		activity = clockin("Liskov, Barbara");
		assertEquals(View.GONE, withText(activity.screen, "Start Break").getVisibility());
		click(activity.screen, "End Break");
		assertEquals("end_break", lastRequest().get("action"));
		assertEquals("500", lastRequest().get("time_idx"));
		// Only presence is checked, as the break id comes from the server when the break started.
		assertNotNull(lastRequest().get("time_break_idx"));
		assertEquals("End break: Break ended", alert());
		}

	@Test
	public void changesDepartmentOnlyWhenChanged()
		{
		ClockinActivity activity = clockin("Liskov, Barbara");
		int sent = server.requests.size();
		// With the department unchanged the screen answers locally: no request, and it stays open.
		click(activity.screen, "Change Department");
		assertEquals("Change department: No changes have been made", alert());
		ok();
		assertEquals(sent, server.requests.size());
		assertFalse(activity.isFinishing());

		choose(views(activity.screen, PopupButton.class).get(0), "Front Desk");
		click(activity.screen, "Change Department");
		// A changed department goes out as a clock_out carrying the new department, 11.
		assertEquals("clock_out", lastRequest().get("action"));
		assertEquals("11", lastRequest().get("dept_idx"));
		assertEquals("Clock out: Department changed", alert());
		}

	@Test
	public void showsMessagesOneByOne()
		{
		ClockinActivity activity = clockin("Dijkstra, Edsger");
		// Each message shows on the screen and also as its own alert; confirming one sends
		// message_read for it before the next appears.
		assertTrue(texts(activity.screen).contains("Please update your address."));
		assertEquals("Schedule: The kitchen closes early on Friday.", alert());
		ok();
		assertEquals("message_read", lastRequest().get("action"));
		assertEquals("1", lastRequest().get("message_idx"));
		assertEquals("Reminder: Please update your address.", alert());
		ok();
		assertEquals("2", lastRequest().get("message_idx"));
		assertNull(alert());
		assertFalse(activity.isFinishing());
		}

	@Test
	public void closesForAutomatedOrMisconfiguredUsers()
		{
		ClockinActivity activity = clockin("Babbage, Charles");
		assertEquals("No need to track time: Your time tracking entries have been automated", alert());
		ok();
		assertTrue(activity.isFinishing());

		activity = clockin("Wirth, Niklaus");
		assertEquals("Misconfigured user entry: Told to display jobs but no jobs configured", alert());
		ok();
		assertTrue(activity.isFinishing());
		}

	@Test
	public void refusalAndNetworkFailureCloseTheScreen()
		{
		// Two screens for one user are open at once; the second clocks in first, so the first is
		// refused and closes.
		ClockinActivity activity = clockin("Lovelace, Ada");
		// Another device clocks her in first.
		click(clockin("Lovelace, Ada").screen, "Clock In");
		click(activity.screen, "Clock In");
		assertEquals("Clock in: Already clocked in", alert());
		ok();
		assertTrue(activity.isFinishing());

		// The start screen loads while the server runs; stopping it before Next makes the clock-in
		// screen's load fail.
		StartActivity start = startScreen().get();
		server.stop();
		activity = next(start, "Lovelace, Ada");
		assertEquals("Network: Trouble contacting BrareRex server.  Please try again later", alert());
		ok();
		assertTrue(activity.isFinishing());
		}
	}
