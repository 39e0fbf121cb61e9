/*
 * Shows the announcement screen with two click handlers: onNoThanksClicked closes it, and
 * onDonateClicked opens the donation page in an app that handles web links while leaving this
 * screen open.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dorrato.fartdroidlibrary.R;

public class AnnouncementActivity extends FartDroidBaseActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_layout);
	}

	public void onNoThanksClicked(View view){
		finish();
	}
	
	public void onDonateClicked(View view){
		String url = "http://www.donate.example/campaign";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
}
