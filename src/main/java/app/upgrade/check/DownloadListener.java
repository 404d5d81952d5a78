/*
 * Callbacks for ApkDownloader: onProgress gets bytes read and the total length, then one of
 * onSuccess or onFailure follows.
 */
package app.upgrade.check;

public interface DownloadListener {
    void onProgress(int rate, int total);
    void onSuccess(String path);
    void onFailure(Exception e);
}
