/*
 * Tests these units directly, outside any screen flow: Base64 against the JDK encoder for every
 * length up to seven bytes, InfoField choices built from parsed JSON, Settings.setScreenDimensions
 * fed a sequence of sizes, and a PopupButton placed on the home screen.
 */
package com.brarerex.BrareRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.norledex.graphics.BorderEditText;
import com.norledex.net.JSONObject;
import com.norledex.net.JSONParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the clock-in jobs rest on: Base64, InfoField choices, Settings' keyboard detection and
 * the popup's search.
 */
public class RulesTest extends AppHarness
	{
	@Test
	public void base64MatchesTheStandardEncodingWithPadding()
		{
		byte[] bytes = {(byte) 0xff, 0x00, (byte) 0x80, 0x4d, 0x61, (byte) 0xfe, 0x7f};
		// Lengths 0 to 7 cover remainders 0, 1 and 2 modulo 3, so no padding, two = and one = are
		// each checked; bytes above 0x7f check that the sign bit does not leak into the output.
		for (int length = 0; length <= bytes.length; length++)
			{
			byte[] source = Arrays.copyOf(bytes, length);
			assertEquals(java.util.Base64.getEncoder().encodeToString(source), Base64.encode(source));
			}
		}

	static List<String> tags(InfoField field)
		{
		List<String> out = new ArrayList<String>();
		for (TagValue choice : field.choices) out.add(choice.tag + "=" + choice.value);
		return out;
		}

	@Test
	public void infoFieldSortsChoicesAndPicksTheDefault()
		{
		JSONObject jobs = new JSONParser("{\"jobs\":[{\"name\":\"Zoo\",\"idx\":\"3\"},{\"name\":\"Cook\",\"idx\":5},"
				+ "{\"name\":\"Mop\",\"idx\":\"7\"}]}").nextObject().copyField("jobs");
		InfoField field = new InfoField();
		// Choices come sorted by name after a 'No Job required' choice with value 0; default id 3
		// selects Zoo at index 3, and the numeric idx 5 reads the same as a quoted one.
		field.addChoices(jobs, "Job", "name", "idx", 3, 1);
		assertEquals(Arrays.asList("No Job required=0", "Cook=5", "Mop=7", "Zoo=3"), tags(field));
		assertEquals(3, field.selection);

		field = new InfoField();
		// With default -1 and a last argument of 0, no placeholder is added and nothing is
		// selected.
		field.addChoices(jobs, "Job", "name", "idx", -1, 0);
		assertEquals(Arrays.asList("Cook=5", "Mop=7", "Zoo=3"), tags(field));
		assertEquals(-1, field.selection);

		JSONObject one = new JSONParser("{\"d\":[{\"name\":\"Desk\",\"idx\":\"9\"}]}").nextObject().copyField("d");
		field = new InfoField();
		field.addChoices(one, "Department", "name", "idx", -1, 0);
		// A single choice is selected even with no default.
		assertEquals(0, field.selection);
		}

	@Test
	public void screenDimensionsTellTheKeyboardApart()
		{
		Settings settings = Settings.getSettings();
		List<String> calls = new ArrayList<String>();
		settings.setOnKeyboardAppearedListener((type, height) -> calls.add(type + ":" + height));
		// The third and fourth arguments are compared with the first two; 0 by 0 there is a first
		// measure, which returns CHANGE_UPDATE and sets decor as display minus screen.
		assertEquals(Settings.CHANGE_UPDATE, settings.setScreenDimensions(1000, 700, 0, 0, 50, 75));
		assertEquals(Arrays.asList(1000, 700, settings.displayWidth - 1000, settings.displayHeight - 700, 50, 75),
				Arrays.asList(settings.screenWidth, settings.screenHeight, settings.decorWidth, settings.decorHeight,
						settings.actionHeight, settings.screenTop));
		// A drop from 700 to 560, 140 pixels, is not taken as the keyboard; a drop to 400 is, and
		// keyboardHeight becomes 300.
		assertEquals(Settings.CHANGE_NONE, settings.setScreenDimensions(1000, 560, 1000, 700, 50, 75));
		assertEquals(Settings.CHANGE_KEYBOARD_APPEARED, settings.setScreenDimensions(1000, 400, 1000, 700, 50, 75));
		assertEquals(300, settings.keyboardHeight);
		// Growing from 400 to 500 is not the keyboard leaving; back to 700 is, and the listener
		// got type 1 then 0, both with 300.
		assertEquals(Settings.CHANGE_NONE, settings.setScreenDimensions(1000, 500, 1000, 400, 50, 75));
		assertEquals(Settings.CHANGE_KEYBOARD_DISAPPEARED, settings.setScreenDimensions(1000, 700, 1000, 400, 50, 75));
		assertEquals(Arrays.asList("1:300", "0:300"), calls);
		assertEquals(700, settings.screenHeight);
		}

	@Test
	public void popupSearchScrollsToFirstMatchAndSelectionSetsLabel()
		{
		BrareRexActivity activity = Robolectric.setupActivity(BrareRexActivity.class);
		ArrayList<TagValue> items = new ArrayList<TagValue>();
		for (int i = 0; i < 30; i++)
			{
			TagValue item = new TagValue();
			item.tag = String.format("Worker %02d", i);
			items.add(item);
			}
		PopupButton button = new PopupButton(activity, items, true, 0, 0, 300, 30);
		activity.screen.addView(button, button.extra);
		List<Integer> picked = new ArrayList<Integer>();
		button.setOnSelectedItemListener((popup, item) -> picked.add(item));
		// The button is not enabled as built, so this tap opens no popup.
		button.getChildAt(0).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		button.enabled = true;
		button.getChildAt(0).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		BorderEditText search = views(popup.getContentView(), BorderEditText.class).get(0);
		ListView list = views(popup.getContentView(), ListView.class).get(0);
		// Search is case-insensitive and matches inside the tag: 'KER 25' scrolls to row 25, and
		// text matching nothing scrolls back to row 0.
		search.setText("KER 25");
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertEquals(25, list.getFirstVisiblePosition());
		search.setText("zzz");
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertEquals(0, list.getFirstVisiblePosition());

		// selectItem sets the label, reports index 2 to the listener and closes the popup.
		button.selectItem(2);
		assertEquals("Worker 02", texts(button).get(0));
		assertEquals(Arrays.asList(2), picked);
		assertFalse(popup.isShowing());
		button.getChildAt(0).performClick();
		// Opening the popup makes the button Settings' keyboard listener.
		assertSame(button, Settings.getSettings().keyboardlistener);
		}
	}
