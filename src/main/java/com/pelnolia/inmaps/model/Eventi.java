/*
 * Mutable record for one event: an int local id plus string id, name, relator, day, ora and other
 * info, each read and written through its own getter and setter with no checks or conversion.
 */
package com.pelnolia.inmaps.model;

public class Eventi {

	/**
	 * The int local id and the String eventiId are separate values, and nothing here keeps them in
	 * step.
	 */
	private int eventiLocalId;
	private String eventiId;
	private String eventiName;
	private String eventiRelator;
	/**
	 * Day and ora stay raw strings, so any parsing or ordering is up to callers.
	 */
	private String eventiDay;
	private String eventiOra;
	private String eventiOtherInfo;

	public int getEventiLocalId() {
		return eventiLocalId;
	}

	public void setEventiLocalId(int eventiLocalId) {
		this.eventiLocalId = eventiLocalId;
	}

	public String getEventiId() {
		return eventiId;
	}

	public void setEventiId(String eventiId) {
		this.eventiId = eventiId;
	}

	public String getEventiName() {
		return eventiName;
	}

	public void setEventiName(String eventiName) {
		this.eventiName = eventiName;
	}

	public String getEventiRelator() {
		return eventiRelator;
	}

	public void setEventiRelator(String eventiRelator) {
		this.eventiRelator = eventiRelator;
	}

	public String getEventiDay() {
		return eventiDay;
	}

	public void setEventiDay(String eventiDay) {
		this.eventiDay = eventiDay;
	}

	public String getEventiOra() {
		return eventiOra;
	}

	public void setEventiOra(String eventiOra) {
		this.eventiOra = eventiOra;
	}

	public String getEventiOtherInfo() {
		return eventiOtherInfo;
	}

	public void setEventiOtherInfo(String eventiOtherInfo) {
		this.eventiOtherInfo = eventiOtherInfo;
	}

}
