/*
 * Keeps one shared client for a remote API. It loads and saves an API key in a private app file,
 * builds a GET or POST request from a command string with the key optionally put in front, and
 * sends it through the GetHTTP or PostHTTP helper with itself as the callback. getAPI(Application)
 * must run first, because the key file calls use the stored application. Only one caller listener
 * is held at a time: each makeRequest replaces it, and it is cleared once the helper reports back.
 */
package com.brarerex.BrareRex;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.norledex.graphics.BorderProgressBar;
import com.norledex.net.GetHTTP;
import com.norledex.net.PostHTTP;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.ArrayList;

public class API implements GetHTTP.OnLoadedPageListener,PostHTTP.OnPostCompleteListener
	{
	private static API instance = null;
	private static Application application;
	private OnRequestFinishedListener listener;
	private BorderProgressBar progress;
	public String key;
	public ArrayList<TagValue> users = new ArrayList<TagValue>();
	public ArrayList<TagValue> tasks = new ArrayList<TagValue>();
	
	private API() {};
	
	public static API getAPI(Application app)
		{
		if (instance == null)
			{
			instance = new API();
			// Only the first caller's Application is kept, and later calls ignore their argument.
			application = app;
			};
		return instance;
		}
	
	public static API getAPI()
		{
		return instance;
		}
	
	/**
	 * Returns 0 with the file's first line in key, or -1 with key set to an empty string when the
	 * file is missing, unreadable or empty.
	 */
	public int loadKey()
		{
		int result = 0;
		try {
			FileInputStream fin = application.openFileInput("API.key");
			InputStreamReader ins = new InputStreamReader(fin);
			BufferedReader inb = new BufferedReader(ins);
			key = inb.readLine();
			inb.close();
			// An empty file holds no key, which is a failure too.
			if (key == null) throw new Exception("Empty key file");
			}
		catch (Exception e)
			{
			key = new String();
			result = -1;
			};
		return result;
		}
	
	public int saveKey()
		{
		int result = 0;
		try {
			FileOutputStream fout = application.openFileOutput("API.key",Context.MODE_PRIVATE);
			OutputStreamWriter ots = new OutputStreamWriter(fout);
			BufferedWriter otb = new BufferedWriter(ots);
			otb.write(key,0,key.length());
			otb.close();
		} catch (Exception e) {
			result = -1;
			};	
		return result;
		}
	
	/**
	 * Any non-zero post or addkey means yes. Returns -1 without sending when the server URI can't
	 * be built, and 0 otherwise, with the outcome arriving later through listener.
	 */
	int makeRequest(String command, int post, int addkey, BorderProgressBar progress, OnRequestFinishedListener listener)
		{
		String parameters;
		URI site;
		
		if (progress != null)
			{
			this.progress = progress;
			progress.setVisibility(View.VISIBLE);
			};
		if (addkey != 0)
			{
			parameters = "api_key=" + key + "&" + command;
			}
		else
			{
			parameters = command;
			};
		try
			{
			// The system property brarerex.server points the app at another server.
			URI server = new URI(System.getProperty("brarerex.server","https://login.clockapp.example/login/api.php"));
			// For POST the parameters are sent in the body, so the URI keeps only scheme, host,
			// port and path; for GET they become the query string.
			if (post != 0)
				{
				site = new URI(server.getScheme(),null,server.getHost(),server.getPort(),server.getPath(),null,null);	
				}
			else
				{
				site = new URI(server.getScheme(),null,server.getHost(),server.getPort(),server.getPath(),parameters,null);
				};
			}
		catch (Exception e)
			{
			if (progress != null)
				{
				progress.setVisibility(View.GONE);
				};
			return -1;
			};
		// Set only after the URI is built, so a failed call leaves the earlier listener in place.
		this.listener = listener;
		if (post != 0)
			{
			PostHTTP poster = new PostHTTP(this);
			poster.logstring = "ClockApp";
			poster.execute(site.toString(),parameters);
			}
		else
			{
			GetHTTP get = new GetHTTP(this);
			get.logstring = "ClockApp";
			get.execute(site.toString());
			};
		return 0;
		}
	
	@Override
	public void onPostComplete(int result, String output)
		{
		if (listener != null)
			{
			listener.onRequestFinished(result,output);
			};
		if (progress != null)
			{
			progress.setVisibility(View.GONE);
			};
		// Dropped after one delivery, so a listener hears back at most once per request.
		listener = null;
		return;
		}
	
	@Override
	public void onLoadedPage(int result, String output)
		{
		if (listener != null)
			{
			listener.onRequestFinished(result,output);
			};
		listener = null;
		return;
		}
	
	public interface OnRequestFinishedListener
		{
		void onRequestFinished(int result, String output);
		}

	};
