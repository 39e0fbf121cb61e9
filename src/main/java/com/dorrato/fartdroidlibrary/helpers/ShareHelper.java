/*
 * Keeps one shared instance that checks whether each of three apps is installed. For a chosen app,
 * it sends an ACTION_SEND intent aimed only at that package, carrying an achievement's message and
 * a PNG screenshot file. share does no check of its own: an activity start for a package that is
 * not installed fails with ActivityNotFoundException. Callers pair each has… check with the
 * matching share… call.
 */
package com.dorrato.fartdroidlibrary.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dorrato.fartdroidlibrary.model.Achievement;

import java.io.File;

/**
 * Shares an achievement's text and screenshot with one app, when that app is installed.
 */
public class ShareHelper {

	private static final String TWITTER = "com.twitter.android";
	private static final String FACEBOOK = "com.facebook.katana";
	private static final String GOOGLE_PLUS = "com.google.android.apps.plus";

	private static ShareHelper instance;
	private Context mContext;

	private ShareHelper(Context context) {
		// Holds the application context, so the singleton keeps no activity alive; later
		// getInstance calls ignore the context they pass.
		mContext = context.getApplicationContext();
	}

	public static synchronized ShareHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ShareHelper(context);
		}
		return instance;
	}

	public boolean hasTwitter() {
		return isInstalled(TWITTER);
	}

	public boolean hasFaceBook() {
		return isInstalled(FACEBOOK);
	}

	public boolean hasGooglePlus() {
		return isInstalled(GOOGLE_PLUS);
	}

	public void shareWithTwitter(Achievement achievement, String screenshotPath) {
		share(TWITTER, achievement, screenshotPath);
	}

	public void shareWithFacebook(Achievement achievement, String screenshotPath) {
		share(FACEBOOK, achievement, screenshotPath);
	}

	public void shareWithGooglePlus(Achievement achievement, String screenshotPath) {
		share(GOOGLE_PLUS, achievement, screenshotPath);
	}

	private boolean isInstalled(String packageName) {
		try {
			// Flags 0 asks for no extra details; only whether the lookup throws matters.
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void share(String packageName, Achievement achievement, String screenshotPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Limits the send to that one app instead of offering a chooser.
		intent.setPackage(packageName);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_TEXT, "I just unlocked the " + achievement.name + " "
				+ achievement.type + " Achievement on FartDroid!");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(screenshotPath)));
		// Needed because startActivity is called on the application context, which has no task of
		// its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
