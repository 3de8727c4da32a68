package com.norlavik.model;

import java.io.Serializable;

/**
 * Metadata entry of a fingerprint series, kept keyed by String.
 */
public class FingerprintSeriesMetadata extends AbstractMetadata implements Serializable {

	/**
	 * Fixed so that stored entries still deserialize; changing it makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;

}
