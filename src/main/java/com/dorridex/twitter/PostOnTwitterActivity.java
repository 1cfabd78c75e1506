package com.dorridex.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shares a video on Twitter. Posting needs Twitter's sign-in, so the tweet ("msg", with the
 * picture's url "path") is handed to Twitter's own compose page.
 */
public class PostOnTwitterActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uri.Builder percent-encodes both query values.
		Uri tweet = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
				.appendQueryParameter("text", getIntent().getStringExtra("msg"))
				.appendQueryParameter("url", getIntent().getStringExtra("path")).build();
		startActivity(new Intent(Intent.ACTION_VIEW, tweet));
		// Finishes at once, so Back skips this screen.
		finish();
	}
}
