/*
 * Downloads a file from a URL on a background thread into a per-product folder and reports
 * progress to a caller-supplied Handler. startDownload opens the connection, stores the total size
 * in whole megabytes, then streams 512-byte chunks into a timestamp-named file, sending message 3
 * after each read so callers can poll getDownloadedMb and getTotalMb. At end of stream the file is
 * renamed to the requested name and message 5 is sent. cancel sets a flag checked after each
 * write, which leads to deletion of the partial file and message 6.
 */
package com.quicksdk.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Downloader {      
    private static final String TAG = "BaseLib U";
    private Activity activity;
    private Handler handler;
    /**
     * Both flags are volatile because the caller's thread and the download thread each read and
     * write them.
     */
    private volatile boolean downloading = false;
    private volatile boolean cancelled = false;
    /**
     * Holds the temporary timestamp name of the current download, and deleteApkFile builds its
     * path from it, so it stays empty until a download starts.
     */
    public String fileName = "";
    private String savePath = "";
    /**
     * Sizes are truncated whole megabytes, so 1,572,864 bytes gives 1 and anything under 1,048,576
     * bytes gives 0.
     */
    private int totalMb = 0;
    private int downloadedMb = 0; 
    
    public Downloader(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;        
        // The folder is resolved once here, so the activity must be non-null when external storage
        // is not mounted.
        savePath = buildSavePath();     
    }

    public final void startDownload(final String downloadUrl, final String apkName) {
        if (downloading) { return; }
        downloading = true;
        // Clears any earlier cancel request so it cannot stop this new download.
        cancelled = false;
        new Thread() {
            @Override
            public final void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // Asking for uncompressed transfer keeps the reported content length in line
                    // with the bytes actually read.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    //get total size 
                    int length = conn.getContentLength();
                    // getContentLength returns -1 when the size is unknown, and -1 / 1024 / 1024
                    // is 0 in integer division.
                    totalMb = length / 1024 / 1024;
                    handler.sendMessage(handler.obtainMessage(2));
                    // get cur size and write a file
                    is = conn.getInputStream();
                    // Writing under a timestamp name keeps a partial file apart from the final
                    // name until the stream ends.
                    fileName = String.valueOf(System.currentTimeMillis()) + ".apk";
                    File apkFile = new File(savePath, fileName);
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[512];
                    while (true) {
                        int numread = is.read(buf);
                        count += numread;
                        downloadedMb = count / 1024 / 1024;
                        //send downloaded mb
                        handler.sendMessage(handler
                                .obtainMessage(3));
                        // read returns -1 at end of stream, and the progress message above is sent
                        // before this check, so a final update also goes out.
                        if (numread <= 0) {
                              // rename
                              File newApkFile = new File(savePath, apkName);
                              apkFile.renameTo(newApkFile);                              
                            //finished
                            handler.sendEmptyMessage(5);
                            break;
                        }
                        fos.write(buf, 0, numread);

                        // The flag is checked only after a write, so at most one more 512-byte
                        // chunk lands after cancel.
                        if (cancelled) {
                            break;
                        }
                    }

                    if (cancelled) {
                        // delete temp file
                        deleteApkFile();
                        cancelled = false;
                        handler.sendEmptyMessage(6);
                    }

                    fos.close();
                    is.close();
                } catch (Exception e) {
                    Log.e(TAG, "beginDownload ex");
                    ExUtils.printThrowableInfo(e);                    
                    // Message 4 carries the exception text as its obj.
                    handler.sendMessage(handler.obtainMessage(
                            4, e.getMessage()));
                    try {
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (Exception closeEx) {
                        ExUtils.printThrowableInfo(closeEx);
                    }
                    if (conn != null) conn.disconnect();
                    // delete temp file
                    deleteApkFile();
                } finally {
                    Log.d(TAG, "download finish");
                    // Runs on success, cancel and failure alike, so a later startDownload call is
                    // allowed again.
                    downloading = false;
                }
            }
        }.start();
    }

    public final void cancel() {
        cancelled = true;
    }

    public final int getDownloadedMb() {
        return downloadedMb;
    }

    public final int getTotalMb() {
        return totalMb;
    }

    private void deleteApkFile() {
        File apkFile = new File(savePath, fileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }

    public final String buildSavePath() {
        String productCode = AppConfig.getInstance().getProductCode();
        String sdCardRoot = "/gameApk/" + productCode;
        // Uses external storage when it is mounted, otherwise the app cache dir, for example
        // cacheDir + "/gameApk/" + productCode.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdCardRoot = Environment.getExternalStorageDirectory() + sdCardRoot;

        } else {
            sdCardRoot = activity.getCacheDir() + sdCardRoot;
        }

        File fileDirs = new File(sdCardRoot);
        
        if (!fileDirs.exists()) {
            // mkdirs also creates any missing parent folders.
            fileDirs.mkdirs();
        }
        
        Log.e("quicksdk", "path:" + sdCardRoot);
        return sdCardRoot;
    }
}
