/*
 * Keeps the request queue in a MemoryRequestCache and mirrors it to a JSON file named
 * batched_requests, so queued requests survive restarts. The constructor loads the file. Each add
 * or remove changes memory under the memoryCache lock and then writes the whole list to disk.
 */
package com.norlavik.service.rest.batch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileRequestCache implements RequestCache {

    private static final Logger logger = LoggerFactory.getLogger(FileRequestCache.class.getSimpleName());

    private ObjectMapper mapper = new ObjectMapper();
    private MemoryRequestCache memoryCache = new MemoryRequestCache();

    private File file;
    public FileRequestCache(File dir) throws IOException {
        this.file = new File(dir,"batched_requests");
        load();
    }
    /**
     * readFromDisk swallows parse errors, so an existing file that can't be parsed, an empty one
     * included, loads as no requests.
     */
    private void load() throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        } else {
            List<BatchableRequest> requests = readFromDisk();
            memoryCache.addAll(requests);
        }
    }
    private void save() throws IOException {
        synchronized(memoryCache) {
            FileOutputStream fos = new FileOutputStream(file,true);
            try {
                // Serialises the entire current queue on every change, so disk cost grows with
                // queue length.
                mapper.writeValue(file, getRequests());
            } finally {
                fos.close();
            }
        }
    }
    private List<BatchableRequest> readFromDisk() {
        List<BatchableRequest> requests;
        try {
            requests = mapper.readValue(file,mapper.getTypeFactory().constructCollectionType(List.class, BatchableRequest.class));
        } catch (IOException e) {
            logger.debug("failed to read RequestDiskCache",e);
            requests = new ArrayList<BatchableRequest>();
        }
        return requests;
    }
    @Override
    public List<BatchableRequest> getRequests() {
        synchronized(memoryCache) {
            // returns the live list, not a copy
            return memoryCache.getRequests();
        }
    }
    @Override
    public void add(BatchableRequest request) throws IOException {
        // save runs after this lock is released and takes it again itself, so another thread's
        // change can land in between; save then writes the latest list.
        synchronized(memoryCache){
            memoryCache.add(request);
        }
        save();
    }
    @Override
    public void remove(BatchableRequest request) throws IOException {
        synchronized(memoryCache) {
            memoryCache.remove(request);
        }
        save();
    }
}
