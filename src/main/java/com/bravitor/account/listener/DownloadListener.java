/*
 * Receives DownloadTask's percent progress and outcome; onCanceled means the file was already
 * complete.
 */
package com.bravitor.account.listener;

import android.net.Uri;

public interface DownloadListener {
    void onProgress(int progress);

    void onSuccess(Uri uri);

    void onFailed();

    void onCanceled(Uri uri);
}
