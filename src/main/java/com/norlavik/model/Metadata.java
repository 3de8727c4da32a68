package com.norlavik.model;

/**
 * A named metadata value.
 */
public interface Metadata {

	/**
	 * Name and value are both plain strings.
	 */
	String getName();

	String getValue();

	void setName(String name);

	void setValue(String value);
}
