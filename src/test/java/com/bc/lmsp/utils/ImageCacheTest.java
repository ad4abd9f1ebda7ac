/*
 * Checks that Utils.cacheFile keeps a downloaded picture only when the server delivers all of it.
 * `load` turns the callback into a blocking result. The test makes the server fail for two URLs
 * and asserts that nothing is left under the "temp" cache folder. It then lets the server answer
 * normally and checks that the file is saved and later found by getFileCache.
 */
package com.bc.lmsp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.common.MyCallBackObj;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

/** Utils.cacheFile: a server picture is downloaded once into the app's cache; what is no whole picture is not kept. */
public class ImageCacheTest extends AppTestBase {

    /** What cacheFile hands back for url. */
    static Object load(Activity activity, String url) throws Exception {
        // Slot 1 is a separate done flag, because null is a real answer (the failure case), so
        // waiting for slot 0 alone could never end.
        final Object[] got = {null, false};
        Utils.cacheFile(activity, url, null, new MyCallBackObj() {
            @Override
            public void callback(Object data) {
                got[0] = data;
                got[1] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (Boolean) got[1];
            }
        });
        return got[0];
    }

    @Test
    public void errorPagesAndBrokenDownloadsAreNotCached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder where a cached picture would be stored under its URL's file name.
        File temp = new File(activity.getExternalCacheDir(), "temp");
        server.force("/gm/missing.png", 404, "text/html", "<html>not found</html>", false);
        server.force("/gm/broken.png", 200, "image/png", "PNG", true);
        assertNull(load(activity, "http://img.cdn.example/gm/missing.png"));
        assertNull(load(activity, "http://img.cdn.example/gm/broken.png"));
        assertFalse(new File(temp, "missing.png").exists());
        assertFalse(new File(temp, "broken.png").exists());

        // once the server answers, the whole picture is kept and found again
        server.forced.clear();
        String path = (String) load(activity, "http://img.cdn.example/gm/broken.png");
        assertTrue(new File(path).length() > "PNG".length());
        assertEquals(path, Utils.getFileCache(activity, "http://img.cdn.example/gm/broken.png"));
    }
}
