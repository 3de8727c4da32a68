/*
 * An IntentService that flushes the persisted queue once per intent on its worker thread, using
 * its own RestClient and ServiceBatchManager created in onCreate. On success it disables
 * ConnectivityReceiver. If flush throws IOException, it enables the receiver so the next CONNECTED
 * broadcast restarts the service and tries again.
 */
package com.norlavik.service.rest.batch;

import android.app.IntentService;
import android.content.Intent;

import com.norlavik.service.rest.RestClient;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestBatchService extends IntentService {

    private static final Logger logger = LoggerFactory.getLogger(ServiceBatchManager.class.getSimpleName());

    private RestClient apiClient;

    private ServiceBatchManager batchManager;

    public RestBatchService() {
        super(RestBatchService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.apiClient = new RestClient();
        // Constructing the manager also makes it RestBatchManager.instance and loads the
        // batched_requests file from the cache directory.
        this.batchManager = new ServiceBatchManager(this,apiClient);
    }

    @Override
    public void onDestroy() {
        // the manager's timer is never scheduled here: its thread ends with the service
        batchManager.timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // send all enqueued requests
            batchManager.flush();
            // everything sent, stop listening for connectivity changes
            ConnectivityReceiver.setReceiverEnabled(this, false);
        } catch (IOException e) {
            logger.info("couldn't send all requests, trying again on next connectivity change",e);
            ConnectivityReceiver.setReceiverEnabled(this, true);
        }
    }
}
