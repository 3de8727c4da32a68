/*
 * Carries one queued REST call as plain data: a relative endpoint, PUT or POST, a payload object
 * and headers, in bean form so Jackson can write it to the disk queue and read it back.
 */
package com.norlavik.service.rest.batch;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize()
public class BatchableRequest {
    private String endpoint;
    private RequestMethod method;
    private Object data;
    /**
     * Defaults to false. RestBatchManager.flush merges only requests set to true, per endpoint,
     * and sends all others one by one.
     */
    private boolean wrappable;
    private Map<String, String> headers = new HashMap<String, String>();
    public enum RequestMethod {
        PUT,
        POST
    }
    public BatchableRequest() {
    }
    /**
     * A repeated key replaces the earlier value, as with any HashMap put.
     */
    public void addHeader(String key, String value) {
        this.headers.put(key,value);
    }
    public Object getData() {
        return this.data;
    }
    public String getEndpoint() {
        return this.endpoint;
    }
    public Map<String, String> getHeaders() {
        return this.headers;
    }
    public RequestMethod getMethod() {
        return this.method;
    }
    public boolean isWrappable() {
        return this.wrappable;
    }
    public void setData(Object data) {
        this.data = data;
    }
    public void setEndpoint(String url) {
        this.endpoint = url;
    }
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
    public void setMethod(RequestMethod method) {
        this.method = method;
    }
    public void setWrappable(boolean wrappable) {
        this.wrappable = wrappable;
    }
}
