/*
 * Keeps the app's achievement list in one shared instance. The first getInstance call reads a
 * version number and the list from a serialized cache file. It then fetches the server list and,
 * when the server version is higher, appends the entries that lie past the end of the cached list
 * and writes the result back. Game code reports progress through addPoints, which runs on the
 * handler's thread, adds points to matching unearned achievements and, on an unlock, shows a toast
 * and the achievement dialog. The cache holds an int version followed by the list, and loading
 * reads them in that same order, so the save and load methods must change together.
 */
package com.dorrato.fartdroidlibrary.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norberio.common.helpers.ScreenshotHelper;
import com.norberio.common.http.HttpJsonGetTask;
import com.norberio.common.http.HttpJsonTask;
import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.helpers.ShareHelper;
import com.dorrato.fartdroidlibrary.model.Achievement;
import com.dorrato.fartdroidlibrary.model.AchievementListResponse;
import com.dorrato.fartdroidlibrary.utility.SettingsHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Date;

/**
 * Overall achievement manager.
 */
public class AchievementManager {
	
	/**
	 * JSON list fetched by downloadAcheivementList and parsed into AchievementListResponse.
	 */
	static final String FART_LIST_URL = "http://soundboard.example/fartofthemonth/apis/achievements.json";
	
	private static AchievementManager instance;
	protected static final String TAG = AchievementManager.class
			.getSimpleName();

	/**
	 * These strings are matched with equals against Achievement.type, so they must equal the
	 * server's type text exactly.
	 */
	public static final String TYPE_OCD = "Fart Marathon";
	public static final String TYPE_RECORDING_STAR = "Recording Star";
	public static final String TYPE_SAFE_CRACKER = "Safe Cracker";
	public static final String TYPE_GAS_BLASTER = "Gas Blaster";

	HttpJsonTask.HttpJsonTaskHandler achievementListTaskHandler;

	/**
	 * Version of the list last read from the cache or merged from the server. It stays 0 when no
	 * cache was read, so any server version above 0 then merges.
	 */
	int version;
	private ArrayList<Achievement> achievementList = new ArrayList<Achievement>();

	Context _context;

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the manager.
	 * addPoints posts its work here, so list changes, toasts and dialogs all run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * Preferences key holding the time in milliseconds of the last parsed download reply.
	 */
	private static final String PREF_ACHIEVEMENT_DOWNLOAD_DATE = "achievementdownloaddate";

	public AchievementManager(Context context) {
		_context = context;
	}

	/**
	 * Only the first call builds the manager, loads the cache and starts the download. Later calls
	 * return the same instance and ignore their context, so the first context given is the one
	 * used for toasts, dialogs and file paths.
	 */
	public static synchronized AchievementManager getInstance(Context context) {
		if (instance == null) {
			instance = new AchievementManager(context);
			instance.loadCachedAcheivementList();
			instance.downloadAcheivementList();
		}
		return instance;
	}

	public ArrayList<Achievement> getAchievementList() {
		return achievementList;
	}

	/**
	 * Points go to each unearned achievement of the given type in list order until one unlocks.
	 * For example, with two Gas Blaster entries needing 10 and 50, each at 8, adding 5 makes the
	 * first 13, unlocks it and stops, so the second stays at 8. The in-memory counts are not
	 * written to the cache here.
	 */
	public void addPoints(final String type, final int points) {

		Runnable runner = new Runnable() {
			@Override
			public void run() {
				for (Achievement achievement : achievementList) {
					if (achievement.isEarned) {
						continue;
					}

					if (achievement.type.equals(type)) {
						achievement.userPoints = achievement.userPoints + points;

						if (achievement.userPoints >= achievement.pointsToUnlock) {
							achievement.isEarned = true;
							
							Toast.makeText(
									_context,
									"You just unlocked the " + achievement.name
											+ " " + achievement.type
											+ " Achievement!", Toast.LENGTH_SHORT)
									.show();

							// show the achievement
							showAchievement(achievement);
							
							// Stops after the first unlock, so later achievements of the same type
							// get no points from this call.
							break;
						}
					}
				}
			}
		};

		handler.post(runner);
	}
	
