/*
 * Downloads the update package whose address MyApplication holds and hands the saved file to the
 * system installer. onStartCommand reads the address and runs download on a new thread, then posts
 * the outcome to the main looper. There, a failure shows a toast and a success starts the install
 * activity; in both cases the service stops itself. download writes into the app's external files
 * directory, or internal storage when that is unavailable, and returns null on any exception or
 * non-200 reply.
 */
package com.example.administrator.mybikes.Add_verend;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.example.administrator.mybikes.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new apk (config.get appand_url, kept in MyApplication) and opens the system installer.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = ((MyApplication) getApplication()).getDownUrl();
        // The result is posted to the main looper because the worker thread has no looper for
        // Toast or UI work.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // NEW_TASK is required to start an activity from a service context,
                            // and the read grant lets the installer open the file.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(install);
                        }
                        stopSelf();
                    }
                });
            }
        }).start();
        // Not sticky: if the process dies mid-download, the system does not restart the service
        // with a null intent.
        return START_NOT_STICKY;
    }

    //下载到应用目录, 失败返回 null
    private File download(String url) {
        try {
            File dir = getExternalFilesDir(null);
            if (dir == null) {
                dir = getFilesDir();
            }
            // The saved file is named after the URL's last path segment, so an address ending in
            // /bikes.apk is saved as bikes.apk in the chosen directory.
            File file = new File(dir, Uri.parse(url).getLastPathSegment());
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
