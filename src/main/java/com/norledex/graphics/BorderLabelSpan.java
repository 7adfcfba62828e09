/*
 * A clickable text span that opens its stored URL through an ACTION_VIEW intent started from the
 * stored activity.
 */
package com.norledex.graphics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class BorderLabelSpan extends ClickableSpan {

	private Activity activity;

	private String url;

	BorderLabelSpan() {
	}

	BorderLabelSpan(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	BorderLabelSpan(Activity activity, String url, int flags) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View view) {
		Log.d("TaxHeros", "Clicked on span with url " + url);
		// The URL string is parsed as is; which app handles it is left to the system's intent
		// resolution.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	/**
	 * Not calling super leaves the paint as it is, so neither ClickableSpan's underline nor its
	 * link color appears.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		// Get rid of underline...
	}

}