	/**
	 * Checks to see if it is time to download achievements again
	 */
	private boolean isTimeToDownloadAchievements(long oldDate) {
		Date lastDate = new Date(oldDate);
		Date todaysDate = new Date();
		long seconds = (todaysDate.getTime() - lastDate.getTime())/1000;
		long minutes = seconds/60;
		long hours = minutes/60;
		Log.d(TAG, "Seconds " + seconds);
		Log.d(TAG, "minutes " + minutes);
		Log.d(TAG, "hours " + hours);
		return true;
	}
	
	/**
	 * Downloads the achievement list and adds any new achievements to the cached list
	 */
	public void downloadAcheivementList() {
		// 0 is the default when no download reply has ever been stored.
		Long oldDate = SettingsHelper.getLong(_context, PREF_ACHIEVEMENT_DOWNLOAD_DATE, 0L);
		if((oldDate == 0) || (isTimeToDownloadAchievements(oldDate))) {
			// Runs when the GET task finishes and merges the reply into achievementList.
			achievementListTaskHandler = new HttpJsonTask.HttpJsonTaskHandler() {
	
				@Override
				public void httpTaskFailure(String url, String result, int status, Object tag,
						Object context, Object task) {
					Log.d(TAG, "downloading acheivement list failed");
				}
	
				@Override
				public void httpTaskComplete(String url, String result, int status, Object tag,
						Object context, Object task) {
	
					Log.d(TAG, "done downloading acheivement list");
					Gson gson = new Gson();
					AchievementListResponse response = gson.fromJson(result,
							AchievementListResponse.class);
					// An empty reply or one without the list changes nothing.
					if (response == null || response.getAchievements() == null) {
						Log.d(TAG, "no acheivement list in the reply");
						return;
					}
					Log.d(TAG, "Response.getVersion is " + response.getVersion()
							+ " Cached version is " + version);
	
					// Only a higher version merges. Equal or lower versions leave the list and the
					// cache as they are.
					if (response.getVersion() > AchievementManager.this.version) {
						Log.d(TAG, "got new achievements");
						ArrayList<Achievement> newAchievements = (ArrayList<Achievement>) response
								.getAchievements();
	
						for (int i = 0; i < newAchievements.size(); i++) {
	
							// Entries are matched by position. With 3 cached and 5 downloaded,
							// only entries 3 and 4 are appended, so entries already held keep
							// their local points and earned flags.
							if (i >= achievementList.size()) {
								Log.d(TAG,
										"adding new achievement" + i
												+ newAchievements.get(i).description);
								achievementList.add(newAchievements.get(i));
							}
						}
	
						// The version is updated before caching, so the new number is written with
						// the merged list.
						AchievementManager.this.version = response.getVersion();
						AchievementManager.this.cacheAcheivementList();
					} else {
						Log.d(TAG, "no new achievements");
					}
					// The date is stored for every reply that held a list, even when no new
					// version arrived.
					Date curDate = new Date();
					long curMillis = curDate.getTime();
					SettingsHelper.setLong(_context, PREF_ACHIEVEMENT_DOWNLOAD_DATE, curMillis);
				}
			};
			
			// The GET runs asynchronously, passing this manager as the context argument, so the
			// merge happens later than getInstance's return.
			new HttpJsonGetTask(achievementListTaskHandler)
			.execute(FART_LIST_URL, null, this, null, null);
		}
	}

