/*
 * Offers the full version. onBuyNowClicked builds a market link through AMMLinks from the
 * developer id and the app name, opens it and closes this screen. onNoThanksClicked only closes
 * the screen.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.constants.Constants;
import com.cyrebex.androidmarketmanager.AMMLinks;

public class BuyFullVersionActivity extends FartDroidBaseActivity {

	private String mMarketID = Constants.GOOGLE_DEVELOPER_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_full_version);
	}
	
	public void onNoThanksClicked(View view){
		finish();
	}
	
	public void onBuyNowClicked(View view){
		Intent i = new Intent(Intent.ACTION_VIEW,
		            Uri.parse(AMMLinks.getFullVersionMarketUrl(getApplicationContext(), mMarketID, "", "", "", "examplestudio", getString(R.string.app_name))));
		    startActivity(i);
		// finish runs after startActivity, so pressing back from the store skips this screen.
		finish();
	}
}
