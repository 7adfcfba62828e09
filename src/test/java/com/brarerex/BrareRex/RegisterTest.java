/*
 * Checks registration from the home screen: missing fields fail before any request, a wrong
 * password is refused by the server, the right one saves a key, and an unreachable server ends in
 * an unknown error with no screen change.
 */
package com.brarerex.BrareRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.norledex.graphics.BorderEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class RegisterTest extends AppHarness
	{
	@Test
	public void registersThisDevice() throws Exception
		{
		BrareRexActivity activity = Robolectric.setupActivity(BrareRexActivity.class);
		List<BorderEditText> fields = views(activity.screen, BorderEditText.class);
		fields.get(0).setText("manager");
		click(activity.screen, "Register This Device");
		assertEquals("Login: Please enter your username and password", alert());
		assertTrue(server.requests.isEmpty());
		ok();

		// The password holds &, = and +, and the server reads it back whole, so the form body is
		// encoded.
		fields.get(1).setText("clock&pass=x+y");
		click(activity.screen, "Register This Device");
		assertEquals("Registration: Invalid username or password", alert());
		assertEquals("clock&pass=x+y", lastRequest().get("password"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		ok();

		fields.get(1).setText("clockpass");
		click(activity.screen, "Register This Device");
		assertEquals("register_device", lastRequest().get("action"));
		// The registration request carries no api_key.
		assertNull(lastRequest().get("api_key"));
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		String key = API.getAPI().key;
		// Clearing the key in memory and reloading it shows that registration wrote it to the key
		// file.
		API.getAPI().key = "";
		API.getAPI().loadKey();
		assertEquals(key, API.getAPI().key);
		startScreen();
		assertEquals(key, lastRequest().get("api_key"));
		// The start screen's load with the new key brings the eight seeded users.
		assertEquals(8, API.getAPI().users.size());
		}

	@Test
	public void unreachableServerGivesUnknownError()
		{
		BrareRexActivity activity = Robolectric.setupActivity(BrareRexActivity.class);
		server.stop();
		views(activity.screen, BorderEditText.class).get(0).setText("manager");
		views(activity.screen, BorderEditText.class).get(1).setText("clockpass");
		click(activity.screen, "Register This Device");
		assertEquals("Registration: Unknown error", alert());
		assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}
