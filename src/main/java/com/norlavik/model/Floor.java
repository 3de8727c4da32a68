package com.norlavik.model;

import java.io.Serializable;
import java.util.List;

/**
 * One level of a building; equality uses the id alone, so detached copies that hold only id and
 * level equal the building's own floor.
 */
public class Floor implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String description;
	private int level;
	private int mmWidth;
	private int mmHeight;
	private int mmLeftOrigin;
	private int mmTopOrigin;
	private DefaultMap defaultMap;
	/**
	 * Null when the floor has no walls.
	 */
	private List<Wall> walls;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a Floor.
		if (getClass() != obj.getClass())
			return false;
		Floor other = (Floor) obj;
		return id == other.id;
	}

	public DefaultMap getDefaultMap() {
		return defaultMap;
	}

	public long getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public int getMmHeight() {
		return mmHeight;
	}

	public int getMmWidth() {
		return mmWidth;
	}

	public String getName() {
		return name;
	}

	public List<Wall> getWalls() {
		return walls;
	}

	@Override
	public int hashCode() {
		// Hashes only the id, matching equals.
		return (int) (id ^ (id >>> 32));
	}

	public void setDefaultMap(DefaultMap defaultMap) {
		this.defaultMap = defaultMap;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMmHeight(int mmHeight) {
		this.mmHeight = mmHeight;
	}

	public void setMmLeftOrigin(int mmLeftOrigin) {
		this.mmLeftOrigin = mmLeftOrigin;
	}

	public void setMmTopOrigin(int mmTopOrigin) {
		this.mmTopOrigin = mmTopOrigin;
	}

	public void setMmWidth(int mmWidth) {
		this.mmWidth = mmWidth;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWalls(List<Wall> walls) {
		this.walls = walls;
	}

}
