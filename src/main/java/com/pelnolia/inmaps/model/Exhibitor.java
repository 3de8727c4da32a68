/*
 * Mutable exhibitor record with local and string ids, name, location, category name and info,
 * reached through plain getters and setters. It also implements a comparator that orders
 * exhibitors alphabetically by name without regard to case.
 */
package com.pelnolia.inmaps.model;

import java.util.Comparator;

public class Exhibitor implements Comparator<Exhibitor> {

	private int exhibitorLocalId;
	private String exhibitorId;
	private String exhibitorName;
	private String exhibitorLocation;
	/**
	 * Starts as an empty string, not null, so an exhibitor whose category was never set still
	 * returns a usable value.
	 */
	private String categoryName = "";
	private String exhibitorInfo;

	public String getExhibitorName() {
		return exhibitorName;
	}

	public void setExhibitorName(String exhibitorName) {
		this.exhibitorName = exhibitorName;
	}

	public String getExhibitorLocation() {
		return exhibitorLocation;
	}

	public void setExhibitorLocation(String exhibitorLocation) {
		this.exhibitorLocation = exhibitorLocation;
	}

	/**
	 * Reads only the two arguments and none of this instance's fields, so any Exhibitor can serve
	 * as the comparator.
	 */
	@Override
	public int compare(Exhibitor lhs, Exhibitor rhs) {
		// Case is ignored, so "apple" sorts before "Banana" and gives a negative result. A null
		// name on either side throws NullPointerException.
		return lhs.getExhibitorName().toLowerCase().compareToIgnoreCase(rhs.getExhibitorName().toLowerCase());
	}

	public int getExhibitorLocalId() {
		return exhibitorLocalId;
	}

	public void setExhibitorLocalId(int exhibitorLocalId) {
		this.exhibitorLocalId = exhibitorLocalId;
	}

	public String getExhibitorId() {
		return exhibitorId;
	}

	public void setExhibitorId(String exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getExhibitorInfo() {
		return exhibitorInfo;
	}

	public void setExhibitorInfo(String exhibitorInfo) {
		this.exhibitorInfo = exhibitorInfo;
	}

}
