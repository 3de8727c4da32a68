/*
 * Describes a device by name, with an optional product name and its calibration. equals and
 * hashCode use the name alone, so same-named devices act as one key, for example in a
 * fingerprint's per-device statistics map.
 */
package com.norlavik.model;

import com.google.common.base.Strings;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Device implements Serializable {

	private static final long serialVersionUID = -5635452070501716034L;
	private Long id;
	private String name;
	private String productName;
	private Calibration calibration;

	public Device() {
	}

	public Device(String name) {
		this.name = name;
	}

	/**
	 * The getClass test means a subclass instance never equals a plain Device of the same name.
	 * Two devices without a name are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Device other = (Device) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@JsonIgnore
	public Calibration getCalibration() {
		return calibration;
	}

	@JsonIgnore
	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Prefers productName unless it is null or empty: productName "" with name "x" gives "x".
	 */
	@JsonIgnore
	public String getPrettyName() {
		return Strings.isNullOrEmpty(productName) ? name : productName;
	}

	public String getProductName() {
		return productName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	public void setCalibration(Calibration calibration) {
		this.calibration = calibration;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The name drives equals and hashCode, so renaming a device already used as a hash key leaves
	 * its entry unreachable under the new hash.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Prints the name, then the calibration's coefficient list, or "null" when no calibration is
	 * set.
	 */
	@Override
	public String toString() {
		return name + " " + calibration;
	}

}
