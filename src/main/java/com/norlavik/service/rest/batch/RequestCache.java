/*
 * Defines the ordered request queue that RestBatchManager adds to, reads and removes from.
 */
package com.norlavik.service.rest.batch;

import java.io.IOException;
import java.util.List;

public interface RequestCache {
    List<BatchableRequest> getRequests();
    void add(BatchableRequest request) throws IOException;
    void remove(BatchableRequest request) throws IOException;
}
