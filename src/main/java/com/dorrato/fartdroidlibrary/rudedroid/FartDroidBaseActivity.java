/*
 * Base activity the other screens extend for shared action bar setup, menu navigation, ads and a
 * tutorial overlay. onCreateOptionsMenu fills an overflow submenu and adds Share and Rate buttons;
 * onOptionsItemSelected then matches the tapped item's title text to start a screen, so the titles
 * in the two methods must stay identical. Ads are skipped whenever isFullVersion finds "full" in
 * the package name. Otherwise showAd and showFooterAd replace the contents of the mainLayout and
 * footerLayout containers with a fresh banner.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.constants.Constants;
import com.dorrato.fartdroidlibrary.data.ArrayBuilder;

import java.io.File;

public class FartDroidBaseActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {
	static final String TAG = FartDroidBaseActivity.class.getSimpleName();
	private ArrayAdapter<CharSequence> mList;
	private Boolean mInitialSelection = false;
	/**
	 * Holds the banner made by showAd; showFooterAd builds its own local AdView instead.
	 */
	AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().getThemedContext();
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// The volume keys adjust the music stream while this activity is in front, even when
		// nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().setWindowAnimations(0);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Adds a String overload beside Activity's setTitle, so a String argument sets the title on
	 * the Sherlock action bar.
	 */
	public void setTitle(String value){
		getSupportActionBar().setTitle(value);
	}
	
	public void showFart(){
		getSupportActionBar().setIcon(R.drawable.icon);
	}
	
	public void hideFart(){
		getSupportActionBar().setIcon(R.drawable.nofartdroid);
	}
	
	public String getFavoriteFilePath(){
		// Example: <external storage root>/Sample-Studio/<app_name>/favorites, where
		// RingtoneFragment saves them. Builds with
		// different app_name strings use different folders.
		String favoriteFilepath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator 
				+ Constants.DORRATO
				+ File.separator
				+ getString(R.string.app_name)
				+ File.separator 
				+ "favorites";

		return favoriteFilepath;
	}
	
	/**
	 * The menu is rebuilt on each creation, so Favorites appears only when generateFavoritesArray
	 * returns a non-empty array for the favorites path.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Empty title, so the overflow shows only its icon; the empty title also matches none of
		// the names checked in onOptionsItemSelected.
		SubMenu subMenu1 = menu.addSubMenu("");

		subMenu1.add("FartDroid");
		subMenu1.add("Fart Recorder");
		subMenu1.add("Countdown Timer");
		subMenu1.add("Motion Sensor");
		subMenu1.add("Sound Activated Farts");
		subMenu1.add("Farts of the Month");
		subMenu1.add("Vintage Farts of the Month");
		subMenu1.add("Achievements");
		if(ArrayBuilder.generateFavoritesArray(getApplicationContext(), getFavoriteFilePath()) != null
				&& ArrayBuilder.generateFavoritesArray(getApplicationContext(), getFavoriteFilePath()).length >0){
			subMenu1.add("Favorites");
		}
		// Rate and Share appear both in this submenu and as action buttons below, and either copy
		// reaches the same branch because only the title text is compared.
		subMenu1.add("Rate");

		subMenu1.add("Share");

		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add("Share")
		.setIcon(android.R.drawable.ic_menu_share)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Rate")
		.setIcon(android.R.drawable.star_big_off)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	/**
	 * Each title gets its own if with no else, but the titles are distinct, so at most one branch
	 * runs. An unmatched title does nothing, and the method still returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items

		String itemTitle = item.getTitle().toString();


		if(itemTitle.equals("Achievements")){
			//create intent

			Intent i = new Intent(this,AchievementActivity.class);
			startActivity(i);
		}
		if(itemTitle.equals("Share")){
			share();
		}

		if(itemTitle.equals("Rate")){
			Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse(getAppURL()));
			startActivity(i);
		}

		if(itemTitle.equals("Farts of the Month")){

			Intent i = new Intent(this, FartOfTheMonthActivity.class);
			startActivity(i);
		}

		if(itemTitle.equals("Vintage Farts of the Month")){

			Intent i = new Intent(this, VintageFartOfTheMonthActivity.class);
			startActivity(i);
		}

		if(itemTitle.equals("FartDroid")){

			Intent i = new Intent(this,MainActivity.class);
			startActivity(i);
		}

		if(itemTitle.equals("Fart Recorder")){

			Intent i = new Intent(this,FartRecorder.class);
			startActivity(i);
		}

		if(itemTitle.equals("Countdown Timer")){

			Intent i = new Intent(this,countdownTimer.class);
			startActivity(i);
		}

		if(itemTitle.equals("Motion Sensor")){
			Intent i = new Intent(this,MotionSensor.class);
			startActivity(i);
		}

		if(itemTitle.equals("Sound Activated Farts")){
			Intent i = new Intent(this,fartDetectorActivity.class);
			startActivity(i);
		}
		
		if(itemTitle.equals("Favorites")){

			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("mode", "Favorites");
			startActivity(i);
		}


		return true;
	}
 
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Any exception while choosing or starting the screen is caught and printed, and the method
	 * returns true either way.
	 */
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		try {
			// The first call comes from the initial selection and is ignored
			if (!mInitialSelection) {
				mInitialSelection = true;
			} else {
				Intent intent = null;

				String item = mList.getItem(itemPosition).toString();

				if(item.equals(getString(R.string.mode_fart_droid))){
					intent = new Intent(this,MainActivity.class);
					intent.putExtra("mode",mList.getItem(itemPosition));
				}else if(item.equals(getString(R.string.mode_farts_of_the_month))){
					intent = new Intent(this,FartOfTheMonthActivity.class);
				}
				
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	public void share() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message) + getAppURL());
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_subject));
		startActivity(Intent.createChooser(sendIntent, "Share"));
	}
	
	public String getAppURL(){
		return "https://play.google.com/store/apps/details?id=com.example.rudedroid";
	}

	/**
	 * removeAllViews discards whatever mainLayout held before the banner is added, and the footer
	 * banner follows. The current layout must contain mainLayout and footerLayout, or findViewById
	 * returns null.
	 */
	public void showAd(){

		if(isFullVersion()){
			return;
		}
		// Create the adView
		 adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .build();
		
		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
		layout.removeAllViews();
		layout.addView(adView);
		
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		
		showFooterAd();
	}

	/**
	 * Also called directly, for example by AchievementActivity in onStart. Each call builds a new
	 * AdView, and removeAllViews drops the previous one, so the footer holds a single banner.
	 */
	public void showFooterAd(){

		if(isFullVersion()){
			return;
		}

		Log.d(TAG, "showFooterAd");
		// Create the adView
		AdView adView = new AdView(this);
		adView.setAdUnitId("YOUR_FOOTER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .build();

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.

		LinearLayout layout = (LinearLayout) findViewById(R.id.footerLayout);
		layout.removeAllViews();
		layout.addView(adView);

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}
	
	@Override
	  protected void onDestroy() {
	    super.onDestroy();
	  }
	
	/**
	 * The package name is lowercased first, so "Full" or "FULL" also counts; for example,
	 * com.example.appfull is treated as the full version.
	 */
	public Boolean isFullVersion(){
		 // package names containing "full" are the paid version without ads
		 return getApplication().getPackageName().toLowerCase().contains("full") ? true : false;
	 }
	
	/**
	 * Places the toast at the top center, 100 pixels down from the top edge.
	 */
	public void displayToastMessage(String value){
		Toast toast = Toast.makeText(this, value, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();
	}
	
	/**
	 * Needs a layout with tutorialLayout, hand and menuHand. It shows the overlay and starts both
	 * animations at once.
	 */
	public void showTutorial(){
		
		((RelativeLayout) findViewById(R.id.tutorialLayout)).setVisibility(View.VISIBLE);
		
		ImageView hand = (ImageView) findViewById(R.id.hand);
		ImageView menuhand = (ImageView) findViewById(R.id.menuHand);
		
		translateRight(this, hand);
		
		translateUp(this, menuhand);
		
	}
	
	/**
	 * Starts the animation on target and returns the same Animation, which a caller may use to
	 * attach a listener or cancel it.
	 */
	public static Animation translateRight(Activity ctx, View target) {
		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_te_left);
		target.startAnimation(animation);
		return animation;
	}


	public static Animation translateUp(Activity ctx, View target) {
		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);

		target.startAnimation(animation);
		return animation;
	}
	public void pointToMenu(){
		
	}
	
	/**
	 * Hides the view it receives, using GONE so that the view also gives up its layout space.
	 */
	public void dismissTutorial(View view){
		view.setVisibility(View.GONE);
	}

}
