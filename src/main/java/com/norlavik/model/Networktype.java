package com.norlavik.model;

/**
 * Kind of network; the map database stores the ordinal.
 */
public enum Networktype {
	/**
	 * Stored by ordinal, so new constants go at the end and none may be reordered or removed.
	 */
	WLAN;
}
