package com.norlavik.model;

import java.net.URI;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * <p>
 * A <code>ResourceLink</code> contains information about the location of a specific
 * resource, together with relational information about the link, and a mime type
 * hint for reading the resource.
 * </p>
 */
public interface ResourceLink {
	
	/**
	 * <p>
	 * Returns the target resource url
	 * </p>
	 * @return the target
	 */
	@JsonProperty
	public URI getHref();

	/**
	 * <p>
	 * Returns the mime type information
	 * </p>
	 * @return the mime type
	 */
	@JsonProperty
	public String getMimeType();

	/**
	 * <p>
	 * Returns a link identifier
	 * </p>
	 * @return the link relation
	 */
	@JsonProperty
	public String getRel();
}
