package com.fenvarix.salonlaurie.imagegallery;

import android.content.Context;

/**
 * Kept by the product screens; their images are loaded with Picasso.
 */
public class ImageLoader {
	Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}
}
