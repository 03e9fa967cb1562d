/*
 * Shows a non-cancelable progress dialog and, on the executor, downloads each resource entry (file
 * name to URL) in turn, passing the stored ETag so a partial file can resume. Progress updates the
 * bar and shows the current file name on the UI thread, and each new ETag is saved under its file
 * name. The close button only sets a flag, which is reported through isCancelled and stops the
 * loop before the next file. Afterwards, on the UI thread, the dialog closes and the callback gets
 * the folder, or null on failure.
 */
package com.fendedex.model;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendedex.sdk.r.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Downloads the resource files of the server's app info into getSaveFilePath, one after another,
 * resuming a partial file while its ETag holds, and tells getRecDownloadCallback how it ended.
 */
class DownloadDailog extends PermissionDialog implements DownloadListener {
    private final Activity activity;
    private final ProgressBar progress;
    private final TextView status;
    /**
     * Volatile because the UI thread sets cancelled and the download thread reads it; failed is
     * set by onError.
     */
    private volatile boolean cancelled;
    private volatile boolean failed;
    private String currentFile;

    DownloadDailog(Activity activity) {
        super(activity);
        this.activity = activity;
        setCancelable(false);
        setContentView(R.layout.dssdk_download);
        progress = findViewById(R.id.download_progress);
        status = findViewById(R.id.download_status);
        findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        final String dir = AppUtils.getSaveFilePath(activity);
        // Copies the entries up front, so the worker thread iterates its own list.
        final List<Map.Entry<String, String>> files = new ArrayList<Map.Entry<String, String>>(
                AppUtils.getServerAppInfo().resources.entrySet());
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, String> file : files) {
                    if (cancelled || failed) {
                        break;
                    }
                    currentFile = file.getKey();
                    HttpDownloader.download(file.getValue(), dir, file.getKey(), EtagChecker.get(file.getKey()), DownloadDailog.this);
                }
                // Cancellation or any error makes the whole run a failure, even if some files
                // finished.
                final boolean success = !cancelled && !failed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        AppUtils.getRecDownloadCallback().receive(success, success ? dir : null);
                    }
                });
            }
        });
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onProgress(final long done, final long total, int stage, boolean finished) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(currentFile);
                // Percent of the current file: done 512 of total 2048 gives 25; a total of zero or
                // less shows 0.
                progress.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
            }
        });
    }

    @Override
    public void onEtag(String etag) {
        EtagChecker.put(currentFile, etag);
    }

    @Override
    public void onError(Exception e) {
        failed = true;
    }
}
