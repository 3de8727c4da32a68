/*
 * Map image settings for one floor, written to JSON under the "maps" root, with unknown JSON
 * fields ignored on reading. It keeps tile levels keyed by Integer and caches the largest tile
 * size among them in maxTileSize. That cache is refreshed only when updateMaxTileSize is called
 * after the tiles change.
 */
package com.norlavik.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("maps")
public class DefaultMap implements Serializable {

	private static final long serialVersionUID = 6972502753478182587L;

	private Double mmPerPixelBase;
	private Integer maxTileSize;
	private Long id;
	private Floor floor;
	private Map<String, ResourceLinkImpl> links;
	private Map<Integer, Tiles> tiles = new HashMap<Integer, Tiles>();

	/**
	 * Rescans every tile level and keeps the largest tile size: with sizes 256 and 512 it ends at
	 * 512, and with no tiles it stays null. The null test runs first, so the comparison never
	 * unboxes a null maxTileSize.
	 */
	public void updateMaxTileSize() {
		maxTileSize = null;
		for (Tiles tile : getTiles().values()) {
			if (maxTileSize == null || tile.getTileSize() > maxTileSize) {
				setMaxTileSize(tile.getTileSize());
			}
		}
	}

	/**
	 * Floor, id and the tile map are kept out of JSON, so only links, maxTileSize and
	 * mmPerPixelBase are written.
	 */
	@JsonIgnore
	public Floor getFloor() {
		return floor;
	}

	@JsonIgnore
	public Long getId() {
		return id;
	}

	public Map<String, ResourceLinkImpl> getLinks() {
		return links;
	}

	public Integer getMaxTileSize() {
		return maxTileSize;
	}

	public Double getMmPerPixelBase() {
		return mmPerPixelBase;
	}

	@JsonIgnore
	public Map<Integer, Tiles> getTiles() {
		return tiles;
	}

	public void setFloor(Floor floor) {
		this.floor = floor;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLinks(Map<String, ResourceLinkImpl> links) {
		this.links = links;
	}

	public void setMaxTileSize(Integer maxTileSize) {
		this.maxTileSize = maxTileSize;
	}

	public void setMmPerPixelBase(Double mmPerPixelBase) {
		this.mmPerPixelBase = mmPerPixelBase;
	}

	public void setTiles(Map<Integer, Tiles> tiles) {
		this.tiles = tiles;
	}

}
