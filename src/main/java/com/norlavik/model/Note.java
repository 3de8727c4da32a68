package com.norlavik.model;

import java.io.Serializable;

/**
 * A note attached to a building.
 */
public class Note implements Serializable {

	/**
	 * Fixed so that stored notes still deserialize.
	 */
	private static final long serialVersionUID = 1L;

}
