/*
 * Downloads an image in the background with Android's AsyncTask: doInBackground decodes each URL's
 * stream with BitmapFactory, and onPostExecute hands the bitmap to the listener with tag 0.
 */
package com.norledex.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GetHTTPImage extends AsyncTask<String, Void, Bitmap> {
	private OnLoadedImageListener listener;
	public String logstring = "";

	public GetHTTPImage( OnLoadedImageListener l ) {
		listener = l;		
	}	

	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap result;
		result = null;
		// Each URL overwrites result, so only the last URL that did not throw is delivered; a
		// failing one is logged under logstring and skipped.
		for( String urlstring: urls ) {
			try {
				URL url = new URL(urlstring);
				URLConnection uc = url.openConnection();
				InputStream in = uc.getInputStream();
				result = BitmapFactory.decodeStream( in );
				in.close();
			} catch( Exception e ) {
				Log.d(logstring, "Got GetHTTPImage exception:" + e.getMessage() );
			}			
		}
		return result;
	}

	protected void onPostExecute( Bitmap result ) {
		if( listener != null )
			listener.onLoadedImage( 0, result );
	}

	public interface OnLoadedImageListener {
		public void onLoadedImage( int tag, Bitmap image );			
	}

}
