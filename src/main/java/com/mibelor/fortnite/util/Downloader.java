package com.mibelor.fortnite.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a file through the system DownloadManager into the public Downloads folder, with a
 * notification titled with the given title.
 */
public class Downloader {
    private Context context;
    private String title;

    public Downloader(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * Enqueues the download; the file is named after the last path segment of the url.
     */
    public void download(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
