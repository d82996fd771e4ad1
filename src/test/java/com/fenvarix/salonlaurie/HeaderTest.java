/*
 * Checks the header bar that each host screen sets up: which buttons show, where taps lead, what
 * sharing sends and how directions open. Shares are awaited because the header sends them from a
 * worker thread. Static fields in Globals, SpaHome, Staff2 and RewardInfo are set first, since the
 * header and screens read them on create or on tap.
 */
package com.fenvarix.salonlaurie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.modules.SpecialsDesc;
import com.fenvarix.salonlaurie.modules.SpecialsImage;
import com.fenvarix.salonlaurie.products.CartList;
import com.fenvarix.salonlaurie.products.Categories;
import com.fenvarix.salonlaurie.refer.ReferObj;
import com.fenvarix.salonlaurie.refer.RewardInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** The header bars on the screens that host them. */
public class HeaderTest extends SalonTestCase {

    static final String SPECIAL = "Check out the " + Globals.SALON_NAME + " special!";

    static String visibility(Activity screen) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.abt_info, R.id.shareimage, R.id.footer_directions}) {
            shown.append(new String[] {"V", "I", "G"}[screen.findViewById(id).getVisibility() / 4]);
        }
        return shown.toString();
    }

    /** The chooser's share intent, once the header's worker thread has sent it. */
    static Intent shared(Activity screen) {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The share arrives wrapped in a chooser, so the real share intent is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void headerButtonsOnAShopScreen() {
        Categories screen = start(Categories.class, null);
        assertEquals("VGG", visibility(screen));
        tap(screen, R.id.abt_info);
        started(screen, ContactUs.class);
        tap(screen, R.id.cart);
        started(screen, CartList.class);
        tap(screen, R.id.abt_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buttonsFollowTheHostScreen() {
        // Staff and special screens show only share. Directions shows only directions, with share
        // invisible. Contact shows none.
        assertEquals("GVG", visibility(start(Staff2.class, null)));
        assertEquals("GVG", visibility(start(SpecialsImage.class, null)));
        assertEquals("GIV", visibility(start(DirectionsHome.class, null)));
        ContactUs contact = start(ContactUs.class, null);
        assertEquals("IIG", visibility(contact));
        tap(contact, R.id.abt_info);
        // About is invisible here, and tapping it is expected to start nothing.
        assertNull(shadowOf(contact).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheSpecialAsText() {
        Globals.Specials_Title = "Spring color";
        Globals.Specials_Desc = "20% off all color services.";
        SpecialsDesc screen = start(SpecialsDesc.class, null);
        assertEquals("GVG", visibility(screen));
        tap(screen, R.id.shareimage);
        Intent share = shared(screen);
        assertEquals("text/plain", share.getType());
        assertEquals(SPECIAL, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Expected layout: the fixed special line, a blank line, the title and the description on
        // two lines, another blank line, then the store link with the app's package appended.
        assertEquals(SPECIAL + "\n\nSpring color\n20% off all color services.\n\n"
                + Globals.PLAY_STORE_SHARE + "com.fenvarix.salonlaurie", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareDownloadsSavesAndSendsTheImage() {
        Globals.Special_Image = Globals.STORE_IMAGES + "specials/spring.png";
        SpecialsImage screen = start(SpecialsImage.class, null);
        tap(screen, R.id.shareimage);
        Intent share = shared(screen);
        assertEquals("image/png", share.getType());
        Uri saved = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is expected to be downloaded, written to a non-empty special/image.jpg file
        // and sent as a stream.
        assertTrue(saved.getPath().endsWith("/special/image.jpg"));
        assertTrue(new java.io.File(saved.getPath()).length() > 0);

        Staff2.staff2Obj = new Staff2.StaffObj("Mia Park", Globals.STORE_IMAGES + "staff/mia.png", "https://salon.example/mia");
        Staff2 staff = start(Staff2.class, null);
        tap(staff, R.id.shareimage);
        // With a staff member set, the share is text naming the member and the salon, followed by
        // the member's page address.
        assertEquals("Hi,\nYou can view the page of Mia Park at Salon Laurie\n\nhttps://salon.example/mia",
                shared(staff).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutAStaffMemberOrImageSendsNothing() throws Exception {
        Staff2.staff2Obj = null;
        Staff2 staff = start(Staff2.class, null);
        tap(staff, R.id.shareimage);
        Globals.Special_Image = ""; // no image to download
        SpecialsImage special = start(SpecialsImage.class, null);
        tap(special, R.id.shareimage);
        // Nothing is expected to arrive, so there is no result to wait for. About a second of
        // polling and sleeping gives any worker thread time to send before the check.
        for (int i = 0; i < 20; i++) {
            waitUntil(() -> true);
            Thread.sleep(50);
        }
        assertNull(shadowOf(staff).getNextStartedActivity());
        assertNull(shadowOf(special).getNextStartedActivity());
    }

    @Test
    public void directionsNavigateToTheSalonOrOpenMapsOnAKindle() {
        SpaHome.lat = 40.1;
        SpaHome.lon = -74.2;
        DirectionsHome screen = start(DirectionsHome.class, null);
        tap(screen, R.id.footer_directions);
        Intent navigate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The coordinates come from SpaHome.lat and lon, written as lat,lon.
        assertEquals("google.navigation:q=40.1,-74.2", navigate.getDataString());
        // With this manufacturer, the header is expected to open a web map address instead of the
        // navigation URI.
        ShadowBuild.setManufacturer("Amazon");
        tap(screen, R.id.footer_directions);
        assertEquals("http://maps.google.com/?q=40.1,-74.2", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void transparentHeaderShowsItsTitleAndItsArrowCloses() {
        // obj must be set first, because RewardInfo's onCreate reads it without a null check.
        RewardInfo.obj = new ReferObj();
        RewardInfo screen = start(RewardInfo.class, null);
        assertEquals("Reward", text(screen.findViewById(R.id.header), R.id.title));
        tap(screen, R.id.back_arrow);
        assertTrue(screen.isFinishing());
    }
}
