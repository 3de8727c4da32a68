/*
 * Holds queued requests in an in-memory linked list in insertion order, with no persistence. It
 * serves alone as the fallback cache and inside FileRequestCache.
 */
package com.norlavik.service.rest.batch;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MemoryRequestCache implements RequestCache {

    private List<BatchableRequest> requests = new LinkedList<BatchableRequest>();

    public MemoryRequestCache() {
    }
    @Override
    public List<BatchableRequest> getRequests() {
        return this.requests;
    }
    @Override
    public void add(BatchableRequest request) {
        this.requests.add(request);
    }
    public void addAll(Collection<BatchableRequest> requests) {
        this.requests.addAll(requests);
    }
    @Override
    public void remove(BatchableRequest request) {
        // Removes the first element equal to the argument; BatchableRequest keeps Object equality,
        // so only that same instance matches.
        this.requests.remove(request);
    }
}
