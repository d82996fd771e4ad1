/*
 * Runs the launcher screen as a one-off test, to look at the app without a device. It points the
 * app at a locally started SalonServer unless -Dsalon.server names one, and gives background
 * loading time to finish. It then prints every visible non-empty text in the view tree and saves a
 * PNG of the window. NATIVE graphics mode makes Robolectric draw real pixels, which the screenshot
 * needs.
 */
package com.fenvarix.salonlaurie;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarix.salonlaurie.products.Categories;
import com.fenvarix.salonserver.SalonServer;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start on this machine: Robolectric is the Android host. It starts the launcher screen
 * against the salon server's stand-in (or the server that -Dsalon.server names), prints what the
 * screen shows and saves target/screenshots/start.png.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The empty-string default makes a missing property and an empty one both start a local
        // server.
        if (System.getProperty("salon.server", "").isEmpty()) {
            System.setProperty("salon.server", new SalonServer(0).base());
        }
        System.out.println("Salon server: " + System.getProperty("salon.server"));
        // Android creates the providers that the manifest declares; Robolectric leaves that to the run.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvarix.salonlaurie.com.squareup.picasso");
        Categories screen = Robolectric.buildActivity(Categories.class).setup().get();
        // About 40 × 50 ms of real time for background requests and image loads, while each pass
        // also moves the looper clock 100 ms so that delayed posts run. Nothing here checks that
        // loading actually finished.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen shows:");
        print(root);
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // Creates target/screenshots first so the output stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An alert is printed only while it is showing.
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            System.out.println("Alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    static void print(View view) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
