/*
 * Simulates positions for a client in dummy mode. start() launches a thread that picks a map,
 * either the parameters' building or a random one among the session's buildings, and opens a
 * BuildingCache for it. About every 1.1 s while dummy listeners exist, it moves a random-walk
 * position and makes four nearby candidate points. It sends floor, position and debug messages to
 * each dummy listener. Messages are sent only when a value differs from the last one sent.
 * setParameters must come before start(), and stop() ends and joins the thread.
 */
package com.norlavik.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.common.base.Preconditions;
import com.norlavik.library.EvaluationParameters;
import com.norlavik.model.Floor;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluationProvider {
    private static final Logger LOG = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());
    private final ClientSession client;
    private final Random random = new Random();
    private EvaluationParameters parameters;
    private EvaluationThread thread;
    private BuildingCache cache;
    private Coordinate lastPosition;
    private Collection<Coordinate> candidates;
    private int accuracy;

    public EvaluationProvider(ClientSession client) {
        this.client = client;
    }

    /**
     * Keeps x within 0..width. For example, with width 20000, -300 becomes 0 and 20500 becomes
     * 20000. clampHeight does the same for y.
     */
    private int clampWidth(int x, Floor floor) {
        if (x < 0) x = 0;
        else if (x > floor.getMmWidth()) x = floor.getMmWidth();
        return x;
    }

    private int clampHeight(int y, Floor floor) {
        if (y < 0) y = 0;
        else if (y > floor.getMmHeight()) y = floor.getMmHeight();
        return y;
    }

    private void publishPosition(Coordinate coordinate, int accuracy) {
        // A floor change is sent only on the first position or when z differs. A position update
        // is sent only when x or y differs, so a move to another floor at the same x and y sends
        // only the floor change.
        if (lastPosition == null || lastPosition.z != coordinate.z) {
            Message m = LocationNotifier.createFloorChangedMessage(coordinate);
            send(m);
        }
        if (lastPosition == null || lastPosition.x != coordinate.x || lastPosition.y != coordinate.y) {
            Message m = LocationNotifier.createPositionUpdateMessage(coordinate, accuracy);
            send(m);
        }
        lastPosition = coordinate;
    }

    private void sendCandidates(Collection<Coordinate> c) {
        // The candidate debug message is sent only when the collection differs from the last one.
        if (this.candidates == null || !this.candidates.equals(c)) {
            final Bundle data = new Bundle();
            final ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>(c);
            data.putSerializable("candidates", coordinates);
            final Message m = Message.obtain(null, MessageType.CLIENT_DEBUG.ordinal());
            m.setData(data);
            send(m);
        }
        candidates = c;
    }

    public Coordinate getPosition() {
        return lastPosition;
    }

    void send(Message msg) {
        // A listener whose send fails is removed during the loop, which CopyOnWriteArrayList
        // allows because the loop runs over a snapshot.
        for (Messenger c : client.dummyListeners) {
            try {
                c.send(Message.obtain(msg)); // a Message is sent once only, so each listener gets a copy
            } catch (RemoteException e) {
                LOG.warn("dead messenger: " + c + " - removing");
                client.dummyListeners.remove(c);
            }
        }
    }

    public void setParameters(EvaluationParameters parameters) {
        this.parameters = parameters;
    }

    public BuildingCache getIndoorMap() {
        return cache;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void start() {
        // Throws NullPointerException if setParameters was never called.
        Preconditions.checkNotNull(parameters, "no evaluation parameters provided");
        // Calling start() while the thread is alive does nothing.
        if (thread == null || !thread.isAlive()) {
            thread = new EvaluationThread();
            thread.start();
            LOG.debug("started");
        }
    }

    public void stop() {
        if (thread != null) {
            // Clearing the flag ends the loop. The interrupt wakes the thread from its sleep, and
            // join waits until it has finished.
            thread.running = false;
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag, since catching the exception cleared it.
                Thread.currentThread().interrupt(); // re-interrupt
            }
            thread = null;
            LOG.debug("stopped");
        }
    }


    private class EvaluationThread extends Thread {
        private volatile boolean running = true;

        public EvaluationThread() {
            super("EvalutationProvider");
        }

        @Override
        public void run() {
            File mapFile = null;
            // This is the same monitor LocationHolder.addListener holds, so adding a dummy
            // listener waits until the map is loaded and its replay sees the loaded cache.
            synchronized (EvaluationProvider.this) {
                if (parameters.getBuilding() != null) {
                    mapFile = parameters.getBuilding().getIndoorsMapFile();
                } else {

                    final ArrayList<File> fileList = new ArrayList<File>(); // get the files we can
                    // use for dummy mode
                    fileList.addAll(client.dummyBuildings.keySet());
                    fileList.addAll(client.buildings.keySet());
                    // With no buildings, mapFile stays null and the check below logs an error and
                    // ends the thread.
                    if (fileList.size() > 0) {
                        // use a random map
                        mapFile = fileList.get(random.nextInt(fileList.size()));
                    }
                }

                // The map file must belong to this session, even when it comes from the
                // parameters.
                if (client.buildings.containsKey(mapFile) || client.dummyBuildings.containsKey(mapFile)) {

                    Message m = LocationNotifier.createLoadingBuildingMessage();
                    send(m);

                    cache = new BuildingCache(mapFile);
                    // On failure the thread ends before any building-entered message is sent.
                    if (!cache.open()) {
                        LOG.error("init building error");
                        return;
                    }

                    m = LocationNotifier.createBuildingEnteredMessage(cache);
                    send(m);
                } else {
                    LOG.error("no building found for evaluation mode");
                    return;
                }
            }
            LOG.debug("loaded map " + cache.getBuilding().getName());

            // evaluate dummy mode
            long lastFloorChange = 0;
            while (running) {
                try {
                    // The interrupt from stop() cuts the sleep short, and the flag is then checked
                    // at the top of the loop.
                    Thread.sleep(1100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt(); // re-interrupt
                }

                // With no dummy listeners, the tick does nothing but the thread keeps running.
                if (client.dummyListeners.size() != 0) {
                    int floorZ = 0;
                    int x, y, z;
                    Floor floor;

                    if (lastPosition == null) floorZ = 0;
                    else floorZ = lastPosition.z;

                    // calculate if the floor should be changed
                    if (parameters.getFloorchangeInterval() != 0 &&
                            lastFloorChange < System.currentTimeMillis() - parameters.getFloorchangeInterval()) {
                        floorZ = random.nextInt(cache.getBuilding().getFloors().size());
                        lastFloorChange = System.currentTimeMillis();
                    }

                    // floorZ is used as an index into the floors map's values in iteration order.
                    floor = (Floor) cache.getBuilding().getFloors().values().toArray()[floorZ];

                    if (lastPosition == null) { // assign random position
                        // The first position is uniform over the floor.
                        x = random.nextInt(floor.getMmWidth());
                        y = random.nextInt(floor.getMmHeight());
                        z = floorZ;
                    } else {
                        // wander around
                        x = lastPosition.x + (random.nextInt() % 1000);
                        // As for x above, the remainder of a signed random int lies in -999..999,
                        // so each axis moves by at most 999 per tick before clamping.
                        y = lastPosition.y + (random.nextInt() % 1000);
                        z = floorZ;
                        x = clampWidth(x, floor);
                        y = clampHeight(y, floor);
                    }

                    // random accuracy between 500 and 4999
                    accuracy = random.nextInt(5000 - 500) + 500;
                    final Coordinate coord = new Coordinate(x, y, z);
                    publishPosition(coord, accuracy);

                    final List<Coordinate> coordList = new ArrayList<Coordinate>();
                    // The first entry is the published position itself, followed by four scattered
                    // candidates.
                    coordList.add(coord);

                    // random candidates
                    for (int i = 0; i < 4; i++) {
                        // The remainder lies in -(spread-1)..spread-1. A spread of 0 makes the %
                        // throw ArithmeticException.
                        int randX = x + (random.nextInt() % parameters.getCandidateSpread());
                        int randY = y + (random.nextInt() % parameters.getCandidateSpread());
                        randX = clampWidth(randX, floor);
                        randY = clampHeight(randY, floor);
                        coordList.add(new Coordinate(randX, randY, z));
                    }

                    sendCandidates(coordList);
                }
            }

            // Reached once stop() has cleared the running flag.
            cache.close();
        }
    }
}
