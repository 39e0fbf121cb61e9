/*
 * Lists fart packs, downloads a chosen pack's zip through the system DownloadManager, and unpacks
 * it into a folder for that pack on external storage. A download click enqueues the pack's URL and
 * stores the pack in the downloads map under the returned id. The receiver registered in onStart
 * waits for completion, finds the pack by that id, checks the status and hands the local file to a
 * background thread. That thread extracts each entry under the pack's folder, deletes the zip,
 * refreshes the list on the UI thread and sends an app broadcast. The receiver uses dm, which
 * onDownloadClicked sets before any download is tracked.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.adapters.FartOfTheMonthListAdapter;
import com.dorrato.fartdroidlibrary.managers.FartPackManager;
import com.dorrato.fartdroidlibrary.model.FartPackModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FartOfTheMonthActivity extends FartDroidBaseActivity {

    FartOfTheMonthListAdapter adapter;
    ListView fartpackListView;
    private DownloadManager dm;
    /**
     * Id returned by the latest enqueue; each such id is also a key in downloads.
     */
    private long enqueue;
    /**
     * Pack of the most recent download click.
     */
    private FartPackModel fartPack;
    /** The pack of each download started here, by download id, until it completes. */
    private final HashMap<Long, FartPackModel> downloads = new HashMap<Long, FartPackModel>();
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fart_of_the_month_activity);
    }

    /**
     * Builds a new adapter from the manager's current pack list on each call. With no packs it
     * hides the list and shows the empty text and the record button; otherwise it shows the list.
     */
    private void getData() {
        adapter = new FartOfTheMonthListAdapter(this, FartPackManager.getInstance(this).getFartPackList());
        if(adapter.getCount() < 1) {
            fartpackListView.setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.noFarts);
            tv.setVisibility(View.VISIBLE);
            Button recordFart = (Button) findViewById(R.id.recordFart);
            recordFart.setVisibility(View.VISIBLE);
        }
        fartpackListView.setAdapter(adapter);
        if(adapter.getCount() > 0)
            fartpackListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up before getData, which reads this field.
        fartpackListView = (ListView)findViewById(R.id.listView);
        getData();
        showAd();


        // Registered on the first start only, and unregistered in onDestroy.
        if (receiver != null) {
            return;
        }

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Only downloads started by onDownloadClicked on this screen are looked up,
                    // each by its own id.
                    FartPackModel pack = downloads.remove(downloadId);
                    if (pack == null) {
                        return;
                    }
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = dm.query(query);
                    // The query filters on a single id, so only the first row matters. If the
                    // download did not succeed, the zip is not processed, and its pack has already
                    // been removed from the map.
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c
                                .getInt(columnIndex)) {
                            String uriString = c
                                    .getString(c
                                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // moveFile opens this filesystem path with FileInputStream; the URI is
                            // only logged.
                            String filenameString = c
                                    .getString(c
                                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            Log.d(TAG, "uriString " + uriString);
                            // Extraction runs on its own thread so the receiver can return at
                            // once.
                            startUnzippingRunnable(filenameString, pack);
                        }
                    }
                    c.close();
                }
            }
        };

        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Joins external storage, a fixed folder, the app name and the given name, ending with a
     * separator so entry names can be appended directly. For pack id 7 the path ends in .../<app
     * name>/7/.
     */
    public String getFartPackFilePath(String filename) {
        String saveLocation = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Neat-O-Fun"
                + File.separator + getString(R.string.app_name)
                + File.separator + filename
                + File.separator;
        return saveLocation;
    }

    /**
     * Starts a new thread for each completed download; nothing joins or cancels it.
     */
    public void startUnzippingRunnable(final String inputUriPath, final FartPackModel pack) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                moveFile(inputUriPath, pack);
            }
        };
        new Thread(runnable).start();
    }

    private void moveFile(String inputUriPath, FartPackModel pack) {

        // The target folder is the one of the pack that this download was started for.
        String saveLocation = getFartPackFilePath(String.valueOf(pack.id));

        try {


            File fart_dir = new File(saveLocation);
            if (!fart_dir.exists()) {
                fart_dir.mkdirs();
            }


            InputStream in = new FileInputStream(inputUriPath);
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry ze = null;
            // Each getNextEntry call positions zin at the start of that entry's data.
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                // skip entries whose names would resolve outside the save location
                File target = new File(saveLocation, ze.getName());
                // The trailing separator in the comparison stops a sibling folder whose name only
                // begins with the same text from passing.
                if (!target.getCanonicalPath().startsWith(fart_dir.getCanonicalPath() + File.separator)) {
                    continue;
                }

                if(ze.isDirectory()) {
                    _dirChecker(ze.getName(), saveLocation);
                } else {
                    // A zip may list files in subfolders without listing the folders themselves.
                    target.getParentFile().mkdirs();
                    // saveLocation already ends with a separator, so this is the same path as
                    // target.
                    FileOutputStream fout = new FileOutputStream(saveLocation + (ze.getName()));
                    Log.d(TAG, "SAVING " + saveLocation + (ze.getName()));
                    // Copies one byte at a time until read returns -1, which marks the end of the
                    // current entry, not of the whole zip.
                    for (int c = zin.read(); c != -1; c = zin.read()) {
                        fout.write(c);
                    }
                    fout.close();
                }
            }
            zin.close();
            in.close();

            // Runs only after every entry has been written. Any exception before this point leaves
            // the zip in place and is only logged.
            new File(inputUriPath).delete();

            // The list's views belong to the UI thread, so the refresh runs there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

            // Tells other receivers in the app that a pack has been unpacked; sent from the worker
            // thread.
            Intent intent = new Intent();
            intent.setAction("com.dorrato.fartdroidlibrary.fartBroadcast");
            sendBroadcast(intent);

        } catch(FileNotFoundException e) {
            Log.e("tag", e.toString());
        } catch(Exception e) {
            Log.e("tag", e.toString());
        }
    }

    /**
     * Creates the folder for a directory entry, with any missing parents, unless it already
     * exists.
     */
    private void _dirChecker(String dir, String saveLocation) {
        File f = new File(saveLocation + dir);
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }



    /**
     * Opens the soundboard with the clicked view's tag as the "mode" extra. The tag must be
     * Parcelable or the cast throws.
     */
    public void onClickHandler(View view) {
        Intent i = new Intent(this, FartsOfTheMonthSoundboard.class);
        i.putExtra("mode", (Parcelable)view.getTag());
        startActivity(i);

    }

    /**
     * Each click enqueues a new request, so two clicks start two downloads, each stored under its
     * own id.
     */
    public void onDownloadClicked(View view) {

        fartPack = (FartPackModel) view.getTag();
        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(fartPack.url));
        enqueue = dm.enqueue(request);
        // The receiver ignores any completed id that is not in this map.
        downloads.put(enqueue, fartPack);
    }

    public void handleFartRecorderButton(View view) {
        Intent i = new Intent(this, FartRecorder.class);
        startActivity(i);
    }
}
