/*
 * Mutable building record, written to JSON under the "buildings" root and also Java-serialisable.
 * It owns its networks, floors, notes and metadata in collections that start empty. The getters
 * hand these out live, so callers change them in place, and the setters replace them whole. The
 * @JsonIgnore getters keep those four collections out of JSON, leaving the scalar fields and
 * links.
 */
package com.norlavik.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName("buildings")
public class Building implements Serializable {

	private static final long serialVersionUID = -4699272488312345608L;

	/**
	 * Starts at 1 rather than null, so toString prints "1: name" until another id is set.
	 */
	private Long id = 1L;
	private String name;
	private String description;
	private Integer latOrigin;
	private Integer lonOrigin;
	private Float rotation;
	private Map<Long, Network> networks = new HashMap<Long, Network>();
	/**
	 * Unlike the other collections, this map starts null, so getLinks returns null until setLinks
	 * is called.
	 */
	private Map<String, ResourceLinkImpl> links;
	private Map<Integer, Floor> floors = new HashMap<Integer, Floor>();
	private List<Note> notes = new ArrayList<Note>();
	private Map<String, BuildingMetadata> metadata = new HashMap<String, BuildingMetadata>();
	/**
	 * Boxed flag defaulting to false. setDeleted(null) is accepted, and getDeleted then returns
	 * null.
	 */
	private Boolean deleted = false;

	public Boolean getDeleted() {
		return deleted;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Keyed by an Integer that is never checked against the floor it maps to.
	 */
	@JsonIgnore
	public Map<Integer, Floor> getFloors() {
		return floors;
	}

	public Long getId() {
		return id;
	}

	public Integer getLatOrigin() {
		return latOrigin;
	}

	public Map<String, ResourceLinkImpl> getLinks() {
		return links;
	}

	public Integer getLonOrigin() {
		return lonOrigin;
	}

	/**
	 * Returned live, so entries a caller adds land directly in this building's map. The map key is
	 * not checked against each entry's name.
	 */
	@JsonIgnore
	public Map<String, BuildingMetadata> getMetadata() {
		return metadata;
	}

	public String getName() {
		return name;
	}

	@JsonIgnore
	public Map<Long, Network> getNetworks() {
		return networks;
	}

	@JsonIgnore
	public List<Note> getNotes() {
		return notes;
	}

	public Float getRotation() {
		return rotation;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFloors(Map<Integer, Floor> floors) {
		this.floors = floors;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLatOrigin(Integer latOrigin) {
		this.latOrigin = latOrigin;
	}

	public void setLinks(Map<String, ResourceLinkImpl> links) {
		this.links = links;
	}

	public void setLonOrigin(Integer lonOrigin) {
		this.lonOrigin = lonOrigin;
	}

	public void setMetadata(Map<String, BuildingMetadata> metadata) {
		this.metadata = metadata;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNetworks(Map<Long, Network> networks) {
		this.networks = networks;
	}

	public void setNotes(List<Note> notes) {
		this.notes = notes;
	}

	public void setRotation(Float rotation) {
		this.rotation = rotation;
	}

	/**
	 * Formats as id, colon, name, e.g. "7: Main Hall"; a null name prints as "null".
	 */
	@Override
	public String toString() {
		return id + ": " + name;
	}

}
