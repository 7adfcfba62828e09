/*
 * Serves a PNG from a local HttpServer and fetches it with GetHTTPImage. The first fetch must hand
 * the listener the decoded bitmap. After the server is stopped, a second fetch must hand it null.
 */
package com.norledex.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GetHTTPImageTest
	{
	Bitmap image;
	int calls;

	Bitmap load(String url)
		{
		// The listener stores the bitmap and counts its calls; idle() runs the result that the
		// task posted to the main looper.
		new GetHTTPImage((tag, bitmap) -> { image = bitmap; calls++; }).execute(url);
		shadowOf(Looper.getMainLooper()).idle();
		return image;
		}

	@Test
	public void handsListenerTheImageOrNull() throws Exception
		{
		// Background work runs inline on the calling thread, so only the main-looper result is
		// left for idle() to run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logosmall.png"));
		// Port 0 asks the system for any free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/logo.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
			});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		Bitmap bitmap = load(url + "/logo.png");
		assertEquals(160, bitmap.getWidth());
		assertEquals(50, bitmap.getHeight());
		server.stop(0);
		// The image field keeps its old bitmap unless the listener runs again, so null here means
		// the failed fetch really reported null; the count of 2 confirms both calls.
		assertNull(load(url + "/logo.png"));
		assertEquals(2, calls);
		}
	}
