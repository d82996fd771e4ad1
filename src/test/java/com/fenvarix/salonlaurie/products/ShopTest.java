/*
 * Walks the shop from categories through subcategories, the product grid and product details to
 * the cart, against the salon server's catalogue. List screens load rows in the background, so
 * tests wait on the adapter view's child count before reading rows. Screens hand data on through
 * intent extras, which the tests read from the started intent. The cart lives in Globals.cartList,
 * filled either by the details screen or by the base class's addToCart.
 */
package com.fenvarix.salonlaurie.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.SalonTestCase;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.integration.BookLogin;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Categories, subcategories, products, product details and the cart. */
public class ShopTest extends SalonTestCase {

    static void tapRow(AdapterView<?> list, int position) {
        // performItemClick calls the list's item listener with the row view, the position, and the
        // position again as id. Idling then runs what the listener posted.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoriesOpenTheChosenCategory() {
        Categories screen = start(Categories.class, null);
        AdapterView<?> list = screen.findViewById(R.id.listView1);
        // Three rows mean the category request has answered. Row 1 is the category the rest of the
        // test checks.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("Skin Care", text(list.getChildAt(1), R.id.sp_title));
        tapRow(list, 1);
        Intent next = started(screen, SubCategories.class);
        assertEquals("25", next.getStringExtra("id"));
        assertEquals("Skin Care", next.getStringExtra("name"));
    }

    @Test
    public void subcategoriesAreThoseOfTheCategorySent() {
        SubCategories screen = start(SubCategories.class, new Intent().putExtra("id", "20").putExtra("name", "Hair Care"));
        AdapterView<?> list = screen.findViewById(R.id.listView1);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Conditioner", text(list.getChildAt(1), R.id.sp_title));
        tapRow(list, 1);
        // The products address is STORE_PRODUCTS with the tapped subcategory's path appended.
        assertEquals(Globals.STORE_PRODUCTS + "&path=60", started(screen, ProductsList.class).getStringExtra("href"));
    }

