package com.dorrato.fartdroidlibrary;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's DownloadManager: it queues what the app asks for, and when a test says so fetches it
 * into a file, marks it successful and sends ACTION_DOWNLOAD_COMPLETE. Robolectric's own gives no
 * local file name.
 */
@Implements(DownloadManager.class)
public class DownloadHost {

    public static final List<Uri> queued = new ArrayList<Uri>();
    private static final Map<Long, File> completed = new HashMap<Long, File>();

    public static void reset() {
        queued.clear();
        completed.clear();
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        queued.add((Uri) ReflectionHelpers.getField(request, "mUri"));
        return queued.size();
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_LOCAL_FILENAME});
        for (long id : (long[]) ReflectionHelpers.getField(query, "mIds")) {
            File file = completed.get(id);
            if (file != null) {
                cursor.addRow(new Object[] {DownloadManager.STATUS_SUCCESSFUL, Uri.fromFile(file), file.getPath()});
            }
        }
        return cursor;
    }

    /** Fetches a queued download (ids count from 1) from its URL and completes it. */
    public static void fetch(Context context, long id) throws Exception {
        File file = File.createTempFile("download", ".zip");
        try (InputStream in = new URL(queued.get((int) id - 1).toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        complete(context, id, file);
    }

    /** Completes a queued download with the given file. */
    public static void complete(Context context, long id, File file) {
        completed.put(id, file);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
}
