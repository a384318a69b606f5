/*
 * Shows a fixed privacy page in a WebView, and its goback button closes the screen.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;

public class Ystk extends Activity
{
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ystk);
		BarTintManager.addbar(this);
		webView=(WebView)findViewById(R.id.webView);
		// The page loads over plain HTTP as soon as the screen is created.
		webView.loadUrl("http://app.example/home/privacy");
	}

	public void go(View view)
	{
		int id=view.getId();
		switch (id)
		{
			case R.id.goback:

				finish();

			default:break;
		}
	}
}
