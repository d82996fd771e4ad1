/*
 * Starts the Categories launcher screen with no extras and checks that the title view inside its
 * header reads Categories.
 */
package com.fenvarix.salonlaurie;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenvarix.salonlaurie.products.Categories;

import org.junit.Test;

public class LaunchTest extends SalonTestCase {

    @Test
    public void launcherShowsItsHeader() {
        Categories screen = start(Categories.class, null);
        TextView title = screen.findViewById(R.id.header).findViewById(R.id.title);
        assertEquals("Categories", title.getText().toString());
    }
}
