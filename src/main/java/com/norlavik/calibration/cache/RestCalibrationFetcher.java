/*
 * Fetches calibrations over REST through the Worker's shared client and a client session, parsing
 * the JSON reply into Calibration objects. fetchAsync runs the same fetch as a task on
 * Worker.executor.
 */
package com.norlavik.calibration.cache;

import com.google.common.util.concurrent.ListenableFuture;
import com.norlavik.model.Calibration;
import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.rest.CalibrationRequest;

import java.io.IOException;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

import org.apache.http.client.HttpResponseException;
import org.codehaus.jackson.map.ObjectMapper;

public final class RestCalibrationFetcher implements CalibrationFetcher
{

    @Override
    @SneakyThrows
    public Calibration[] fetch(String fromDevice, String toDevice)
    {
        Calibration[] calibrations;
        try
        {
            CalibrationRequest request = new CalibrationRequest(fromDevice, toDevice, null);
            // Uses whichever session the iterator yields first. With no sessions next() throws,
            // and the catch below rethrows that as an IOException.
            ClientSession session = Worker.clients.values().iterator().next();
            String json = Worker.restClient.execute(session, request);
            calibrations = new ObjectMapper().readValue(json, Calibration[].class);
            if (calibrations == null) calibrations = new Calibration[0];
        }
        catch (Exception e)
        {
            // A 404 yields an empty array, meaning no calibration is known. Any other failure
            // becomes an IOException, which @SneakyThrows lets escape without a throws clause.
            if (e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 404)
            {
                calibrations = new Calibration[0];
            }
            else
            {
                throw new IOException(e.getMessage());
            }
        }
        return calibrations;
    }

    @Override
    public ListenableFuture<Calibration[]> fetchAsync(final String fromDevice, final String toDevice)
    {
        return Worker.executor.submit(new Callable<Calibration[]>()
        {
            @Override
            public Calibration[] call()
            {
                // An exception from fetch fails the future, so its get() throws
                // ExecutionException.
                return fetch(fromDevice, toDevice);
            }
        });
    }

}
