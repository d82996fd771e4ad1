package com.fenvarix.salonlaurie;

/**
 * The salon's home screen is not part of this code; the header's directions read the salon's
 * location from here.
 */
public class SpaHome {
	public static double lat, lon;
}
