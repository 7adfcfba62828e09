package com.brarerex.BrareRex;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Creates the Settings and API singletons and loads the saved key before any activity starts, and
 * keeps the latest GPS location for clocking in and out.
 */
public class BrareRexApplication extends Application implements LocationListener
	{
	public Location location;

	@Override
	public void onCreate()
		{
		super.onCreate();
		Settings.getSettings(this);
		API.getAPI(this).loadKey();
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
		catch (Exception e)
			{
			// Without a GPS provider the app still runs, and clocking goes without coordinates.
			Log.d("ClockApp","No GPS location " + e.getMessage());
			};
		return;
		}

	@Override
	public void onLocationChanged(Location location)
		{
		this.location = location;
		}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

	@Override
	public void onProviderEnabled(String provider)
		{
		}

	@Override
	public void onProviderDisabled(String provider)
		{
		}
	}
