package com.fendedex.model;

/**
 * Follows one HttpDownloader download: stage 1 before connecting, 2 for each chunk, 3 at the end.
 */
interface DownloadListener {
    boolean isCancelled();

    void onProgress(long done, long total, int stage, boolean finished);

    void onEtag(String etag);

    void onError(Exception e);
}
