package com.brarerex.BrareRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: the launcher activity through the manifest's
 * application, then each screen it opens, printing what each shows. The README's start command
 * runs it; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost
	{
	@Test
	public void start() throws Exception
		{
		Activity activity = Robolectric.setupActivity(BrareRexActivity.class);
		while (activity != null)
			{
			// Gives the server's replies time to arrive.
			for (int i = 0; i < 20; i++)
				{
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				}
			System.out.println(activity.getClass().getSimpleName() + " shows " + AppHarness.texts(((BaseActivity) activity).screen));
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
	}
