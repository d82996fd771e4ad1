/*
 * Drives the login, shipping-details and checkout screens against the salon server. Helpers seed
 * Globals.cartList through addToCart and write the preferences each screen reads on start. They
 * then wait for the screen's first server answer before any test taps. Checkout tests switch on
 * Stripe.approvePayments only where a payment must succeed, since the base setup leaves it off.
 */
package com.fenvarix.salonlaurie.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.SalonTestCase;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.integration.BookLogin;
import com.stripe.android.Stripe;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, shipping details and checkout. */
public class CheckoutTest extends SalonTestCase {

    /**
     * Sets the field's text directly, without focus or key events and without idling the looper.
     */
    static void type(android.app.Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void loginSavesTheClientAndGoesOnToShippingDetails() {
        // Login type 4 is the value CartList sets before sending a client to login, as the cart
        // test in ShopTest asserts. With it, a successful login goes on to GuestDetails.
        Globals.LOGIN_TYPE = 4;
        BookLogin screen = start(BookLogin.class, null);
        type(screen, R.id.email, "anna@example.com");
        type(screen, R.id.password, "hair2day");
        tap(screen, R.id.login);
        // The login request runs in the background. The screen finishing marks that its answer has
        // been handled.
        waitUntil(screen::isFinishing);
        assertEquals("5501", Globals.loadPreferences(screen, "slc_id"));
        assertEquals("880", Globals.loadPreferences(screen, "client_id"));
        assertEquals("41", Globals.loadPreferences(screen, "customer_id"));
        started(screen, GuestDetails.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        BookLogin screen = start(BookLogin.class, null);
        // The empty-field checks answer at once with toasts, before any request. Only the wrong
        // password needs the server, so only it is waited for.
        tap(screen, R.id.login);
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.email, "anna@example.com");
        tap(screen, R.id.login);
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.password, "wrong");
        tap(screen, R.id.login);
        waitForAlert("Invalid email or password.");
        assertEquals("", Globals.loadPreferences(screen, "slc_id"));
    }

    static GuestDetails shippingDetails() {
        // Two units at weight 1.5 each, which the quote list later shows as weight 3.0 (2 × 1.5).
        addToCart("101", "11", 20f, 2);
        Context app = RuntimeEnvironment.getApplication();
        for (String[] saved : new String[][] {{"fname", "Anna"}, {"lname", "Lee"}, {"email", "anna@example.com"},
                {"phone", "5550100"}, {"address", "12 Main St"}, {"city", "Albany"}}) {
            Globals.savePreferences(app, saved[0], saved[1]);
        }
        GuestDetails screen = start(GuestDetails.class, null);
        // The states list fills from a background request, and chooseState needs it loaded before
        // it can pick an item.
        waitUntil(() -> !screen.stateslist.isEmpty());
        return screen;
    }

    static void chooseState(GuestDetails screen, String zip, int state) {
        // The zip is typed before the state is picked, because the state choice checks it: with an
        // empty zip it is refused with a toast.
        type(screen, R.id.zip, zip);
        tap(screen, R.id.state);
        // Picks by position in the state dialog. In these tests position 0 shows as New York.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(state);
    }