	/**
	 * Uses the external storage root when it is mounted, otherwise the app's private files
	 * directory. The choice is made on each call, so save and load can use different files if the
	 * storage state changes in between.
	 */
	private String getAchievementPath() {

		String destFile = "cached_achievement_list.json";
		String mPath;
		Log.d(TAG, "getCachedAchievementPath");

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			mPath = Environment.getExternalStorageDirectory().toString() + "/"
					+ destFile;
		} else {
			mPath = new File(_context.getFilesDir(), destFile)
					.getAbsolutePath();
		}
		Log.d(TAG, "cached achievement list -->  " + mPath);
		return mPath;
	}

	/*
	 * Writes the version and achievement list to the cache file. After the
	 * list is written, unfinished Fart Marathon achievements have their earned
	 * points reset to zero.
	 */
	public void cacheAcheivementList() {

		Log.d(TAG, "cacheing achievement list");
		String fileName = getAchievementPath();
		FileOutputStream fout = null;
		ObjectOutputStream out = null;
		try {
			fout = new FileOutputStream(fileName);
			out = new ObjectOutputStream(fout);
			// The version is written before the list because loadCachedAcheivementList reads the
			// int first.
			out.writeInt(version);
			out.writeObject(achievementList);
			out.flush();
			out.close();

			// The reset runs after the file is written, so the file keeps the pre-reset count
			// while memory drops to zero. A later load brings back the saved count.
			for (Achievement achievement : achievementList) {
				Log.d(TAG, "points needed :" + achievement.pointsToUnlock
						+ "  points Earned:" + achievement.userPoints
						+ " description " + achievement.name + " "
						+ achievement.type);

				// reset the achievement to be zero.
				if (achievement.type.equals(TYPE_OCD)) {
					if (achievement.userPoints < achievement.pointsToUnlock) {
						achievement.userPoints = 0;
					}
					Log.d(TAG, "points needed :" + achievement.pointsToUnlock
							+ "  points Earned:" + achievement.userPoints
							+ " description " + achievement.name + " "
							+ achievement.type);
				}
			}
		} catch (IOException i) {
			// An IOException also skips the Fart Marathon reset, because that loop only runs after
			// a successful write.
			System.out.println("Error in save method");
			// the file doesn't exist or no file saved
		} finally {
			try {
				if (out != null)
					out.close();
				if (fout != null)
					fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing file, a read failure or a rejected class ends in the catch, leaving the empty
	 * starting list and version 0.
	 */
	private void loadCachedAcheivementList() {
		Log.d(TAG, "load cached achievemnt list");
		String fileName = getAchievementPath();
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {
			fis = new FileInputStream(fileName);
			in = openCacheStream(fis);
			int cachedVersion = in.readInt();
			achievementList = (ArrayList<Achievement>) in.readObject();
			// The version is taken only with its list, so a cache whose list cannot be read lets
			// the download merge again.
			version = cachedVersion;

			for (Achievement achievement : achievementList) {
				Log.d(TAG, "points needed :" + achievement.pointsToUnlock
						+ "  points Earned:" + achievement.userPoints
						+ " description " + achievement.name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error in get method");
		} finally {
			try {
				if (in != null)
					in.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the text before the last dot of the class name, for example "com.a.B" gives "com.a".
	 * A name with no dot gives "".
	 */
	private static String packageOf(Class<?> cls) {
		String name = cls.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(0, dot);
	}

	/**
	 * Opens the cache file, accepting only the collection, language and
	 * model classes that make up the cached achievement list.
	 */
	private static ObjectInputStream openCacheStream(FileInputStream fis)
			throws IOException {
		// The class is resolved first and then checked. Array types are stripped down to their
		// element type, so Achievement[] is checked as Achievement. Primitives pass, and any other
		// class outside java.lang, java.util or the Achievement package aborts the read with
		// InvalidClassException.
		return new ObjectInputStream(fis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				Class<?> cls = super.resolveClass(desc);
				Class<?> base = cls;
				while (base.isArray()) {
					base = base.getComponentType();
				}
				if (!base.isPrimitive()) {
					String pkg = packageOf(base);
					if (!pkg.equals("java.lang") && !pkg.equals("java.util")
							&& !pkg.equals(packageOf(Achievement.class))) {
						throw new InvalidClassException(desc.getName(),
								"unexpected class in achievement cache");
					}
				}
				return cls;
			}

			// Proxy classes are never accepted in the cache.
			@Override
			protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				throw new InvalidClassException("unexpected proxy class in achievement cache");
			}
		};
	}

	/**
	 * Builds the image URL by appending the achievement's image name to a fixed server path.
	 * Picasso shows R.drawable.error if the load fails.
	 */
	public void displayImage(Achievement obj, ImageView image) {
		Picasso.with(_context).load("http://soundboard.example/fartdroid/achievements/images-sm/"+obj.image)
				.error(R.drawable.error).into(image);
	}

	/**
	 * Saves the bitmap to the MediaStore with the title "Title" and parses the returned path
	 * string into a Uri.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Builds and shows a dialog for one achievement. Earned ones get their server image, a
	 * capitalized title and share buttons. Locked ones get the locked image, the title "Locked"
	 * and no share buttons.
	 */
	public void showAchievement(final Achievement obj) {

		AlertDialog.Builder mBuider = new AlertDialog.Builder(_context);
		Context context = _context.getApplicationContext();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View alertView = inflater.inflate(
				R.layout.achievement_dialog_layout, null);

		ImageView image = (ImageView) alertView.findViewById(R.id.imageView);
		TextView description = (TextView) alertView
				.findViewById(R.id.description);

		final ImageView twitterButton = (ImageView) alertView
				.findViewById(R.id.twitterButton);
		ImageView facebookButton = (ImageView) alertView
				.findViewById(R.id.facebookButton);
		ImageView googlePlusButton = (ImageView) alertView
				.findViewById(R.id.googlePlusButton);

		final LinearLayout achievementLayout = (LinearLayout) alertView
				.findViewById(R.id.achievementLayout);

		String title = "Locked";
		if (obj.isEarned) {
			displayImage(obj, image);
			// Only the first letter of the name is uppercased, so "gold" with type "Gas Blaster"
			// gives "Gold Gas Blaster".
			String output = obj.name.substring(0, 1).toUpperCase()
					+ obj.name.substring(1);
			title = output + " " + obj.type;
		} else {
			image.setImageResource(R.drawable.locked);
			twitterButton.setVisibility(View.GONE);
			facebookButton.setVisibility(View.GONE);
			googlePlusButton.setVisibility(View.GONE);
		}
		mBuider.setTitle(title);
		mBuider.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		description.setText(obj.getDescription());

		// INVISIBLE keeps each button's space in the layout, unlike the GONE used for locked
		// achievements.
		if (!ShareHelper.getInstance(_context).hasTwitter()) {
			twitterButton.setVisibility(View.INVISIBLE);
		}
		if (!ShareHelper.getInstance(_context).hasFaceBook()) {
			facebookButton.setVisibility(View.INVISIBLE);
		}
		if (!ShareHelper.getInstance(_context).hasGooglePlus()) {
			googlePlusButton.setVisibility(View.INVISIBLE);
		}
		
		// Each share button screenshots achievementLayout over R.drawable.background to a file
		// named name + type + ".png" and passes that file's path to the matching ShareHelper
		// method.
		twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri screenShotUri = ScreenshotHelper.saveScreenshot(_context, achievementLayout,
						R.drawable.background, Bitmap.CompressFormat.PNG, obj.name+obj.type+".png");
				ShareHelper.getInstance(_context).shareWithTwitter(obj,screenShotUri.getPath());
			}
			
		});
		
		googlePlusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri screenShotUri = ScreenshotHelper.saveScreenshot(_context, achievementLayout,
						R.drawable.background, Bitmap.CompressFormat.PNG, obj.name+obj.type+".png");
				ShareHelper.getInstance(_context).shareWithGooglePlus(obj,screenShotUri.getPath());
			}
			
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri screenShotUri = ScreenshotHelper.saveScreenshot(_context, achievementLayout,
						R.drawable.background, Bitmap.CompressFormat.PNG, obj.name+obj.type+".png");
				
				ShareHelper.getInstance(_context).shareWithFacebook(obj,screenShotUri.getPath());
				
			}
			
		});

		mBuider.setView(alertView);
		// Any exception from showing the dialog is printed and swallowed, so the caller carries
		// on.
		try {
			mBuider.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
