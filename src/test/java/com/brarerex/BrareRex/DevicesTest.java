/*
 * Checks what clock-in sends for each device a user needs: the second popup's task choice, GPS
 * coordinates and a front-camera photo. Each test registers the seeded key, opens a user's
 * clock-in screen and reads what the server recorded after Clock In.
 */
package com.brarerex.BrareRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The clock-in screen's choices, GPS and photo.
 */
public class DevicesTest extends AppHarness
	{
	@Before
	public void register() throws Exception
		{
		saveKey(SEEDED_KEY);
		}

	@Test
	public void taskChoiceLandsInTaskSlotWithoutCameraOrGps()
		{
		ClockinActivity activity = clockin("Turing, Alan");
		assertTrue(texts(activity.screen).contains("See recommended devices ›"));
		// Without a camera there is no preview surface, only the link to recommended devices.
		assertTrue(views(activity.screen, SurfaceView.class).isEmpty());
		choose(views(activity.screen, PopupButton.class).get(1), "Cleaning");
		click(activity.screen, "Clock In");
		Map<String, String> request = lastRequest();
		assertEquals("clock_in", request.get("action"));
		// For this user the second popup holds tasks, so the choice lands in task_idx and no
		// job_idx goes out.
		assertEquals("21", request.get("task_idx"));
		assertNull(request.get("job_idx"));
		assertNull(request.get("photo_bin"));
		assertNull(request.get("gps_lat"));
		}

	@Test
	public void gpsTrackedUserSendsTheLocation()
		{
		// The application registered for GPS updates in onCreate, so the simulated fix becomes its
		// stored location before the screen opens.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.125);
		shadowOf(manager).simulateLocation(location);
		idle();
		// A locale with a decimal comma.
		Locale.setDefault(Locale.GERMANY);
		ClockinActivity activity = clockin("Lovelace, Ada");
		click(activity.screen, "Clock In");
		// Coordinates go with six decimals and a point even under the comma locale: 51.5 becomes
		// 51.500000 and -0.125 becomes -0.125000.
		assertEquals("51.500000", lastRequest().get("gps_lat"));
		assertEquals("-0.125000", lastRequest().get("gps_lon"));
		}

	@Test
	public void frontCameraPhotoIsSentWithClockIn() throws Exception
		{
		// A front-facing camera at index 0 makes the screen show the photo prompt and one preview
		// surface.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		ClockinActivity activity = clockin("Turing, Alan");
		assertTrue(texts(activity.screen).contains("Position your image inside the box."));
		assertEquals(1, views(activity.screen, SurfaceView.class).size());
		SurfaceView preview = views(activity.screen, SurfaceView.class).get(0);
		// The screen goes to the background and back: the camera is released and opened anew.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			{
			callback.surfaceDestroyed(preview.getHolder());
			callback.surfaceCreated(preview.getHolder());
			callback.surfaceChanged(preview.getHolder(), 0, 320, 320);
			}
		// The camera field is private; reflection reads it to check the camera was reopened and is
		// previewing after the surface came back.
		Field field = ClockinView.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(activity.clockinview);
		assertFalse(shadowOf(camera).isReleased());
		assertTrue(shadowOf(camera).isPreviewing());
		choose(views(activity.screen, PopupButton.class).get(1), "Cleaning");
		int sent = server.requests.size();
		click(activity.screen, "Clock In");
		// With a camera, Clock In waits for the picture, so nothing is sent yet.
		assertEquals(sent, server.requests.size());

		// Robolectric's camera doesn't call the JPEG callback, so the test does the camera's part.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// The request goes out from the picture callback, once the looper is idled.
		activity.clockinview.onPictureTaken(jpeg.toByteArray(), null);
		idle();
		assertEquals("clock_in", lastRequest().get("action"));
		byte[] png = Base64.getDecoder().decode(lastRequest().get("photo_bin"));
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(png));
		// The 64 by 48 JPEG arrives Base64 encoded as a 200 by 200 image, so the view resizes it
		// before sending.
		assertEquals(200, photo.getWidth());
		assertEquals(200, photo.getHeight());
		}
	}
