package com.bc.lmsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bc.lmsp.routes.TabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (README): the app as a phone runs it, against the server stand-in. Robolectric has made
 * MainApplication from the manifest; this opens the launcher activity and each activity the app
 * starts, doing what a user does on the way (agree, allow, tap the last guide page), until the tab
 * screen shows. It prints each activity reached and saves the screen to target/start.png.
 */
// a phone's screen, tall enough to show the first of Home's pictures from the server
@Config(qualifiers = "w360dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // the first native picture decode, made at once on two OkHttp threads, has hung the JVM: make it here first
        BitmapFactory.decodeFile("src/main/res/drawable/coin.png");
        // Starts the activity the launcher would open.
        Activity current = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowActivity.PermissionsRequest answered = null;
        // Real time, not the looper clock. After 60 s the loop stops and the screen reached so far
        // is saved, with no failure.
        long end = System.currentTimeMillis() + 60000;
        while (!(current instanceof TabActivity) && System.currentTimeMillis() < end) {
            // Moves the app's clock on, then sleeps for real so OkHttp threads can post their
            // answers.
            pass(200);
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog holding the agree button is tapped. Other dialogs are left showing.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvHomeAgreeOk) != null) {
                tap(dialog.findViewById(R.id.tvHomeAgreeOk));
            }
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            // Each request is answered once. The same object returned again on a later round is
            // skipped.
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission
                // counts as granted.
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            }
            ViewPager guide = (ViewPager) current.findViewById(R.id.viewPager);
            if (guide != null && guide.isShown() && guide.getAdapter() != null) {
                // Jumps to the last guide page and lets 500 ms pass before tapping its last child
                // view.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                pass(500);
                tap(guide.getChildAt(guide.getChildCount() - 1));
            }
            Intent next;
            // Drains every started intent. Only those for this app's package are opened, and the
            // last one opened becomes current.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    current = open(next);
                }
            }
        }
        // Lets delayed posts run before the screen is drawn.
        pass(2000);
        View screen = current.getWindow().getDecorView();
        // Sized from the decor view laid out by setup(). A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved to target/start.png");
    }

    /**
     * The intent must name a component; an implicit one fails here with a NullPointerException.
     */
    private static Activity open(Intent intent) throws Exception {
        System.out.println("activity: " + intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}
