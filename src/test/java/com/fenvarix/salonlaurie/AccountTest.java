/*
 * Drives the order, referral and reward screens under Robolectric against the configured server,
 * whose answers depend on the stored slc_id and client_id. Each test logs in by writing those
 * preferences and starts a screen. It then waits for the background load to fill the list or raise
 * an alert, and checks the rows, the dialog text or the next started activity.
 */
package com.fenvarix.salonlaurie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.products.OrderList;
import com.fenvarix.salonlaurie.products.OrdersDetails;
import com.fenvarix.salonlaurie.refer.MyReferrals;
import com.fenvarix.salonlaurie.refer.MyRewards;
import com.fenvarix.salonlaurie.refer.RewardInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Orders, order details, referrals and rewards of the logged-in client. */
public class AccountTest extends SalonTestCase {

    /**
     * Writes the same preference keys that BookLogin saves, so screens see a logged-in client
     * without the login screen. The id pair decides which server answer the screen gets.
     */
    static void logIn(String slcId, String clientId) {
        Context app = RuntimeEnvironment.getApplication();
        Globals.savePreferences(app, "slc_id", slcId);
        Globals.savePreferences(app, "client_id", clientId);
    }

    @Test
    public void ordersListTheClientsOrdersAndOpenOne() {
        logIn("5501", "880");
        OrderList screen = start(OrderList.class, null);
        AdapterView<?> list = screen.findViewById(R.id.listView1);
        // The list fills only after the background request returns, so the test polls instead of
        // asserting at once.
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals("Order #1001", text(list.getChildAt(0), R.id.title));
        assertEquals("Status : Complete", text(list.getChildAt(0), R.id.desc));
        // Tapping a row is expected to pass the order title and the order's products, as JSON
        // text, to the details screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = started(screen, OrdersDetails.class);
        assertEquals("Order #1001", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("product_data").contains("\"name\":\"Clay Mask\""));
    }

    @Test
    public void noOrdersAlertsAndCloses() {
        logIn("5502", "881");
        OrderList screen = start(OrderList.class, null);
        waitForAlert("No orders found");
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderDetailsShowEachProductAndKeepWhatWasReadBeforeABadEntry() {
        // The second product lacks quantity and total, so reading it fails. The screen is expected
        // to keep the first row and drop the rest.
        OrdersDetails screen = start(OrdersDetails.class, new Intent().putExtra("title", "Order #7")
                .putExtra("product_data", "[{\"name\":\"Clay Mask\",\"quantity\":\"2\",\"total\":\"12.5\"},{\"name\":\"Broken\"}]"));
        AdapterView<?> list = screen.findViewById(R.id.listView1);
        // The details come from the intent, not the network, so draining the main looper is
        // enough.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Clay Mask", text(list.getChildAt(0), R.id.title));
        // A total of "12.5" is expected to show with two decimals.
        assertEquals("Quantity: 2, Price: $12.50", text(list.getChildAt(0), R.id.desc));
        assertEquals("Order #7", text(screen, R.id.title));
    }

    @Test
    public void referralsShowRedeemedAndRemind() {
        logIn("5501", "880");
        MyReferrals screen = start(MyReferrals.class, new Intent().putExtra("ref_link", "https://ref.example/anna").putExtra("name", "Anna"));
        AdapterView<?> list = screen.findViewById(R.id.referralsList);
        waitUntil(() -> list.getChildCount() == 2);
        TextView notRedeemed = list.getChildAt(0).findViewById(R.id.isredeemed);
        assertEquals("Beth Moore", text(list.getChildAt(0), R.id.name));
        assertEquals("Redeemed: No", notRedeemed.getText().toString());
        // An unredeemed referral is expected in red with a remind button; a redeemed one in blue
        // with the button gone.
        assertEquals(Color.RED, notRedeemed.getCurrentTextColor());
        TextView redeemed = list.getChildAt(1).findViewById(R.id.isredeemed);
        assertEquals("Redeemed: Yes", redeemed.getText().toString());
        assertEquals(Color.BLUE, redeemed.getCurrentTextColor());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.remind).getVisibility());

        list.getChildAt(0).findViewById(R.id.remind).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The reminder text is expected to start with the ref_link extra and to name the referrer
        // from the name extra.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://ref.example/anna\nThis is a reminder that you are referred to "
                + Globals.SALON_NAME + " by Anna."));
        tap(screen, R.id.rightText);
        assertEquals("You will only see information on your referral once your friend has clicked on your link.", dialogMessage());
    }

    @Test
    public void noReferralsShowTheServersMessageButAFalseStatusShowsNothing() {
        logIn("5502", "881");
        MyReferrals screen = start(MyReferrals.class, null);
        waitForAlert("You have not referred anyone yet.");
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        logIn("9999", "0");
        MyReferrals notLoggedIn = start(MyReferrals.class, null);
        // The pair 9999, 0 gets a false status. A new alert would be the latest and would be
        // showing, so this waits until no alert is on screen and expects the screen to stay open.
        waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(notLoggedIn.isFinishing());
    }

    @Test
    public void rewardsOpenTheirDetails() {
        logIn("5501", "880");
        MyRewards screen = start(MyRewards.class, null);
        AdapterView<?> list = screen.findViewById(R.id.referralsList);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("RWD-7731", text(list.getChildAt(0), R.id.voucher));
        assertEquals("Reward Expires on 2027-03-20", text(list.getChildAt(0), R.id.expdate));
        list.getChildAt(0).findViewById(R.id.more).performClick();
        started(screen, RewardInfo.class);

        // Starting RewardInfo directly works only because the click above left its static obj set.
        RewardInfo info = start(RewardInfo.class, null);
        assertEquals("Referral reward", text(info, R.id.reward_title));
        assertEquals("Thanks for referring Carl Diaz.", text(info, R.id.desc));
        assertEquals("Amount: $15.00", text(info, R.id.amount));
        assertEquals("Voucher: RWD-7731", text(info, R.id.voucher));
    }

    @Test
    public void noRewardsAndAFalseStatusBothShowTheServersMessageAndClose() {
        logIn("5502", "881");
        MyRewards screen = start(MyRewards.class, null);
        waitForAlert("You have no referral rewards yet.");
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        logIn("9999", "0");
        MyRewards notLoggedIn = start(MyRewards.class, null);
        // Unlike on the referrals screen, a false status here shows the server's message and
        // closes the screen.
        waitForAlert("Please log in to see this page.");
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(notLoggedIn.isFinishing());
    }
}
