/*
 * Implements the HTTP transport for the batch queue: sendRequest turns a BatchableRequest into an
 * Apache HttpClient PUT or POST with a UTF-8 JSON body, and any status other than 200 counts as a
 * failure. It stores its queue under the context's cache directory and, once started, flushes
 * every 60 seconds. start hands flushing to the timer and disables ConnectivityReceiver. stop
 * cancels the timer and starts RestBatchService to flush whatever remains.
 */
package com.norlavik.service.rest.batch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norlavik.util.ProtocolConstants;
import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.rest.RestClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceBatchManager extends RestBatchManager {

    private static final Logger logger = LoggerFactory.getLogger(ServiceBatchManager.class.getSimpleName());

    private RestClient apiClient;

    private Context context;
    public ServiceBatchManager(Context context, RestClient apiClient) {
        super(context.getCacheDir(),60*1000);
        this.context = context;
        this.apiClient = apiClient;
    }


    private void runInBackground(Runnable runnable) {
        Worker.executor.execute(runnable);
    }

    @Override
    public void start() {
        super.start();
        ConnectivityReceiver.setReceiverEnabled(context,false);
    }


    public void addHeaders(ClientSession s, BatchableRequest req) {
        req.addHeader("x-indoors-api-key", s.getUserId());
        req.addHeader("x-indoors-uid", ProtocolConstants.INSTANCE.id + "");
    }

    @Override
    public void sendRequest(BatchableRequest request){
        try {
        super.sendRequest(request);
        try {
            final Uri.Builder uriBuilder = RestClient.buildUri(request.getEndpoint()).buildUpon();

            HttpRequestBase httpRequest;
            if (request.getMethod() == BatchableRequest.RequestMethod.PUT) {
                httpRequest = new HttpPut(uriBuilder.build().toString());
            }else if (request.getMethod() == BatchableRequest.RequestMethod.POST) {
                httpRequest = new HttpPost(uriBuilder.build().toString());
            } else {
                throw new RuntimeException("unimplemented method requested");
            }
            for (Map.Entry<String,String> entry : request.getHeaders().entrySet()) {
                httpRequest.addHeader(entry.getKey(),entry.getValue());
            }
            // The cast below holds because both branches build an HttpPut or HttpPost, and both
            // accept a body entity.
            String data = Worker.jsonMapper.writeValueAsString(request.getData());
            ((HttpEntityEnclosingRequest)httpRequest).setEntity(new StringEntity(data,"UTF-8"));

            HttpResponse response = apiClient.getHttpClient().execute(httpRequest);
            // Consuming the body releases the connection back to the client even though only the
            // status is read.
            response.getEntity().consumeContent();
            // Only exactly 200 counts as success; a 201 or 204 also raises IOException and leaves
            // the request queued.
            if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                logger.warn("'"+response.getStatusLine().getReasonPhrase()+"' sending to " + request.getEndpoint() );
                // not taken: the request stays queued
                throw new IOException(response.getStatusLine().toString());
            }
        } catch (Exception e) {
            logger.error("couldn't execute request",e);
            // Only IOException is rethrown to flush. Other exceptions, such as the
            // unimplemented-method one, are logged and the call ends normally.
            if (e instanceof IOException) throw (IOException)e;
        }} catch (Throwable t) {
            // rethrows checked exceptions without declaring them
            throw ServiceBatchManager.<RuntimeException>sneakyThrow(t);
        }

    }
    @Override
    public void stop() {
        super.stop();
        context.startService(new Intent(context,RestBatchService.class));
    }

    public void enqueueInBackground(final BatchableRequest request) {
        // Runs enqueue on Worker.executor so the caller doesn't wait on the manager lock or on the
        // disk write in FileRequestCache.add.
        runInBackground(new Runnable() {
            @Override
            public void run() {

                enqueue(request);

            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
