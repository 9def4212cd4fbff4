/*
 * Wraps a DownloadManager supplied by the caller and queries it for one download at a time by id.
 * The result comes back as a three-slot int array of bytes so far, total bytes and status.
 */
package com.eldenix.sdk.network.download;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads the progress of a DownloadManager download.
 */
public class DownloadManagerPro {

    private final DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * {bytes so far, total bytes, status} of the download, or {-1, -1, 0} when there is no such
     * download.
     */
    public int[] getBytesAndStatus(long downloadId) {
        // These defaults stay in place when the query finds no row, so a caller can tell a missing
        // download by the -1 values.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            // Filtering by id returns at most one row, so only the first row is read.
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The status is one of DownloadManager's STATUS_ constants, e.g. STATUS_RUNNING or
                // STATUS_SUCCESSFUL.
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Closed in finally, so the cursor is released even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }
}
