package com.norlavik.model;

import java.io.Serializable;

/**
 * A session in which a fingerprint point was measured.
 */
public class MeasurementSession implements Serializable {

	/**
	 * Fixed so that stored sessions still deserialize.
	 */
	private static final long serialVersionUID = 1L;

}
