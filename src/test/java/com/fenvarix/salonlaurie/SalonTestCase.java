/*
 * Base for the app's Robolectric tests. It makes sure a salon server address is set before any
 * screen runs, resets the shared Globals state before each test, and offers helpers that start
 * screens, tap views and dialogs, and read text. Screens fetch data on background threads, so
 * tests call waitUntil instead of asserting right after a tap. waitUntil drains the main looper in
 * a loop until its condition holds. The click helpers also idle the main looper, so work that
 * click handlers post has run when they return.
 */
package com.fenvarix.salonlaurie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.products.ProductObj;
import com.fenvarix.salonserver.SalonServer;
import com.squareup.picasso.PicassoProvider;
import com.stripe.android.Stripe;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts screens as Android would, and waits for their background requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class SalonTestCase {

    // One stand-in server for the whole run, set before any test touches Globals, which reads its
    // address once.
    static {
        // An address given with -Dsalon.server is kept. Only a missing property starts a local
        // SalonServer, built with port 0.
        if (System.getProperty("salon.server") == null) {
            try {
                System.setProperty("salon.server", new SalonServer(0).base());
            } catch (Exception e) {
                // Rethrown unchecked so the class fails to initialize, which fails every test of
                // every subclass rather than letting them run without an address.
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void setUpHost() {
        // Robolectric does not create the manifest's providers, so the Picasso provider is
        // registered by hand before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvarix.salonlaurie.com.squareup.picasso");
        // Globals is static and outlives a single test. These resets give each test a null cart,
        // no saved activities, login type 0 and declined payments, and checks such as assertNull
        // on the cart rely on them.
        Globals.cartList = null;
        Globals.savedActivities.clear();
        Globals.LOGIN_TYPE = 0;
        Stripe.approvePayments(false);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // setup() drives the activity through create, start and resume, so its views exist and the
        // requests begun in onCreate are under way when it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Ten-second budget. Each pass idles the main looper before testing the condition, so
        // results posted by finished background tasks reach the views first, then sleeps 20 ms to
        // let those threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String text(View parent, int id) {
        // Throws if the id is absent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Waits for a showing alert whose message holds the text. */
    protected static void waitForAlert(String part) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && dialogMessage().contains(part));
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps a button of the dialog on top, e.g. AlertDialog.BUTTON_POSITIVE. */
    protected static void tapDialog(int which) {
        // Idling after the click runs the dismissal and any work the button's handler posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that this one started last, checked to be the expected one. */
    protected static Intent started(Activity screen, Class<? extends Activity> expected) {
        // getNextStartedActivity takes the intent off Robolectric's recorded queue, so two calls
        // see two different starts. A screen that started nothing yields null, and the assertion
        // fails.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    protected static void addToCart(String id, String subid, float price, int quantity) {
        ProductObj product = new ProductObj();
        product.setId(id);
        product.setSubid(subid);
        product.setName("Product " + id);
        product.setPrice(price);
        product.setWeight(1.5f);
        product.setQuantity(quantity);
        Globals.addToCart(product);
    }
}
