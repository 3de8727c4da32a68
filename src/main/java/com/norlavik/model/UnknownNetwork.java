package com.norlavik.model;

import com.norlavik.server.rest.JsonBuildingDeserializer;
import com.norlavik.server.rest.JsonBuildingSerializer;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * <p>
 * Unknown networks model representation (unknown, unused networks).
 * </p>
 */
public class UnknownNetwork {
	/**
	 * No equals or hashCode here, so two records with the same bssid are still distinct objects in
	 * a collection.
	 */
	private Long id;
	private Building building;
	/**
	 * bssid is a primitive long, while setBssid takes a boxed Long, so passing null throws a
	 * NullPointerException on unboxing.
	 */
	private long bssid;
	private Networktype networktype;

	/**
	 * <p>
	 * Returns the bssid
	 * </p>
	 * @return the bssid
	 */
	public long getBssid() {
		return this.bssid;
	}

	/**
	 * <p>
	 * Returns the building
	 * </p>
	 * @return the building
	 */
	@JsonProperty("buildingId")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL, using = JsonBuildingSerializer.class)
	public Building getBuilding() {
		return this.building;
	}

	/**
	 * <p>
	 * Returns the id
	 * </p>
	 * @return the id
	 */
	@JsonIgnore
	public Long getId() {
		return this.id;
	}

	/**
	 * <p>
	 * Returns the networktype
	 * </p>
	 * @return the networktype
	 */
	public Networktype getNetworktype() {
		return this.networktype;
	}

	/**
	 * <p>
	 * Set the bssid
	 * </p>
	 * @param bssid
	 *            the bssid to set
	 */
	public void setBssid(final Long bssid) {
		this.bssid = bssid;
	}

	/**
	 * <p>
	 * Set the building
	 * </p>
	 * @param building
	 *            the building to set
	 */
	@JsonDeserialize(using = JsonBuildingDeserializer.class)
	public void setBuilding(final Building building) {
		this.building = building;
	}

	/**
	 * <p>
	 * Set the id
	 * </p>
	 * @param id
	 *            the id to set
	 */
	public void setId(final Long id) {
		this.id = id;
	}

	/**
	 * <p>
	 * Set the networktype
	 * </p>
	 * @param networktype
	 *            the networktype to set
	 */
	public void setNetworktype(final Networktype networktype) {
		this.networktype = networktype;
	}

	@Override
	public String toString() {
		// Includes the whole building via its own toString, while the id is left out.
		return "UnknownNetwork [building=" + this.building + ", bssid=" + this.bssid + ", networktype=" + this.networktype + "]";
	}

}
