package com.norlavik.model;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * <p>
 *  Tiles datastructure, which holds additional information about the tiles of a map. 
 *  Tiles are the small squares of image data, which together represent an entire map.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName(value = "tiles")
public class Tiles implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * tileSize is a primitive and defaults to 0, while the counts and pixel sums are boxed and
     * stay null until set.
     */
    private int tileSize;
    private Long id;
    /**
     * Nothing here checks that the tile counts and pixel sums agree. For example, 4 horizontal
     * tiles of size 256 need not give a sumPixWidth of 1024.
     */
    private Integer countHorizontalTiles;
    private Integer countVerticalTiles;
    private Integer sumPixWidth;
    private Integer sumPixHeight;
    private DefaultMap map;
    /**
     * The links map is null until set, and because it is typed as ResourceLinkImpl, JSON can read
     * the entries into that concrete class.
     */
    private Map<String, ResourceLinkImpl> links;

    /**
     * <p>
     * Returns the countHorizontalTiles value
     * </p>
     * @return the countHorizontalTiles
     */
    public Integer getCountHorizontalTiles() {
        return this.countHorizontalTiles;
    }

    /**
     * <p>
     * Returns the countVerticalTiles value
     * </p>
     * @return the countVerticalTiles
     */
    public Integer getCountVerticalTiles() {
        return this.countVerticalTiles;
    }

    /**
     * <p>
     * Returns the id value
     * </p>
     * @return the id
     */
    @JsonIgnore
    public Long getId() {
        return this.id;
    }

    /**
     * <p>
     * Returns the links property of tiles
     * </p>
     * @return the links
     */
    public Map<String, ResourceLinkImpl> getLinks() {
        return links;
    }
    /**
     * <p>
     * Returns the map value
     * </p>
     * @return the map
     */
    @JsonIgnore
    public DefaultMap getMap() {
        return this.map;
    }

    /**
     * <p>
     * Returns the sumPixHeight value
     * </p>
     * @return the sumPixHeight
     */
    public Integer getSumPixHeight() {
        return this.sumPixHeight;
    }

    /**
     * <p>
     * Returns the sumPixWidth value
     * </p>
     * @return the sumPixWidth
     */
    public Integer getSumPixWidth() {
        return this.sumPixWidth;
    }
 
    /**
     * <p>
     * Returns the tile size
     * </p>
     * @return tile size
     */
    @JsonProperty("tileSize")
    public int getTileSize() {
        return this.tileSize;
    }

    /**
     * <p>
     * Sets the countHorizontalTiles
     * </p>
     * @param countHorizontalTiles
     *            the countHorizontalTiles to set
     */
    public void setCountHorizontalTiles(final Integer countHorizontalTiles) {
        this.countHorizontalTiles = countHorizontalTiles;
    }

    /**
     * <p>
     * Sets the countVerticalTiles
     * </p>
     * @param countVerticalTiles
     *            the countVerticalTiles to set
     */
    public void setCountVerticalTiles(final Integer countVerticalTiles) {
        this.countVerticalTiles = countVerticalTiles;
    }

    /**
     * <p>
     * Sets the id
     * </p>
     * @param id
     *            the id to set
     */
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * <p>
     * Sets the links property
     * </p>
     * @param links
     *            the links to set
     */
    public void setLinks(final Map<String, ResourceLinkImpl> links) {
        this.links = links;
    }

    /**
     * <p>
     * Sets the map
     * </p>
     * @param map
     *            the map to set
     */
    public void setMap(final DefaultMap map) {
        this.map = map;
    }

    /**
     * <p>
     * Sets sumPixHeight
     * </p>
     * @param sumPixHeight
     *            the sumPixHeight to set
     */
    public void setSumPixHeight(final Integer sumPixHeight) {
        this.sumPixHeight = sumPixHeight;
    }

    /**
     * <p>
     * Sets sumPixWidth
     * </p>
     * @param sumPixWidth
     *            the sumPixWidth to set
     */
    public void setSumPixWidth(final Integer sumPixWidth) {
        this.sumPixWidth = sumPixWidth;
    }

    /**
     * <p>
     * Sets the tile size
     * </p>
     * @param tileSize
     *           the tile size
     */
    public void setTileSize(final int tileSize) {
        this.tileSize = tileSize;
    }

    /**
     * Leaves out the map and links, so printing a Tiles never walks into its map.
     */
    @Override
    public String toString() {
        return "Tiles [tileSize=" + tileSize + ", id=" + id + ", countHorizontalTiles=" + countHorizontalTiles + ", countVerticalTiles=" + countVerticalTiles + ", sumPixWidth="
                + sumPixWidth + ", sumPixHeight=" + sumPixHeight + "]";
    }

}
