package com.norledex.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a page off the UI thread, then hands its text to the listener on the UI thread. The
 * result is 0 on success and -1 on failure, when the text is empty rather than null.
 */
public class GetHTTP extends AsyncTask<String, Void, String> {
	private OnLoadedPageListener listener;
	public String logstring = "";
	private int result;

	public GetHTTP( OnLoadedPageListener l ) {
		listener = l;
	}

	@Override
	protected String doInBackground(String... urls) {
		String output = "";
		result = -1;
		try {
			URLConnection uc = new URL(urls[0]).openConnection();
			output = read(uc.getInputStream());
			result = 0;
		} catch( Exception e ) {
			Log.d(logstring, "Got GetHTTP exception:" + e.getMessage() );
		}
		return output;
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	static String read( InputStream in ) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while( (count = in.read(buffer)) > 0 )
			bytes.write(buffer, 0, count);
		in.close();
		return bytes.toString("UTF-8");
	}

	protected void onPostExecute( String output ) {
		if( listener != null )
			listener.onLoadedPage( result, output );
	}

	public interface OnLoadedPageListener {
		public void onLoadedPage( int result, String output );
	}

}
