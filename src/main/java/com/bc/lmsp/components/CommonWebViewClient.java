/*
 * Customizes page loading for the web screen. After each page it copies the page title into the
 * toolbar, it hands non-web URLs to an installed app, and it stops pages whose certificate fails.
 * When Constant.webCache is on, requests under one asset prefix are served from files. A cached
 * file path found through Utils is read directly; otherwise the response is downloaded into the
 * external cache folder, recorded with Utils.addFileCache and then served from that file.
 */
package com.bc.lmsp.components;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bc.lmsp.common.Constant;
import com.bc.lmsp.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class CommonWebViewClient extends WebViewClient {
    private Activity activity;
    CommonToolBar webViewToolBar;

    public CommonWebViewClient(Activity activity, CommonToolBar webViewToolBar) {
        this.activity = activity;
        this.webViewToolBar = webViewToolBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // An empty page title leaves the current toolbar text in place.
        if (this.webViewToolBar != null) {
            String title = view.getTitle();
            if (!TextUtils.isEmpty(title)) {
                this.webViewToolBar.setToolbarTxt(title);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading a URL that openApp handed to another app;
        // false lets it load normally.
        return openApp(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("http://static.webcache.example/assets/") && Constant.webCache) {
            final String filePath = Utils.getFileCache(this.activity, url);
            if (filePath != null) {
                // The MIME type comes only from the file extension; an unknown extension gives
                // null.
                String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(new File(filePath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // If the file cannot be opened, the response still goes out with a null stream.
                return new WebResourceResponse(mime, "utf-8", fis);
            }
            try {
                URL urlObject = new URL(url);
                URLConnection urlConnetion = urlObject.openConnection();
                InputStream stream = urlConnetion.getInputStream();
                String encoding = "utf-8";
                // Splits a header like text/css; charset=UTF-8 into type text/css and encoding
                // UTF-8; with no parameter, more than one, or a non-charset one the encoding stays
                // utf-8, and a missing header gives an empty type.
                String type = urlConnetion.getContentType();
                if (type == null || "".equals(type)) {
                    type = "";
                } else {
                    int semicolon = type.indexOf(";");
                    if (semicolon != -1) {
                        String[] tmpArray = type.split(";");
                        type = tmpArray[0];
                        String[] charsetPair = tmpArray.length == 2 ? tmpArray[1].trim().split("=") : new String[0];
                        if (charsetPair.length == 2 && charsetPair[0].trim().toLowerCase().equals("charset")) {
                            encoding = charsetPair[1].trim();
                        }
                    }
                }
                String downloadFilePath = this.activity.getExternalCacheDir() + "/web/";
                File downloadDir = new File(downloadFilePath);
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                // The file name is the decoded text after the last slash, so a query string stays
                // part of it.
                downloadFilePath += Utils.decodeURIComponent(url.substring(url.lastIndexOf("/") + 1));
                // A decoded name that leaves the cache folder is not written; the page loads it as usual.
                if (!Utils.isInsideDir(downloadDir, new File(downloadFilePath))) {
                    stream.close();
                    return super.shouldInterceptRequest(view, request);
                }
                FileOutputStream fos = new FileOutputStream(new File(downloadFilePath));
                int count = 0;
                byte[] bs = new byte[2048];
                // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                while((count = stream.read(bs)) > 0){
                    fos.write(bs, 0, count);
                }
                fos.close();
                stream.close();
                // The download is recorded before serving, so the next request for this URL takes
                // the cached branch.
                Utils.addFileCache(this.activity, url, downloadFilePath);
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(new File(downloadFilePath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return new WebResourceResponse(type, encoding, fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * True when at least one activity matches the intent with the default category.
     */
    private boolean isInstall(Intent intent) {
        PackageManager packageManager = this.activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 打开app
     */
    private boolean openApp(String url) {
        boolean isOpen = false;
        if (Utils.isEmpty(url)) {
            isOpen = false;
        } else {
            try {
                // The http prefix also covers https, so web URLs skip this block and return false.
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                    if (url.startsWith("tbopen")) {
                        // The six-character tbopen prefix is swapped for the scheme written here,
                        // keeping the rest of the URL unchanged.
                        url = "taobao" + url.substring(6);
                    }
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if (Utils.isEmpty(scheme)) {
                        isOpen = false;
                    } else {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                        // The view intent starts only when some installed activity can take it;
                        // otherwise the URL is left to the WebView.
                        if (isInstall(myIntent)) {
                            activity.startActivity(myIntent);
                            isOpen = true;
                        } else {
                            isOpen = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return isOpen;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load of any page with a certificate error instead of proceeding.
        handler.cancel();
    }
}
