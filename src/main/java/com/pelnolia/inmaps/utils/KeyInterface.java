/*
 * Shared integer codes and app credential strings. EVENTI_DAY equals EVENTI and EXHIBITOR_ID
 * equals EXHIBITOR, so a value alone cannot tell which group it came from.
 */
package com.pelnolia.inmaps.utils;

public interface KeyInterface {
	public static final int EVENTI = 1;
	public static final int EXHIBITOR = 2;
	public static final int CATEGORY = 3;
	public static final int EVENTI_DAY = 1;
	public static final int EXHIBITOR_ID = 2;
	
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_SECRET ="YOUR_APP_SECRET";
	
}
