package com.bc.lmsp.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.bc.lmsp.tt.utils.TToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the update APK on the thread that runs it, shows the percentage in the dialog, then
 * closes the dialog and hands the file to the package installer.
 */
public class DownloadApk implements Runnable {
    private FragmentActivity mActivity;
    private ProgressDialog mProgressDialog;
    private String mUrl;

    public DownloadApk(FragmentActivity activity, ProgressDialog progressDialog, String url) {
        mActivity = activity;
        mProgressDialog = progressDialog;
        mUrl = url;
    }

    @Override
    public void run() {
        // The external cache dir is what the "fileprovider" paths (res/xml/file_paths.xml) share.
        final File apk = new File(mActivity.getExternalCacheDir(), "update.apk");
        InputStream input = null;
        FileOutputStream output = null;
        boolean done = false;
        try {
            // execute() blocks until the response arrives, so run() must not run on the UI thread.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(mUrl).build()).execute();
            if (!response.isSuccessful()) {
                // Releases the connection before throwing; the catch below marks the download
                // failed.
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            // -1 when the server sends no length; the bar then stays where it is.
            long total = response.body().contentLength();
            input = response.body().byteStream();
            // Overwrites any earlier update.apk.
            output = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long read = 0;
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
                read += length;
                if (total > 0) {
                    // ProgressDialog's max is 100; its setProgress may be called off the UI thread.
                    mProgressDialog.setProgress((int) (read * 100 / total));
                }
            }
            output.flush();
            // Set only after the whole body is written and flushed. Any exception leaves it false,
            // and the partial file stays.
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {}
        }

        // Copied to a final variable for the UI-thread Runnable.
        final boolean success = done;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is not cancelable, so it is closed on failure too.
                mProgressDialog.dismiss();
                if (!success) {
                    TToast.show(mActivity, "下载失败，请稍后重试");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                // From Android 7.0 a file:// Uri may not leave the app (FileUriExposedException
                // with targetSdkVersion 24+): the installer gets a content:// Uri with read access.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match the provider in the manifest: package name +
                    // ".fileprovider".
                    uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(apk);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                mActivity.startActivity(intent);
            }
        });
    }
}