    @Test
    public void categoryWithoutSubcategoriesAlertsAndCloses() {
        // With no subcategories to show, the screen alerts, and its OK button finishes it.
        SubCategories screen = start(SubCategories.class, new Intent().putExtra("id", "30"));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No items found at this time. please check back later", dialogMessage());
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void productsShowInAGridAndFilterByName() throws Exception {
        ProductsList screen = start(ProductsList.class, new Intent().putExtra("name", "Shampoo")
                .putExtra("href", Globals.STORE_PRODUCTS + "&path=59"));
        AdapterView<?> grid = screen.findViewById(R.id.listView1);
        waitUntil(() -> grid.getChildCount() == 3);
        assertEquals("Tea Tree Shampoo", text(grid.getChildAt(1), R.id.pro_name));
        assertEquals("$18.50", text(grid.getChildAt(1), R.id.pro_price));
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.full_image_view);
        // Picasso loads thumbnails off the main thread and delivers them through it. Each pass
        // moves the looper clock 100 ms so that delayed deliveries run, until the first thumbnail
        // holds a 48-pixel-wide bitmap.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return thumb.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 48;
        });

        EditText search = screen.findViewById(R.id.search);
        // The filter ignores case: COLOR matches only Color Care Shampoo. The filtered row keeps
        // its own product id and address.
        search.setText("COLOR");
        waitUntil(() -> grid.getChildCount() == 1);
        tapRow(grid, 0);
        Intent next = started(screen, ProductDescription.class);
        assertEquals("103", next.getStringExtra("product_id"));
        assertEquals(Globals.STORE_PRODUCTS_DETAILS + "&path=59&product_id=103", next.getStringExtra("url"));
        assertEquals("Color Care Shampoo", next.getStringExtra("name"));
        // Clearing the search brings back all three rows.
        search.setText("");
        waitUntil(() -> grid.getChildCount() == 3);
    }

    static ProductDescription details(String id) {
        // This address carries &amp; entities, unlike the plain ampersands the grid sends.
        ProductDescription screen = start(ProductDescription.class, new Intent().putExtra("product_id", id).putExtra("name", "Product " + id)
                .putExtra("url", Globals.STORE_PRODUCTS_DETAILS + "&amp;path=59&amp;product_id=" + id));
        // The price starts with a dollar sign once the details have loaded.
        waitUntil(() -> text(screen, R.id.price).startsWith("$"));
        return screen;
    }

    @Test
    public void productDetailsAddToCart() {
        ProductDescription screen = details("101");
        assertEquals("$24.00", text(screen, R.id.price));
        assertEquals("Gentle daily shampoo with argan oil.", text(screen, R.id.desc).trim());
        LinearLayout sizes = screen.findViewById(R.id.product_varient);
        assertEquals(3, sizes.getChildCount());
        sizes.getChildAt(2).performClick();
        assertEquals("$38.00", text(screen, R.id.price));
        // Quantity starts at 1, so two increases give 3.
        tap(screen, R.id.increase);
        tap(screen, R.id.increase);
        tap(screen, R.id.addToCart);
        assertEquals("The product has been successfully added to the cart.", dialogMessage());
        assertEquals("1", text(screen, R.id.cart_count));
        ProductObj added = Globals.cartList.get(0);
        assertEquals(3, added.getQuantity());
        assertEquals(38f, added.getPrice(), 0.001);
        assertEquals("13", added.getSubid());
        // The cart entry takes the chosen size's price and id, and a weight of 3 for quantity 3.
        assertEquals(3f, added.getWeight(), 0.001);
        tap(screen, R.id.viewCart);
        started(screen, CartList.class);
    }

    @Test
    public void sizesChangeThePriceAndTheCartRefusesRepeats() {
        ProductDescription screen = details("101");
        // Without a chosen size nothing is added, and the cart stays null.
        tap(screen, R.id.addToCart);
        assertEquals("Please select size", dialogMessage());
        assertNull(Globals.cartList);
        LinearLayout sizes = screen.findViewById(R.id.product_varient);
        sizes.getChildAt(0).performClick();
        assertEquals("$20.00", text(screen, R.id.price));
        sizes.getChildAt(1).performClick();
        assertEquals("$24.00", text(screen, R.id.price));
        // Decrease does not go below 1.
        tap(screen, R.id.decrease);
        assertEquals("1", text(screen, R.id.quantity));
        tap(screen, R.id.addToCart);
        // Adding the same product and size twice is refused, while another size of it counts as a
        // new entry.
        tap(screen, R.id.addToCart);
        assertEquals("This product already added in your cart.", dialogMessage());
        sizes.getChildAt(0).performClick();
        tap(screen, R.id.addToCart);
        assertEquals(2, Globals.cartList.size());

        ProductDescription plain = details("102");
        // Product 102 has no sizes, so it is added directly, with subid 0 and its base price, as
        // the third entry.
        assertEquals(0, ((LinearLayout) plain.findViewById(R.id.product_varient)).getChildCount());
        tap(plain, R.id.addToCart);
        assertEquals("0", Globals.cartList.get(2).getSubid());
        assertEquals(18.5f, Globals.cartList.get(2).getPrice(), 0.001);
    }

    @Test
    public void aProductThatDidNotLoadIsNotAdded() {
        ProductDescription screen = start(ProductDescription.class, new Intent().putExtra("product_id", "999")
                .putExtra("url", Globals.STORE_PRODUCTS_DETAILS + "&amp;path=59&amp;product_id=999"));
        // Waits until the latest dialog is no longer showing. A dialog must have been shown, or
        // getLatestAlertDialog is null here.
        waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tap(screen, R.id.addToCart);
        assertEquals("Product details could not be loaded. Please try again later.", dialogMessage());
        assertNull(Globals.cartList);
    }

    @Test
    public void cartChangesQuantitiesRemovesRowsAndGoesOnToLogin() throws Exception {
        // Cart total: 20 + 2 × 18.50 + 30 = 87.00.
        addToCart("101", "11", 20f, 1);
        addToCart("102", "0", 18.5f, 2);
        addToCart("105", "0", 30f, 1);
        CartList screen = start(CartList.class, null);
        AdapterView<?> list = screen.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("$87.00", text(screen, R.id.totalPrice));
        // Plus on row 0 adds $20, giving 107.00. Minus on row 1 twice: the first takes $18.50 off
        // (88.50), and the second changes nothing at quantity 1.
        list.getChildAt(0).findViewById(R.id.adding).performClick();
        assertEquals("2", text(list.getChildAt(0), R.id.quantity));
        assertEquals("$107.00", text(screen, R.id.totalPrice));
        list.getChildAt(1).findViewById(R.id.subing).performClick();
        list.getChildAt(1).findViewById(R.id.subing).performClick();
        assertEquals("$88.50", text(screen, R.id.totalPrice));

        // Deleting row 2 ($30) gives 58.50. Long-pressing row 0 ($40 at quantity 2) gives 18.50.
        // Each removal waits for OK.
        list.getChildAt(2).findViewById(R.id.delete).performClick();
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("$58.50", text(screen, R.id.totalPrice));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("$18.50", text(screen, R.id.totalPrice));

        tap(screen, R.id.notes);
        assertEquals("Long press on an item to delete the item from the cart.", dialogMessage());
        // Next without a saved slc_id sets login type 4 and opens login, after writing the cart as
        // JSON to productsobj. The weight of 1.5 there comes from addToCart.
        tap(screen, R.id.next);
        started(screen, BookLogin.class);
        assertEquals(4, Globals.LOGIN_TYPE);
        JSONObject saved = new JSONObject(Globals.loadPreferences(screen, "productsobj"));
        assertEquals("{\"product_id\":102,\"size_option_id\":0,\"quantity\":1,\"weight\":1.5}",
                saved.getJSONArray("products").getJSONObject(0).toString());

        // With a saved slc_id, Next skips login and goes straight to GuestDetails.
        Globals.savePreferences(screen, "slc_id", "5501");
        tap(screen, R.id.next);
        started(screen, GuestDetails.class);
    }

    @Test
    public void emptyCartAlertsAndNextOnAnEmptiedCartCloses() {
        // A screen started with a null cart alerts at once.
        start(CartList.class, null);
        assertEquals("The cart is empty", dialogMessage());

        addToCart("104", "0", 22f, 1);
        CartList screen = start(CartList.class, null);
        AdapterView<?> list = screen.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Next on a cart emptied by the long press alerts, and OK finishes the screen.
        tap(screen, R.id.next);
        assertEquals("The cart is empty", dialogMessage());
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
