/*
 * Converts between density-independent units and pixels using the system-wide display density, not
 * the density of any particular context.
 */
package com.norlavik.library.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class UnitConverter {
	
	public static float convertDpToPixel(float dp){
        // The scale factor is densityDpi divided by the 160 dpi default, so at 320 dpi 10 dp
        // becomes 20 px. The float cast avoids integer division, which would turn 240/160 into 1.
        return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
	
	public static float convertPixelsToDp(float px){
		return px / (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

}
