/*
 * Handles messages that add or remove location listeners and switch a client between real and
 * dummy mode. The client is found in Worker.clients by msg.replyTo, and an unknown sender is only
 * logged. In real mode, listeners join the session's list and are fed by the shared Worker.locator
 * and locationEngine. A new listener first gets the current building, floor and position, and an
 * error message if the locator is not calibrated. The engine stops when no session has real
 * listeners. In dummy mode, listeners are fed by the session's EvaluationProvider, which starts
 * and stops with them.
 */
package com.norlavik.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.EvaluationParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationHolder {

    private static final Logger LOG = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());


    private void addLocationListener(ClientSession client, final Messenger messenger) {
        // The replay follows the order building entered, floor changed, then position update, the
        // same order EvaluationProvider uses.
        synchronized (Worker.locator) {
            client.listeners.add(messenger);
            if (Worker.locator.getIndoorMap() != null) { // building was already loaded
                Worker.locator.sendMessage(messenger, LocationNotifier.createBuildingEnteredMessage(Worker.locator
                        .getIndoorMap()));
            }
            if (Worker.locator.getLastCoordinate() != null) { // position was already received
                Worker.locator.sendMessage(messenger, LocationNotifier.createFloorChangedMessage(
                        Worker.locator.getLastCoordinate()));
                Worker.locator.sendMessage(messenger, LocationNotifier.createPositionUpdateMessage(
                        Worker.locator.getLastCoordinate(), Worker.locator.getLastAccuracy()));
            }
            if (!Worker.locator.isCalibrated()) { // not calibrated yet
                Worker.locator.sendMessage(messenger, LocationNotifier.createErrorMessage());
            }
        }

        // start the location engine
        Worker.locationEngine.start();
    }

    //リスナーを削除する
    private void removeLocationListener(ClientSession client, final Messenger messenger) {
        // The listener is removed before the scan, so it does not keep the engine alive.
        client.listeners.remove(messenger);

        // stop the location engine if no client has listeners left
        boolean keepAlive = false;
        // The engine is shared, so listeners of every session count, not just this one.
        for (ClientSession c : Worker.clients.values()) {
            if (!c.listeners.isEmpty()) {
                keepAlive = true;
                break;
            }
        }

        if (!keepAlive) {
            Worker.locationEngine.stop();
        }

    }

    //locationListenerの追加
    void addListener(final Message msg) {
        final ClientSession client = Worker.clients.get(msg.replyTo);
        if (client != null) {
            final Messenger listener = msg.getData().getParcelable("listener");

            if (!client.dummyMode) { // REAL MODE
                LOG.debug("added location listener for " + msg.replyTo);
                addLocationListener(client, listener);
            } else { // DUMMY MODE
                // This is the monitor the evaluation thread holds while it loads its map, so the
                // replay below either waits for the load or sees no map yet.
                synchronized (client.evaluation) {
                    client.dummyListeners.add(listener);
                    LOG.debug("added dummy listener for " + msg.replyTo + " num: " + client.dummyListeners.size());
                    if (client.evaluation.getIndoorMap() != null) { // building was already loaded
                        Worker.locator.sendMessage(listener, LocationNotifier.createBuildingEnteredMessage(client.evaluation.getIndoorMap()));
                    }
                    if (client.evaluation.getPosition() != null) { // position was already received
                        Worker.locator.sendMessage(listener, LocationNotifier.createFloorChangedMessage(client.evaluation.getPosition()));
                        Worker.locator.sendMessage(listener,
                                LocationNotifier.createPositionUpdateMessage(client.evaluation.getPosition(), client.evaluation.getAccuracy()));
                    }

                    // start dummy motion
                    if (!client.dummyListeners.isEmpty()) {
                        // Does nothing while the evaluation thread is alive. Throws if
                        // enableDummyMode never supplied parameters.
                        client.evaluation.start();
                    }
                }

            }
        } else {
            LOG.warn("cant register location listener: client null");
        }
    }

    void removeListener(final Message msg) {
        final Messenger listener = msg.getData().getParcelable("listener");
        final ClientSession client = Worker.clients.get(msg.replyTo);
        if (client != null) {
            if (!client.dummyMode) { // REAL MODE
                LOG.debug("removed location listener for " + msg.replyTo);
                removeLocationListener(client, listener);
            } else { // DUMMY MODE
                client.dummyListeners.remove(listener);

                LOG.debug("removed dummy listener for " + msg.replyTo + " num: " + client.dummyListeners.size());

                // stop() joins the evaluation thread, so this handler waits until the simulation
                // has ended.
                if (client.dummyListeners.isEmpty()) {
                    client.evaluation.stop();
                }
            }
        } else {
            LOG.warn("cant remove location listener: client null");
        }
    }

    void enableDummyMode(final Message msg) {
        final ClientSession client = Worker.clients.get(msg.replyTo);
        if (client != null) {
            Bundle data = msg.getData();
            // The class loader must be set before getParcelable so the Bundle can unmarshal
            // EvaluationParameters.
            data.setClassLoader(EvaluationParameters.class.getClassLoader());
            EvaluationParameters parameters = data.getParcelable("dummyParameters");
            client.evaluation.setParameters(parameters);
            // Set before the move, so listeners added afterwards go straight to the dummy list.
            client.dummyMode = true;
            // move listeners to dummy listeners
            for (Messenger m : client.listeners) {
                // removeLocationListener removes from the list being iterated. The snapshot
                // iteration of CopyOnWriteArrayList still visits every listener, and the engine
                // stops once no session has real listeners left.
                removeLocationListener(client, m);
                client.dummyListeners.add(m);
            }

            if (!client.dummyListeners.isEmpty()) {
                // If no listeners were moved, the evaluation starts later, when addListener adds
                // the first dummy listener.
                client.evaluation.start();
            }
        }
    }

    void disableDummyMode(final Message msg) {
        final ClientSession client = Worker.clients.get(msg.replyTo);
        if (client != null && client.evaluation != null) {
            // Stopping first ends the simulated messages before the listeners move. Each moved
            // listener then gets the real-mode replay and starts the engine through
            // addLocationListener.
            client.evaluation.stop();
            client.dummyMode = false;
            // move dummy listeners to normal listeners
            for (Messenger m : client.dummyListeners) {
                addLocationListener(client, m);
                client.dummyListeners.remove(m);
            }
        }
    }

}
