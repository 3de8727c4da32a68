/*
 * Portal ties an entrance map point and an edge to a floor and keeps two lists of PortalLink
 * objects. Its equals and hashCode use only the entrance and the floor, so the id, the edge and
 * both link lists never affect equality.
 */
package com.norlavik.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Portal implements Serializable {
	
	private static final long serialVersionUID = 5370241872262801401L;
	private Long id;
	private MapPoint entrance;
	private Edge edge;
	private Floor floor;
	/**
	 * Both lists start empty, and the getters return these same list objects rather than copies.
	 * Nothing here updates the entrance or exit fields of the PortalLink objects they hold.
	 */
	private List<PortalLink> exitLinks = new ArrayList<PortalLink>();
	private List<PortalLink> entranceLinks = new ArrayList<PortalLink>();
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (null == obj)
			return false;
		// Because equals compares exact classes, an instance of a subclass never equals a Portal,
		// even when its entrance and floor match.
		if (this.getClass() != obj.getClass())
			return false;
		Portal other = (Portal) obj;
		if (this.entrance == null) {
			if (other.entrance != null)
				return false;
		} else if (!this.entrance.equals(other.entrance))
			return false;
		if (this.floor == null) {
			if (other.floor != null)
				return false;
		} else if (!this.floor.equals(other.floor))
			return false;
		return true;
	}

	public Edge getEdge() {
		return edge;
	}	
	public MapPoint getEntrance() {
		return entrance;
	}
	public List<PortalLink> getEntranceLinks() {
		return entranceLinks;
	}
	public List<PortalLink> getExitLinks() {
		return exitLinks;
	}

	public Floor getFloor() {
		return floor;
	}
	public Long getId() {
		return id;
	}	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same two fields that equals compares. For example, a null entrance and a null
		// floor give 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((this.entrance == null) ? 0 : this.entrance.hashCode());
		result = prime * result + ((this.floor == null) ? 0 : this.floor.hashCode());
		return result;
	}
	public void setEdge(Edge edge) {
		this.edge = edge;
	}

	public void setEntrance(MapPoint entrance) {
		this.entrance = entrance;
	}

	public void setEntranceLinks(List<PortalLink> entranceLinks) {
		this.entranceLinks = entranceLinks;
	}	
	public void setExitLinks(List<PortalLink> exitLinks) {
		this.exitLinks = exitLinks;
	}
	public void setFloor(Floor floor) {
		this.floor = floor;
	}
	public void setId(Long id) {
		this.id = id;
	}
}
