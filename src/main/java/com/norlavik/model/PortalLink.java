/*
 * PortalLink joins an entrance portal to an exit portal and carries a name, a description, a level
 * and a duration stored as a Date. It does not override equals or hashCode, so two links are equal
 * only when they are the same instance.
 */
package com.norlavik.model;

import java.util.Date;

public class PortalLink {

	private Long id;
	/**
	 * Setting the entrance or exit here does not add this link to that portal's link lists.
	 */
	private Portal entrance;
	private Portal exit;
	private Date duration;	
	private String name;
	private String description;
	private int level;
	
	public String getDescription() {
		return description;
	}
	public Date getDuration() {
		return duration;
	}
	public Portal getEntrance() {
		return entrance;
	}
	public Portal getExit() {
		return exit;
	}
	public Long getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}
	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setDuration(Date duration) {
		this.duration = duration;
	}
	public void setEntrance(Portal entrance) {
		this.entrance = entrance;
	}
	public void setExit(Portal exit) {
		this.exit = exit;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
