package com.norlavik.model;

import java.io.Serializable;
import java.net.URI;

/**
 * <p>
 * Basic implementation of the <code>ResourceLink</code>
 * </p>
 */
public class ResourceLinkImpl implements ResourceLink, Serializable {

    /**
     * Plain holder for ResourceLink whose setters accept any value, null included.
     */
    private static final long serialVersionUID = -5659153855051460777L;
    /**
     * The getters exposed to JSON read these three fields directly, and nothing checks that href
     * is absolute or that the mime type is well formed.
     */
    private URI href;
    private String rel;
    private String mimeType;

    @Override
    public URI getHref() {
        return this.href;
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }

    @Override
    public String getRel() {
        return this.rel;
    }

    /**
     * @param href the href to set
     */
    public void setHref(URI href) {
        this.href = href;
    }

    /**
     * @param mimeType the mimeType to set
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @param rel the rel to set
     */
    public void setRel(String rel) {
        this.rel = rel;
    }

}
