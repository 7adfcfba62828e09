package com.norledex.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts form parameters off the UI thread, then hands the reply's text to the listener on the UI
 * thread. The result is 0 on success and -1 on failure, when the text is empty rather than null.
 */
public class PostHTTP extends AsyncTask<String, Void, String> {
	private OnPostCompleteListener listener;
	public String logstring = "";
	private int result;

	public PostHTTP( OnPostCompleteListener l ) {
		listener = l;
	}

	/**
	 * The first argument is the URL and the second the already encoded form body.
	 */
	@Override
	protected String doInBackground(String... args) {
		String output = "";
		result = -1;
		try {
			URLConnection uc = new URL(args[0]).openConnection();
			uc.setDoOutput(true);
			uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = uc.getOutputStream();
			out.write(args[1].getBytes("UTF-8"));
			out.close();
			output = GetHTTP.read(uc.getInputStream());
			result = 0;
		} catch( Exception e ) {
			Log.d(logstring, "Got PostHTTP exception:" + e.getMessage() );
		}
		return output;
	}

	protected void onPostExecute( String output ) {
		if( listener != null )
			listener.onPostComplete( result, output );
	}

	public interface OnPostCompleteListener {
		public void onPostComplete( int result, String output );
	}

}
