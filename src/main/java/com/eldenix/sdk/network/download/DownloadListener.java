/*
 * Progress events of a download: start, pause, bytes so far against total, completion or error.
 */
package com.eldenix.sdk.network.download;

public interface DownloadListener {

    void onStart();

    void onPause();

    void onUpdate(long completeSize, long totalSize);

    void onComplete();

    void onError();
}
