package com.norlavik.service.rest.batch;

import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;

/**
 * Adds headers taken from the Worker's client sessions.
 */
public class WorkerBatchReporter extends BatchReporter {

    @Override
    public void addHeaders(BatchableRequest req) {
        // take the first client session for the request headers
        ClientSession s = Worker.clients.values().iterator().next();

        Worker.batchUploader.addHeaders(s,req);
    }
}
