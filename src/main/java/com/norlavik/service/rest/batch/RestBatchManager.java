/*
 * Queues BatchableRequests in a RequestCache and flushes them on a java.util.Timer. It prefers a
 * file-backed cache and falls back to memory if the file can't be created. enqueue and flush share
 * the instance lock, and flush removes each request only after sendRequest returns, so a failure
 * leaves the rest queued for the next run. Subclasses supply the transport by overriding
 * sendRequest, and start must run before setInterval or stop, since both cancel flushTask.
 */
package com.norlavik.service.rest.batch;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RestBatchManager {


    /**
     * Points at the last constructed manager; BatchReporter enqueues through it.
     */
    public static RestBatchManager instance = null;

    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());
    protected RequestCache cache;


    protected Timer timer;
    protected int interval;
    protected FlushTask flushTask;

    public RestBatchManager(File dir, int interval) {
        this.interval = interval;
        // The Timer starts its thread here even if start is never called.
        this.timer = new Timer("RestBatchManager-Timer");
        try {
            cache = new FileRequestCache(dir);
        } catch (IOException e) {
            logger.debug("couldn't create RequestDiskCache, falling back to RequestTemporaryCache",e);
            cache = new MemoryRequestCache();
        }
        instance = this;
    }
    public void start() {
        // Caps the first delay at 30 seconds: with a 60000 ms interval the first run comes after
        // 30000 ms, then every 60000 ms.
        int initialDelay = Math.min(30000, this.interval);

        this.flushTask = new FlushTask();
        timer.schedule(flushTask, initialDelay, interval);
    }

    public void setInterval(int interval) {
        this.interval = interval;
        restartTimer();
    }

    public void sendRequest(BatchableRequest request){
        request.addHeader("x-indoors-client-time",System.currentTimeMillis() + "");
    }

    public void stop() {
        flushTask.cancel();
        timer.cancel();
    }

    public synchronized void enqueue(BatchableRequest request) {
        try {
            cache.add(request);
        } catch (IOException e) {
            logger.error("couldn't enqueue request",e);
        }
    }

    protected void restartTimer() {
        flushTask.cancel();
        // Drops the cancelled task from the timer queue; the new task waits a full interval before
        // its first run.
        timer.purge();
        this.flushTask = new FlushTask();
        timer.schedule(flushTask, interval, interval);
    }

    /**
     * Synchronized so the timer thread and the service never flush at once. A request is removed
     * from the cache only after sendRequest returns, so a failure leaves it and everything after
     * it queued.
     */
    public synchronized void flush() throws IOException {
        // Iterates a snapshot because cache.remove changes the live list returned by getRequests.
        List<BatchableRequest> cacheCopy = new ArrayList<BatchableRequest>(cache.getRequests());

        Multimap<String, BatchableRequest> batchablesMap = ArrayListMultimap.create();
        List<BatchableRequest> singleRequests = Lists.newArrayList();

        for (BatchableRequest request : cacheCopy) {
            if (request.isWrappable()) {
                batchablesMap.put(request.getEndpoint(), request);
            } else {
                singleRequests.add(request);
            }
        }

        // send any individual requests
        for (BatchableRequest singleRequest : singleRequests){
            // the subclass sends the request; this base version only adds the client-time header.
            sendRequest(singleRequest);
            cache.remove(singleRequest);
        }

        // wrap and send any wrappable requests
        for (String endpoint : batchablesMap.keySet()) {
            BatchableRequest supervisingRequest = new BatchableRequest();
            Collection<BatchableRequest> requests = batchablesMap.get(endpoint);
            BatchableRequest firstRequest = Iterables.getFirst(requests, null);
            supervisingRequest.setEndpoint(endpoint);
            // Every request under one endpoint is sent with the first one's method; the assert
            // below checks this only when assertions are enabled.
            supervisingRequest.setMethod(firstRequest.getMethod());
            List<Object> data = Lists.newArrayList();

            for (BatchableRequest request : requests){
                assert(request.getMethod()==supervisingRequest.getMethod()) : "The method should always be the same";
                // Headers from all wrapped requests merge into one map, so for a shared key the
                // later request's value wins.
                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()){
                    supervisingRequest.addHeader(entry.getKey(),entry.getValue());
                }
                data.add(request.getData());
            }
            // Example: wrappable A and C for endpoint e1 become one request to e1 with data
            // [A.data, C.data]; only that combined request goes through sendRequest.
            supervisingRequest.setData(data);
            sendRequest(supervisingRequest);
            for (BatchableRequest wrapped : requests){
                cache.remove(wrapped);
            }
        }

    }

    private class FlushTask extends TimerTask {
        @Override
        public void run() {
            try {
                flush();
            } catch (IOException e) {
                logger.info("couldn't send requests",e);
            }
        }

    }
}
