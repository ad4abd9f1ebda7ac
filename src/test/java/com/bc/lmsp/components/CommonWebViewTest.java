/*
 * Opens CommonWebView through BridgeMethod.openPage from a bare host activity, then calls the
 * WebViewClient the page installed directly, as Robolectric's WebView loads nothing itself.
 * request builds a small WebResourceRequest proxy to feed shouldInterceptRequest. The tests check
 * the loaded URL, toolbar title and settings, how shouldOverrideUrlLoading treats non-http
 * schemes, and that an asset URL reaches the server once across two interceptions, with
 * Constant.webCache switching interception off.
 */
package com.bc.lmsp.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.common.Constant;
import com.bc.lmsp.utils.BridgeMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Scanner;

/** CommonWebView: a server page with its title, the app's settings and user agent; app links and cached assets. */
public class CommonWebViewTest extends AppTestBase {

    /** Opens a page the way the app does (BridgeMethod.openPage) and returns its screen. */
    public static CommonWebView open(String url, String title) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeMethod.openPage(host, new JSONObject().put("url", url).put("title", title));
        // The shadow keeps the intent openPage started, so the page is built with the same extras
        // the app would pass.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CommonWebView.class, intent).setup().get();
    }

    static WebResourceRequest request(final String url) {
        // Every method of this proxy answers with the parsed Uri, so it suits only a client that
        // reads getUrl; a call expecting another type would fail to cast.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class[]{WebResourceRequest.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return Uri.parse(url);
                    }
                });
    }

    @Test
    public void opensPageWithTitleSettingsAndPageTitleThenBackCloses() throws Exception {
        CommonWebView page = open("http://h5.app.example/page/help", "帮助");
        WebView web = (WebView) page.findViewById(R.id.webview1);
        TextView title = (TextView) page.findViewById(R.id.toolbarTxt);
        // The shadow records the last URL handed to loadUrl, here the one carried in the intent.
        assertEquals("http://h5.app.example/page/help", shadowOf(web).getLastLoadedUrl());
        assertEquals("帮助", title.getText().toString());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUserAgentString().endsWith("/app/lm/"));

        // the page has loaded: its own title goes into the toolbar
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://h5.app.example/page/help");
        // The check is that the toolbar copies whatever getTitle returns once loading has
        // finished, not a fixed text.
        assertEquals(web.getTitle(), title.getText().toString());

        // The toolbar's back icon finishes the activity.
        tap(page.findViewById(R.id.ivToolbar));
        assertTrue(page.isFinishing());
    }

    @Test
    public void nonWebLinksOpenInstalledAppsAndWebAssetsAreCached() throws Exception {
        CommonWebView page = open("http://h5.app.example/page/help", "帮助");
        WebView web = (WebView) page.findViewById(R.id.webview1);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Registering a ResolveInfo for ACTION_VIEW on the item URI makes the package manager
        // report an app that can open it.
        ResolveInfo taobao = new ResolveInfo();
        taobao.activityInfo = new ActivityInfo();
        taobao.activityInfo.packageName = "com.taobao.taobao";
        taobao.activityInfo.name = "com.taobao.Main";
        Uri item = Uri.parse("taobao://item.taobao.com/item.htm?id=7");
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, item), taobao);
        // The tbopen link is rewritten to the item URI's scheme with the same host, path and
        // query; since an app resolves it, the page starts that intent and returns true to stop
        // the WebView loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, "tbopen://item.taobao.com/item.htm?id=7"));
        assertEquals(item, shadowOf(page).getNextStartedActivity().getData());
        // A scheme no registered app resolves and a plain http link both return false, so the
        // WebView keeps them and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web, "weixin://dl/moments"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://h5.app.example/page/other"));
        assertNull(shadowOf(page).getNextStartedActivity());

        String asset = "http://static.webcache.example/assets/game.js";
        // The first interception fetches the asset from the server, whose HTML answer names the
        // requested path.
        WebResourceResponse first = client.shouldInterceptRequest(web, request(asset));
        assertEquals("text/html", first.getMimeType());
        assertTrue(new Scanner(first.getData(), "UTF-8").useDelimiter("\\A").next().contains("/assets/game.js"));
        WebResourceResponse second = client.shouldInterceptRequest(web, request(asset));
        assertTrue(new Scanner(second.getData(), "UTF-8").useDelimiter("\\A").next().contains("/assets/game.js"));
        // One server request for two interceptions: the second answer came without another fetch.
        assertEquals(1, server.requests("/assets/game.js").size());

        // With caching off the client returns null, leaving the load to the WebView, and the
        // server sees nothing; the flag is static, so finally restores it for later tests.
        Constant.webCache = false;
        try {
            assertNull(client.shouldInterceptRequest(web, request("http://static.webcache.example/assets/other.js")));
        } finally {
            Constant.webCache = true;
        }
        assertTrue(server.requests("/assets/other.js").isEmpty());
    }

    @Test
    public void assetsWithOddNamesOrTypesStayInTheCache() throws Exception {
        CommonWebView page = open("http://h5.app.example/page/help", "帮助");
        WebView web = (WebView) page.findViewById(R.id.webview1);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // a name that decodes to a parent folder is not written there
        File outside = new File(page.getExternalCacheDir(), "evil.js");
        client.shouldInterceptRequest(web, request("http://static.webcache.example/assets/..%2Fevil.js"));
        assertFalse(outside.exists());

        // a content type with a bare ';' or a parameter without '=' still loads
        server.force("/assets/a.js", 200, "text/javascript;", "var a;", false);
        // force makes the server answer that path with the given status, content type and body,
        // here types that end in a bare ';' or a parameter with no '='.
        server.force("/assets/b.js", 200, "text/javascript; charset", "var b;", false);
        // Both types are cut at the ';' and give text/javascript, whatever follows it.
        assertEquals("text/javascript", client.shouldInterceptRequest(web, request("http://static.webcache.example/assets/a.js")).getMimeType());
        assertEquals("text/javascript", client.shouldInterceptRequest(web, request("http://static.webcache.example/assets/b.js")).getMimeType());
    }
}
