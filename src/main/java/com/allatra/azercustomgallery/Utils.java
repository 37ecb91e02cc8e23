/*
 * Static checks of the running device's SDK level against the Froyo and Gingerbread version codes.
 */
package com.allatra.azercustomgallery;

import android.os.Build;

public class Utils {

	private Utils() {
	}

	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
