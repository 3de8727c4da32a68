/*
 * Builds report payloads for unknown networks and unavailable calibrations and wraps each one in a
 * PUT BatchableRequest with JSON headers. The subclass then adds its own headers through
 * addHeaders, and the request goes to the queue in RestBatchManager.instance. A RestBatchManager
 * must have been constructed before any report, because both report methods enqueue through that
 * static field. Each reporter instance reports a given unknown network at most once, using
 * reportedNetworks.
 */
package com.norlavik.service.rest.batch;

import com.norlavik.model.Building;
import com.norlavik.model.Network;
import com.norlavik.model.UnavailableCalibration;
import com.norlavik.model.UnknownNetwork;

import java.util.Collection;
import java.util.HashSet;

public abstract class BatchReporter {

    /**
     * Set by the constructor to the most recently created reporter.
     */
    public static BatchReporter instance;
    private Building building;
    private Collection<Network> reportedNetworks;

    public void reportUnknownCalibration(String fromDeviceName, String toDeviceName, double[] data){
        UnavailableCalibration calibration = new UnavailableCalibration();
        calibration.setFromDeviceName(fromDeviceName);
        calibration.setToDeviceName(toDeviceName);

        final BatchableRequest req = new BatchableRequest();
        req.setEndpoint("calibration/unknown");
        req.setMethod(BatchableRequest.RequestMethod.PUT);
        req.setData(calibration);
        req.addHeader("Character-Encoding", "UTF-8");
        req.addHeader("Content-Type", "application/json");

        addHeaders(req);
        RestBatchManager.instance.enqueue(req);
    }

    public BatchReporter() {
        super();
        instance = this;
        reportedNetworks = new HashSet<Network>();
    }

    public void setBuilding(Building b){
        this.building = b;
    }
    /**
     * Synchronized so the contains check and the final add act as one step across threads. The
     * network joins reportedNetworks only after it is enqueued, so when building is unset the
     * exception leaves it unrecorded and a later call reports it again.
     */
    public synchronized void reportUnknownNetwork(Network network) {
        if (!reportedNetworks.contains(network)) {

            if (building == null) {
                throw new IllegalStateException("currentBuilding not set!");
            }
            final UnknownNetwork unknownNetwork = new UnknownNetwork();
            unknownNetwork.setBuilding(building);
            unknownNetwork.setBssid(network.getBssid());
            unknownNetwork.setNetworktype(network.getNetworktype());

            final BatchableRequest req = new BatchableRequest();
            req.setEndpoint("network/unknown");
            req.setMethod(BatchableRequest.RequestMethod.PUT);
            req.setData(unknownNetwork);
            req.addHeader("Character-Encoding", "UTF-8");
            req.addHeader("Content-Type", "application/json");

            addHeaders(req);
            RestBatchManager.instance.enqueue(req);

            reportedNetworks.add(network);
        }
    }
    public void reportUnknownNetworks(Collection<Network> networks) {
        for (Network network : networks) {
            reportUnknownNetwork(network);
        }
    }
    public abstract void addHeaders(BatchableRequest req);
}
