package com.norlavik.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Fingerprint series, which holds additional metadata and checkpoints
 * </p>
 */
public class Recording extends FingerprintSeries {

	private static final long serialVersionUID = -5077770561841098891L;
	/**
	 * Both collections come from factory calls, so a new Recording starts with its own metadata
	 * map and checkpoint list instead of null.
	 */
	private Map<String, FingerprintSeriesMetadata> metadata = Maps.newHashMap();
	private List<Checkpoint> checkpoints = Lists.newArrayList();

	/**
	 * <p>
	 * Returns the checkpoints
	 * </p>
	 * @return list of checkpoints
	 */
	public List<Checkpoint> getCheckpoints() {
		return this.checkpoints;
	}	
	
	/**
	 * @return the metadata
	 */
	public Map<String, FingerprintSeriesMetadata> getMetadata() {
		return metadata;
	}	
    
	/**
	 * <p>
	 * Set the checkpoints
	 * </p>
	 * @param checkpoints
	 * 			  the checkpoints
	 */
	public void setCheckpoints(List<Checkpoint> checkpoints) {
		// The list is kept as given, so later changes to it by the caller show up here, and a null
		// makes the getter return null.
		this.checkpoints = checkpoints;
	}


	/**
	 * @param metadata
	 *            the metadata to set
	 */
	public void setMetadata(Map<String, FingerprintSeriesMetadata> metadata) {
		this.metadata = metadata;
	}
    
}
