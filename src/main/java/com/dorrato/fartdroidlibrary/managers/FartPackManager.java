/*
 * Holds the fart pack list in one shared instance. The first getInstance call reads the last saved
 * list from a serialized cache file and then starts a download of the server list. A parsed reply
 * containing a list replaces the in-memory list outright and is written back to the cache. Unlike
 * the achievement list, there is no version check, date check or merging.
 */
package com.dorrato.fartdroidlibrary.managers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.norberio.common.http.HttpJsonGetTask;
import com.norberio.common.http.HttpJsonTask;
import com.dorrato.fartdroidlibrary.model.FartPackListResponse;
import com.dorrato.fartdroidlibrary.model.FartPackModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class FartPackManager {

	/**
	 * JSON list fetched on each first getInstance call and parsed into FartPackListResponse.
	 */
	static final String FART_LIST_URL = "http://soundboard.example/fartofthemonth/apis/fartpacklist.json";
	private static FartPackManager instance;
	protected static final String TAG = FartPackManager.class.getSimpleName();

	HttpJsonTask.HttpJsonTaskHandler fartListTaskHandler;

	/**
	 * Starts empty and stays empty if no cache can be read and no download succeeds. It is
	 * replaced wholesale by both loading and downloading, so a reference taken earlier from
	 * getFartPackList does not see later lists.
	 */
	private ArrayList<FartPackModel> fartPackList = new ArrayList<FartPackModel>();

	Context _context;

	private FartPackManager(Context context) {
		_context = context;

	}

	/**
	 * The application context of the first caller is kept for the life of the process, so no
	 * activity is held. The cached list is read at once, and the download then runs on every
	 * first call.
	 */
	public static synchronized FartPackManager getInstance(Context context) {
		if (instance == null) {
			instance = new FartPackManager(context.getApplicationContext());
			instance.loadCachedFartPackList();
			instance.downloadFartPackList();
		}
		return instance;
	}

	public ArrayList<FartPackModel> getFartPackList() {
		return fartPackList;
	}

	/**
	 * Starts an asynchronous GET. The reply handler below replaces the list and rewrites the
	 * cache, while failures are only logged.
	 */
	public void downloadFartPackList() {

		fartListTaskHandler = new HttpJsonTask.HttpJsonTaskHandler() {

			@Override
			public void httpTaskFailure(String url, String result, int status, Object tag,
					Object context, Object task) {
				Log.d(TAG, "downloading fart pack list failed");
			}

			@Override
			public void httpTaskComplete(String url, String result, int status, Object tag,
					Object context, Object task) {

				Log.d(TAG, "done downloading fart pack list");
				Gson gson = new Gson();
				FartPackListResponse response = gson.fromJson(result,
						FartPackListResponse.class);
				// An empty reply or one without the list keeps the list and the cache as they are.
				if (response == null || response.getFartPacks() == null) {
					Log.d(TAG, "no fart pack list in the reply");
					return;
				}

				// The whole list is swapped for the server's, so packs absent from the reply
				// disappear locally.
				fartPackList = (ArrayList<FartPackModel>) response.getFartPacks();
				for (FartPackModel fartPack : fartPackList) {
					Log.d(TAG, fartPack.name);
				}

				cacheFartPackList();
			}
		};

		new HttpJsonGetTask(
				fartListTaskHandler).execute(FART_LIST_URL, null, this,
				null, null);
	}

	/**
	 * Uses the external storage root when it is mounted, otherwise the app's private files
	 * directory.
	 */
	private String getCachedFartPath() {

		String destFile = "cached_fart_pack_list.json";
		String mPath;

		Log.d(TAG, "getCachedFartPath");

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			mPath = Environment.getExternalStorageDirectory().toString() + "/"
					+ destFile;
		} else {
			mPath = new File(_context.getFilesDir(), destFile)
					.getAbsolutePath();
		}
		Log.d(TAG, "cached fart cpack -->  " + mPath);
		return mPath;
	}

	/**
	 * Writes only the list object, with no version, matching loadCachedFartPackList's single
	 * readObject.
	 */
	private void cacheFartPackList() {

		String fileName = getCachedFartPath();
		FileOutputStream fout = null;
		ObjectOutputStream out = null;
		try {
			fout = new FileOutputStream(fileName);
			out = new ObjectOutputStream(fout);
			out.writeObject(fartPackList);

			out.flush();
			out.close();

		} catch (IOException i) {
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
	 * Returns the text before the last dot of the class name, or "" if there is none.
	 */
	private static String packageOf(Class<?> cls) {
		String name = cls.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(0, dot);
	}

	/**
	 * Opens the cache file, accepting only the collection, language and
	 * model classes that make up the cached fart pack list.
	 */
	private static ObjectInputStream openCacheStream(FileInputStream fis)
			throws IOException {
		// Resolves each class, strips array dimensions and lets primitives through. Any other
		// class outside java.lang, java.util or the FartPackModel package stops the read with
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
							&& !pkg.equals(packageOf(FartPackModel.class))) {
						throw new InvalidClassException(desc.getName(),
								"unexpected class in fart pack cache");
					}
				}
				return cls;
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				throw new InvalidClassException("unexpected proxy class in fart pack cache");
			}
		};
	}

	/**
	 * Any failure, including a missing file or a rejected class, is printed and leaves the list
	 * unchanged.
	 */
	private void loadCachedFartPackList() {
		String fileName = getCachedFartPath();
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {

			fis = new FileInputStream(fileName);
			in = openCacheStream(fis);

			fartPackList = (ArrayList<FartPackModel>) in.readObject();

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

}
