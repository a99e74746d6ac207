/*
 * Runs the app's start from the launch intent, goes on to the screen the launcher opens, prints
 * that screen's view tree and saves it as an image. settle() advances real time and looper time
 * together so that the launcher's network work and scheduled tasks can finish. Once the next
 * screen is built, a request for overlay permission is answered with RESULT_OK, and the promo
 * image is given time to load. print() walks the decor view, and the same view is then drawn into
 * a bitmap sized to it and written out as PNG.
 */
package com.drameto.brightness.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drameto.brightness.control.Activity.SplashHomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import feedserver.FeedServer;

/**
 * The app's start, with Robolectric as its host: the launcher runs as Android starts it, with the
 * stand-in feed server up, on to the screen that it opens. That screen's overlay permission is
 * granted as a user would grant it; what the screen shows is printed and saved as
 * target/start-screen.png. Run from the project's root: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /**
     * The feed server is stopped in finally so that its port is freed even if a step fails.
     */
    @Test
    public void start() throws Exception {
        HttpServer feed = FeedServer.start(FeedServer.PORT, Paths.get("stubs", "feedserver"));
        try {
            // The launch intent comes from the package manager, so the activity started is the one
            // the manifest declares, not a class named here.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(SplashHomeActivity.class, launch).setup().get();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                settle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            // The screen class is read from the launcher's intent and built reflectively, so
            // whatever screen the launcher chooses is the one shown.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            // Only an overlay-permission request is answered: the permission is set first, then
            // the result is delivered, so the screen sees that it was granted when the result
            // arrives.
            if (asked != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.intent.getAction())) {
                ShadowSettings.setCanDrawOverlays(true);
                shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
            }
            ImageView promo = screen.findViewById(R.id.iv_ntvads);
            // Waits up to 300 rounds, and only while the promo is visible but has no image yet; a
            // hidden promo ends the wait at once.
            for (int i = 0; i < 300 && promo.getVisibility() == View.VISIBLE && promo.getDrawable() == null; i++) {
                settle();
            }

            System.out.println("Launcher: " + splash.getClass().getSimpleName() + ", opened "
                    + screen.getClass().getSimpleName() + "; house ads from the feed: " + SplashHomeActivity.adslist.size());
            print(screen.getWindow().getDecorView(), "");
            View root = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, about 360 × 640 dp as set by the
            // Config qualifiers; NATIVE graphics mode is what lets the Canvas draw real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start-screen.png");
        } finally {
            feed.stop(0);
        }
    }

    /**
     * The 10 ms real sleep gives background threads time to run, and idleFor then runs main-looper
     * tasks due within the next 50 ms of looper time.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped with all its children, so the printout lists only
        // what can be seen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // IDs of the app's own package carry 0x7f in their top byte, and only those are looked up
        // by name. Others, such as View.NO_ID (-1, which becomes 0xff after the unsigned shift),
        // print no name.
        String id = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\" " + id);
        } else if (!id.isEmpty()) {
            // An ImageView with no drawable is marked "(no image)", which shows, for example,
            // whether the promo loaded.
            boolean empty = view instanceof ImageView && ((ImageView) view).getDrawable() == null;
            System.out.println(indent + id + (empty ? " (no image)" : ""));
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
