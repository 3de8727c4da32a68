/*
 * Records what was measured for one network at one fingerprint point. Statistics are held twice,
 * as a list and as a map from device to statistic, and nothing here keeps the two in step.
 * Equality and hashing use only the network and the point, so each network-and-point pair is one
 * logical fingerprint, regardless of id or statistics.
 */
package com.norlavik.model;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Fingerprint implements Serializable {

	private static final long serialVersionUID = -1502907216021383866L;
	/**
	 * A primitive long, so an unset id reads 0, unlike the Long ids elsewhere in the model.
	 */
	private long id;
	private FingerprintPoint point;
	private Network network;
	private List<Statistic> statistics = new ArrayList<Statistic>();
	/**
	 * Keyed by Device, whose equality is its name, so there is one entry per device name.
	 */
	private Map<Device, Statistic> statisticByDevice = Maps.newHashMap();

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Fingerprint other = (Fingerprint) obj;
		if (network == null) {
			if (other.network != null)
				return false;
		} else if (!network.equals(other.network))
			return false;
		if (point == null) {
			if (other.point != null)
				return false;
		} else if (!point.equals(other.point))
			return false;
		return true;
	}

	@JsonIgnore
	public long getId() {
		return id;
	}

	public Network getNetwork() {
		return network;
	}

	/**
	 * The point stays out of JSON, so serialising a point's fingerprint list does not walk back up
	 * to that point.
	 */
	@JsonIgnore
	public FingerprintPoint getPoint() {
		return point;
	}

	/**
	 * Kept out of JSON; only the statistics list is written.
	 */
	@JsonIgnore
	public Map<Device, Statistic> getStatisticByDevice() {
		return statisticByDevice;
	}

	public List<Statistic> getStatistics() {
		return statistics;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((network == null) ? 0 : network.hashCode());
		result = prime * result + ((point == null) ? 0 : point.hashCode());
		return result;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public void setPoint(FingerprintPoint point) {
		this.point = point;
	}

	public void setStatisticByDevice(Map<Device, Statistic> statisticByDevice) {
		this.statisticByDevice = statisticByDevice;
	}

	public void setStatistics(List<Statistic> statistics) {
		this.statistics = statistics;
	}

	/**
	 * Includes the point, whose toString shows only the map point and floor, so printing does not
	 * cycle back through the point's fingerprints.
	 */
	@Override
	public String toString() {
		return "Fingerprint [point=" + point + ", statistics=" + statistics
				+ ", network=" + network + "]";
	}

}
