/*
 * Downloads a file over HTTP on a background thread into dir/fileName and reports byte progress,
 * then success or failure, to a DownloadListener on the main thread. doInBackground always returns
 * the target path. onPostExecute judges the outcome only by whether that file exists, so every
 * error path must delete it.
 */
package app.upgrade.check;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloader extends AsyncTask<Boolean, Integer, String> {
    public final String url;
    public final String dir;
    public final String fileName;
    public final DownloadListener listener;

    public ApkDownloader(String url, String dir, String fileName, DownloadListener listener) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Boolean... booleans) {
        int totalByte = 0;
        int readByte = 0;
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.connect();
            // getContentLength gives -1 when the server sends no length. That value is passed on
            // to onProgress and turns off the completeness check below.
            totalByte = conn.getContentLength();
            InputStream is = conn.getInputStream();
            File dir = new File(this.dir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File apkFile = new File(dir, fileName);
            // An older copy is removed first so a file left from a past run can't be taken for
            // success.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(apkFile);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    readByte += len;
                    // 进度交给主线程回调
                    publishProgress(readByte, totalByte);
                }
            } finally {
                fos.close();
                is.close();
                conn.disconnect();
            }
            // With a known length, a short stream counts as failure: for example, 4096 of 10240
            // bytes throws here, and the catch deletes the partial file.
            if (totalByte >= 0 && readByte != totalByte) throw new java.io.IOException("partial download");
        } catch (Exception e) {
            e.printStackTrace();
            new File(this.dir, fileName).delete();
        }
        // Here dir is the String field, because the File local is scoped to the try block.
        return dir + File.separator + fileName;
    }

    @Override
    public void onPostExecute(String path) {
        File file = new File(path);
        if (file.exists()) {
            listener.onSuccess(path);
        } else {
            listener.onFailure(new Exception("download fail..."));
        }
    }

    @Override
    public void onProgressUpdate(Integer... progresses) {
        // Values arrive in publishProgress order: bytes read so far, then the total.
        listener.onProgress(progresses[0], progresses[1]);
    }
}
