/*
 * Name/value metadata entry tied to one building. It adds an id and a back-reference to the owning
 * Building, which callers keep consistent with that building's metadata map.
 */
package com.norlavik.model;

import java.io.Serializable;

public class BuildingMetadata extends AbstractMetadata implements Serializable {

	private static final long serialVersionUID = 1140888125986702719L;
	private Long id;
	private Building building;

	public Building getBuilding() {
		return building;
	}

	public Long getId() {
		return id;
	}

	public void setBuilding(Building building) {
		this.building = building;
	}

	public void setId(Long id) {
		this.id = id;
	}

}
