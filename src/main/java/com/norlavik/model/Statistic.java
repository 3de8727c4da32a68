package com.norlavik.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * <p>
 * Statistical information for a given Fingerprint and device.
 * </p>
 */
public class Statistic implements Serializable {

	private static final long serialVersionUID = -1207827767182795674L;
	private Long id;
	private Fingerprint fingerprint;
	private Double mean;
	private Double variance;
	private Device device;
	private Set<Measurement> measurements = new HashSet<Measurement>();
	private Integer amount;

	/**
	 * Equality depends only on device and fingerprint, so statistics with different mean,
	 * variance, amount or measurements still compare equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		// The result starts as true and each check only moves it to false, so both fields are
		// always checked before returning, with no early exit.
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if (null == obj) {
			result = false;
		} else if (!(obj instanceof Statistic)) {
			result = false;
		} else {
			final Statistic  other = (Statistic) obj;
			if (this.device == null) {
				if (other.device != null) {
					result = false;
				}
			} else if (!this.device.equals(other.device)) {
				result = false;
			}
			if (this.fingerprint == null) {
				if (other.fingerprint != null) {
					result = false;
				}
			} else if (!this.fingerprint.equals(other.fingerprint)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * @return the amount
	 */
	public Integer getAmount() {
		return this.amount;
	}

	/**
	 * @return the device
	 */
	public Device getDevice() {
		return this.device;
	}

	/**
	 * @return the fingerprint
	 */
	@JsonIgnore
	public Fingerprint getFingerprint() {
		return this.fingerprint;
	}

	/**
	 * <p>
	 * Returns the Id
	 * </p>
	 * @return the id
	 */
	@JsonIgnore
	public Long getId() {
		return this.id;
	}

	/**
	 * @return the mean
	 */
	public Double getMean() {
		return this.mean;
	}

	/**
	 * @return the measurements
	 */
	public Set<Measurement> getMeasurements() {
		return this.measurements;
	}

	/**
	 * @return the variance
	 */
	public Double getVariance() {
		return this.variance;
	}

	/**
	 * Built from the same device and fingerprint fields as equals, so Set and Map use stay
	 * consistent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.device == null) ? 0 : this.device.hashCode());
		result = prime * result + ((this.fingerprint == null) ? 0 : this.fingerprint.hashCode());
		return result;
	}

	/**
	 * @param amount
	 *            the amount to set
	 */
	public void setAmount(final Integer amount) {
		this.amount = amount;
	}

	/**
	 * @param device
	 *            the device to set
	 */
	public void setDevice(final Device device) {
		this.device = device;
	}

	/**
	 * @param fingerprint
	 *            the fingerprint to set
	 */
	public void setFingerprint(final Fingerprint fingerprint) {
		this.fingerprint = fingerprint;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final Long id) {
		this.id = id;
	}

	/**
	 * @param mean
	 *            the mean to set
	 */
	public void setMean(final Double mean) {
		this.mean = mean;
	}

	/**
	 * @param measurements
	 *            the measurements to set
	 */
	public void setMeasurements(final Set<Measurement> measurements) {
		this.measurements = measurements;
	}

	/**
	 * @param variance
	 *            the variance to set
	 */
	public void setVariance(final Double variance) {
		this.variance = variance;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Prints only the device name, and "null" when no device is set, so the output never calls
		// into Fingerprint or walks the measurements.
		sb.append("device: ").append(this.device != null ? this.device.getName() : "null");
		sb.append(" mean: ").append(this.mean);
		sb.append(" variance: ").append(this.variance);
		sb.append(" amount: ").append(this.amount);
		return sb.toString();
	}
}
