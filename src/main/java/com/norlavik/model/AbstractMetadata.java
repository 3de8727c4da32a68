/*
 * Base for name/value metadata entries: it stores the two strings behind the Metadata accessors,
 * and subclasses such as the building metadata add their own keys.
 */
package com.norlavik.model;

public abstract class AbstractMetadata implements Metadata {

	protected String name;
	protected String value;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}
}
