package com.norlavik.model;

import java.io.Serializable;

/**
 * A radio network of the map; equal by bssid and type, never by id, since live networks have no
 * id and are looked up against the map's.
 */
public class Network implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private long bssid;
	private Networktype networktype;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Network other = (Network) obj;
		// The id is left out on purpose; see the class comment.
		return bssid == other.bssid && networktype == other.networktype;
	}

	public long getBssid() {
		return bssid;
	}

	public Long getId() {
		return id;
	}

	public Networktype getNetworktype() {
		return networktype;
	}

	@Override
	public int hashCode() {
		// Hashes the bssid only, a subset of equals, so equal networks hash alike.
		return (int) (bssid ^ (bssid >>> 32));
	}

	public void setBssid(long bssid) {
		this.bssid = bssid;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setNetworktype(Networktype networktype) {
		this.networktype = networktype;
	}

	@Override
	public String toString() {
		return "Network [bssid=" + bssid + ", networktype=" + networktype + "]";
	}

}