    @Test
    public void shippingDetailsChooseStateAndMethodThenGoOn() {
        GuestDetails screen = shippingDetails();
        assertEquals("Albany", text(screen, R.id.city));
        chooseState(screen, "10001", 0);
        // A state picked with a zip starts a quote request. Four quotes mark that its answer is
        // in.
        waitUntil(() -> screen.shippingchargeslist.size() == 4);
        assertEquals("New York", text(screen, R.id.state));
        assertEquals("Weight Based Shipping(3.0 w) - $7.50", screen.shippingchargeslist.get(1));
        tap(screen, R.id.shipping_method);
        // Dialog items carry the price, while the field shows only the method's title. Next then
        // saves the chosen price as shipping_cost.
        assertEquals("USPS Priority Mail - $9.95", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("USPS Priority Mail", text(screen, R.id.shipping_method));
        tap(screen, R.id.next);
        started(screen, CartCheckout.class);
        assertEquals("3613", Globals.loadPreferences(screen, "state_id"));
        assertEquals("9.95", Globals.loadPreferences(screen, "shipping_cost"));
        assertEquals("10001", Globals.loadPreferences(screen, "zip"));
    }

    @Test
    public void shippingDetailsRulesForFieldsZipAndQuotes() {
        GuestDetails screen = shippingDetails();
        // Next checks the fields in turn and stops at the first missing one, so the state message
        // appears only once the first name is filled again.
        type(screen, R.id.fname, "");
        tap(screen, R.id.next);
        assertEquals("Please enter first name", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.fname, "Anna");
        type(screen, R.id.zip, "75010");
        tap(screen, R.id.next);
        assertEquals("Please select state", ShadowToast.getTextOfLatestToast());

        // With an empty zip the state pick is refused, and the method field then alerts instead of
        // opening its list.
        chooseState(screen, "", 2);
        assertEquals("Please enter zipcode", ShadowToast.getTextOfLatestToast());
        tap(screen, R.id.shipping_method);
        assertEquals("Please check the zipcode is avaliable in selected state", dialogMessage());

        // Texas has no USPS group: the quotes read before it stay, and the alert shows.
        chooseState(screen, "75010", 2);
        waitForAlert("Please select valid state/zipcode");
        assertEquals(2, screen.shippingchargeslist.size());
        // The two leftover quotes are not a choice, so Next still asks for a method.
        tap(screen, R.id.next);
        assertEquals("Please select shipping method", ShadowToast.getTextOfLatestToast());

        // A method quoted for one state is cleared when another state is chosen.
        tap(screen, R.id.shipping_method);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        chooseState(screen, "10001", 1);
        // This pick's request comes back with no quotes. The list empties and the previously
        // chosen method text is cleared.
        waitUntil(() -> screen.shippingchargeslist.isEmpty());
        assertEquals("Please select valid state/zipcode", dialogMessage());
        assertEquals("", text(screen, R.id.shipping_method));
    }

    static CartCheckout checkout() {
        // Cart amount: 2 × $20 + 1 × $18.50 = $58.50.
        addToCart("101", "11", 20f, 2);
        addToCart("102", "0", 18.5f, 1);
        Context app = RuntimeEnvironment.getApplication();
        // The keys that the login and shipping steps save, as the tests above show, so checkout
        // starts without going through those screens.
        for (String[] saved : new String[][] {{"slc_id", "5501"}, {"client_id", "880"}, {"fname", "Anna"},
                {"shipping_title", "Weight Based Shipping"}, {"shipping_cost", "7.50"}, {"state_id", "3613"},
                {"productsobj", "{\"products\":[{\"product_id\":101,\"size_option_id\":11,\"quantity\":2,\"weight\":1},"
                        + "{\"product_id\":102,\"size_option_id\":0,\"quantity\":1,\"weight\":1.2}]}"}}) {
            Globals.savePreferences(app, saved[0], saved[1]);
        }
        CartCheckout screen = start(CartCheckout.class, null);
        // The total is filled asynchronously, so an empty total means the screen is not ready yet.
        waitUntil(() -> text(screen, R.id.total).length() > 0);
        return screen;
    }

    static void applyCode(CartCheckout screen, String code) {
        type(screen, R.id.promoCode, code);
        tap(screen, R.id.apply);
        waitUntil(() -> text(screen, R.id.promocode_status).length() > 0);
    }

    static void card(CartCheckout screen, String number, String month, String year, String cvv) {
        type(screen, R.id.cardNum, number);
        type(screen, R.id.cardExp_month, month);
        type(screen, R.id.cardExp_year, year);
        type(screen, R.id.cardCode, cvv);
        tap(screen, R.id.checkout);
    }

    @Test
    public void checkoutPaysAndPostsTheOrder() {
        CartCheckout screen = checkout();
        assertEquals("CART AMOUNT: $58.50", text(screen, R.id.cartAmount));
        assertEquals("SHIPPING COST:\n(Weight Based Shipping)  $7.50", text(screen, R.id.shippingAmount));
        // Tax is 8% of the cart amount only: 0.08 × 58.50 = 4.68, and 58.50 + 7.50 + 4.68 = 70.68.
        assertEquals("TAX(8%):  $4.68", text(screen, R.id.tax));
        assertEquals("Checkout Amount:  $70.68", text(screen, R.id.total));

        Stripe.approvePayments(true);
        card(screen, "4242 4242 4242 4242", "1", "40", "123");
        waitForAlert("has been sent to the store");
        assertTrue(dialogMessage().startsWith("your Order with ID#"));
        // The order id is every digit left in the message once non-digits are stripped.
        String orderId = dialogMessage().replaceAll("\\D", "");
        // The neutral button empties the cart and finishes the screen.
        tapDialog(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(Globals.cartList.isEmpty());
        assertTrue(screen.isFinishing());

        // The order is kept for the client: the order list shows it.
        OrderList orders = start(OrderList.class, null);
        android.widget.AdapterView<?> list = orders.findViewById(R.id.listView1);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals("Order #" + orderId, text(list.getChildAt(list.getChildCount() - 1), R.id.title));
        assertEquals("Status : Pending", text(list.getChildAt(list.getChildCount() - 1), R.id.desc));
    }

    @Test
    public void promoCodesPercentFixedWithMinimumAndBad() {
        CartCheckout screen = checkout();
        // A percent code: 10% off 58.50 gives 52.65. Tax of 8% on that rounds to 4.21, and 52.65 +
        // 7.50 + 4.21 = 64.36.
        applyCode(screen, "spring10");
        assertEquals("Promocode applied successfully.", text(screen, R.id.promocode_status));
        assertEquals("CART AMOUNT: $52.65", text(screen, R.id.cartAmount));
        assertEquals("Checkout Amount:  $64.36", text(screen, R.id.total));
        // A fixed code replaces the earlier one rather than stacking on it: 58.50 − 5 = 53.50, tax
        // 4.28, total 53.50 + 7.50 + 4.28 = 65.28.
        applyCode(screen, "TAKE5");
        assertEquals("Checkout Amount:  $65.28", text(screen, R.id.total));
        applyCode(screen, "NOPE");
        TextView status = screen.findViewById(R.id.promocode_status);
        assertEquals("Warning: Coupon is either invalid, expired or reached its usage limit!", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());

        // Removing the $40 row leaves $18.50, under the $50 that TAKE5 requires. The code is
        // refused and the amount stays undiscounted.
        Globals.cartList.remove(0);
        applyCode(screen, "TAKE5");
        assertEquals("CART AMOUNT: $18.50", text(screen, R.id.cartAmount));
        assertEquals("Promocode needs a cart amount of $50.00 or more.", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
    }

    @Test
    public void cardChecksAndAnUnpaidPaymentStopBeforeTheOrder() {
        CartCheckout screen = checkout();
        // Each malformed entry stops at a toast before any payment call: an empty number, a
        // three-digit year, a five-digit cvv.
        card(screen, "", "12", "2030", "123");
        assertEquals("Please enter card number", ShadowToast.getTextOfLatestToast());
        card(screen, "4242424242424242", "12", "203", "123");
        assertEquals("Please enter valid card expiry date", ShadowToast.getTextOfLatestToast());
        card(screen, "4242424242424242", "12", "2030", "12345");
        assertEquals("Please enter valid cvv", ShadowToast.getTextOfLatestToast());
        // Well-formed but invalid details, such as a changed last digit or month 13, get an alert
        // instead of a toast.
        card(screen, "4242424242424241", "12", "2030", "123");
        assertEquals("Card details are invalid. Enter valid data", dialogMessage());
        card(screen, "4242424242424242", "13", "2030", "123");
        assertEquals("Card details are invalid. Enter valid data", dialogMessage());
        // This entry gets past the card checks to a different alert, titled Validation Error.
        // Payments are still unapproved here, and the cart is left untouched.
        card(screen, "378282246310005", "12", "2030", "1234");
        assertEquals("Validation Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(2, Globals.cartList.size());

        // A paid order whose answer can't be read is reported, and the cart stays.
        String orderAddress = Globals.PROD_ORDER;
        // The order address points at an image, so the post gets an answer that is not an order
        // reply. Finally restores it because Globals is static and later tests use it.
        Globals.PROD_ORDER = Globals.STORE_IMAGES + "order.png";
        try {
            Stripe.approvePayments(true);
            card(screen, "4242424242424242", "12", "2030", "123");
            waitForAlert("Please try again later");
        } finally {
            Globals.PROD_ORDER = orderAddress;
        }
        assertEquals(2, Globals.cartList.size());
    }
}
