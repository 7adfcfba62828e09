/*
 * Checks where the launcher activity goes: without a usable key it shows the home screen with
 * login fields and starts nothing; with the seeded key it starts the start screen.
 */
package com.brarerex.BrareRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class LaunchTest extends AppHarness
	{
	@Test
	public void withoutKeyShowsHomeScreen() throws Exception
		{
		BrareRexActivity activity = Robolectric.setupActivity(BrareRexActivity.class);
		List<String> texts = texts(activity.screen);
		assertTrue(texts.containsAll(Arrays.asList("Username", "Password", "Register This Device", "Sign Up for BrareRex")));
		// The welcome text is the first text view on the home screen.
		assertTrue(texts.get(0).startsWith("Welcome to the Official BrareRex app."));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A key file left empty holds no key either.
		saveKey("");
		activity = Robolectric.setupActivity(BrareRexActivity.class);
		assertTrue(texts(activity.screen).contains("Register This Device"));
		}

	@Test
	public void withSavedKeyGoesToStartScreen() throws Exception
		{
		saveKey(SEEDED_KEY);
		BrareRexActivity activity = Robolectric.setupActivity(BrareRexActivity.class);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		// Forwarding to the start screen adds no views of its own.
		assertEquals(0, activity.screen.getChildCount());
		}
	}
