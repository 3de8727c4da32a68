package com.norlavik.model;

import java.io.Serializable;

/**
 * A series of fingerprint measurements.
 */
public class FingerprintSeries implements Serializable {

	/**
	 * Fixed so that stored series still deserialize; changing it makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;

}
