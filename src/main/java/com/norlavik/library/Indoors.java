/*
 * Client-side facade that drives a bound service through Messenger messages. connect binds to
 * Worker; when the connection comes up, IndoorsServiceConnection sends a registration with the
 * stored license key, and the CLIENT_REGISTERED reply, handled by MainListenerHandler, marks the
 * client authenticated and tells the app callback. Every command then passes through sendCommand,
 * which enforces that order. Query methods each create a one-off Handler on the main looper whose
 * Messenger receives the reply and forwards it to the caller's callback. Location listeners get a
 * long-lived Messenger kept in two maps until they are removed or disconnect clears all state.
 */
package com.norlavik.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavik.library.callbacks.DebugInfoCallback;
import com.norlavik.library.callbacks.ImportedBuildingCallback;
import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.callbacks.LoadingBuildingCallback;
import com.norlavik.library.callbacks.OnlineBuildingCallback;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.DebugInfo;
import com.norlavik.library.model.Zone;
import com.norlavik.service.MessageType;
import com.norlavik.service.Worker;
import com.norlavik.shared.Coordinate;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side of the indoors service. Commands are sent as messages to the
 * {@link Worker} service; a building is located by calling
 * {@link Indoors#setLocatedBuilding(Building, LocalizationParameters)
 * setLocatedBuilding}.
 */
public class Indoors  {
    /**
     * The anonymous subclass's enclosing class is Indoors, so the logger is named after this class
     * without writing the class literal.
     */
    private static final Logger LOG = LoggerFactory.getLogger(new Object() {} .getClass().getEnclosingClass());

    /**
     * Set from the result of bindService in connect and cleared by disconnect; sendCommand refuses
     * every message while it is false.
     */
    private boolean bound;
    private ServiceConnection serviceConnection;

    /**
     * Becomes true only in MainListenerHandler on CLIENT_REGISTERED; until then sendCommand
     * accepts only client registration and unregistration.
     */
    private boolean authenticated;
    /**
     * Kept so that onServiceConnected, which runs later, can send it in the registration message.
     */
    private String licenseKey;
    private final Context context;
    /**
     * Null until onServiceConnected wraps the service binder, and set back to null by disconnect.
     */
    private Messenger serviceMessenger;

    /**
     * A Handler built without a looper takes the looper of the thread that creates it, so this
     * object must be constructed on the main thread for the assert in MainListenerHandler to hold.
     */
    private final MainListenerHandler mainHandler = new MainListenerHandler();
    /** application main callback */
    private final Messenger mainMessenger = new Messenger(mainHandler);
    /** notified when the client is registered and on authentication errors */
    private final IndoorsServiceCallback callback;
    /**
     * Keyed by the listener exactly as the caller passed it, so a duplicate registration is
     * detected and removal can send back the Messenger that was registered.
     */
    private final Map<IndoorsLocationListener, Messenger> listenerMessengers = new HashMap<>();
    /** The adapters wrapped around plain listeners: their handlers hold them only weakly. */
    private final Map<IndoorsLocationListener, IndoorsLocationAdapter> wrappingAdapters = new HashMap<>();

    Indoors(final Context context, final IndoorsServiceCallback callback) {
        this.context = context;
        this.callback = callback;
    }

	/**
	 * Every outgoing message goes through here. The checks run in order: bound, connected, then
	 * authenticated, with the two client registration types exempt from the last. Example:
	 * getZones called after connect but before onServiceConnected fails at the second check.
	 */
	private void sendCommand(final Message msg) {
        if (!bound) throw new IllegalStateException("not bound to service, call doBindService first");
        if (serviceMessenger == null) throw new IllegalStateException("no connected to service, wait for onServiceConnected");
        if (!authenticated
                && msg.what != MessageType.SERVICE_REGISTER_CLIENT.ordinal() // allowed without authentication
                && msg.what != MessageType.SERVICE_UNREGISTER_CLIENT.ordinal()) // allowed without authentication
            throw new IllegalStateException("not authenticated" + msg.what + " " + MessageType.SERVICE_REGISTER_CLIENT.ordinal());

        // getData creates a bundle if the message has none, so callers set their data before this
        // point; a later setData would drop the mainListener entry.
        msg.getData().putParcelable("mainListener", mainMessenger);
        // A message without its own reply handler gets its answer on MainListenerHandler, which
        // handles only registration and authentication errors.
        if (msg.replyTo == null) msg.replyTo = mainMessenger; // no callback, direct message to client
        // A failed send is only logged; the caller gets no exception and no callback for this
        // command.
        try {
            serviceMessenger.send(msg);
        } catch (final RemoteException e) {
            LOG.error("Could not send Command " + msg.what + ". Indoors connection broken.");
        }
    }
    
	/**
	 * Explicitly shuts down the connection to the service.
	 */
	void disconnect() {
		// The unregistration is sent only while a service messenger exists, and before unbinding
		// so it still has a connection to travel over.
		if (context != null && serviceConnection != null) {
            if (serviceMessenger != null) {
                // unregister callbacks
                sendCommand(Message.obtain(null, MessageType.SERVICE_UNREGISTER_CLIENT.ordinal()));
                LOG.debug("unregister client");
            }

            // detach our existing connection.
            context.unbindService(serviceConnection);
        }
        // Cleared even when nothing was bound, so the next connect starts a fresh bind and
        // registration, and no messenger or listener of the old connection is used again.
        serviceConnection = null;
        serviceMessenger = null;
        listenerMessengers.clear();
        wrappingAdapters.clear();
        authenticated = false;
        bound = false;
	}

    /**
     * this must be called to connect to the indoors service
     */
    void connect(final String licenseKey) {
        // Stored before the bound check, so a second connect call replaces the key even though no
        // new binding is made.
        this.licenseKey = licenseKey;

        if (bound) { LOG.debug("already bound to indoors service"); return; }

        // BIND_AUTO_CREATE starts the service if it is not running. bindService returns before the
        // connection exists, so commands issued right after connect still fail in sendCommand
        // until onServiceConnected and CLIENT_REGISTERED have both arrived.
        final Intent i = new Intent(context, Worker.class);
        serviceConnection = new IndoorsServiceConnection();
        bound = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

        // On failure bound stays false, so a later connect call attempts the binding again.
        if (!bound) throw new IllegalStateException("Could not bind to Service. Please check if your AndroidManifest.xml is missing the following entries: " +
                "<service" +
                "android:name=\"com.norlavik.service.Worker\"" +
                "android:process=\":remote\" >" +
                "</service>" +
                "<service" +
                "android:name=\"com.norlavik.service.rest.batch.RestBatchService\">" +
                "</service>" +
                "<receiver" +
                "android:name=\"com.norlavik.service.rest.batch.ConnectivityReceiver\"" +
                "android:enabled=\"false\" >" +
                "<intent-filter>" +
                "<action android:name=\"android.net.conn.CONNECTIVITY_CHANGE\" />" +
                "</intent-filter>" +
                "</receiver>");
    }


    /**
     * Adds a directory where map files can be located.
     *
     * @param mapRootDirectory the root directory of your map files
     */
    public void addMapDirectory(final File mapRootDirectory) {
        // The File is sent as a Serializable, and this method always marks the directory as
        // default.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("directory", mapRootDirectory);
        bundle.putBoolean("default", true);

        final Message msg = Message.obtain(null, MessageType.SERVICE_ADD_MAP_DIRECTORY.ordinal());
        msg.setData(bundle);
        sendCommand(msg);
    }

    /** returns true if bound to service */
    boolean isBound() {
        return bound;
    }

    public void disableEvaluationMode() {
        final Message msg = Message.obtain(null, MessageType.SERVICE_EVALUATION_OFF.ordinal());
        sendCommand(msg);
    }

    public void enableEvaluationMode(final EvaluationParameters parameters) {
        // A null argument throws NullPointerException here, before any message is built or sent.
        Preconditions.checkNotNull(parameters, "evaluationParameters must not be null");

        final Bundle bundle = new Bundle();
        bundle.putParcelable("dummyParameters", parameters);

        final Message msg = Message.obtain(null, MessageType.SERVICE_EVALUATION_ON.ordinal());
        msg.setData(bundle);
        sendCommand(msg);
    }

	/**
	 * The reply handler may run several times for one request: each CLIENT_GET_BUILDING message
	 * reports its progress, and buildingLoaded fires only for a message that also carries a
	 * building. CLIENT_ERROR goes to onError, and any other type throws IndoorsException on the
	 * main thread.
	 */
	public void getBuilding(final Building building, final LoadingBuildingCallback loadingCallback) {
		final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (MessageType.values()[msg.what] == MessageType.CLIENT_GET_BUILDING) {
                    final Bundle bundle = msg.getData();
                    // The class loader of a Parcelable type must be set on a received bundle
                    // before getParcelable, otherwise that class may not be found while
                    // unmarshalling.
                    bundle.setClassLoader(Building.class.getClassLoader());

                    loadingCallback.loadingBuilding(bundle.getInt("progress"));
                    final Building b = bundle.getParcelable("building");
                    if (b != null) loadingCallback.buildingLoaded(b);
                } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR) {
                    loadingCallback.onError((IndoorsException) msg.getData().getSerializable("error"));
                } else
                    throw new IndoorsException("getBuilding: unknown msg code");
                return true;
            }
		};

		// Replies run on the main thread whatever thread called getBuilding, and setting this
		// Messenger as replyTo keeps them away from MainListenerHandler.
		final Handler handler = new Handler(Looper.getMainLooper(), callback);
		final Message msg = Message.obtain(null, MessageType.SERVICE_GET_BUILDING.ordinal());
		msg.replyTo = new Messenger(handler);

		final Bundle bundle = new Bundle();
		bundle.putParcelable("building", building);
        msg.setData(bundle);
		sendCommand(msg);
	}

    /**
     * Accepts only CLIENT_GET_DEBUGINFO replies; there is no error branch, so a CLIENT_ERROR reply
     * throws IndoorsException on the main thread.
     */
    public void getDebugInfo(final DebugInfoCallback debugInfoCallback) {
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (MessageType.values()[msg.what] != MessageType.CLIENT_GET_DEBUGINFO) throw new IndoorsException("getDebugInfo: unknown msg code");

                final Bundle bundle = msg.getData();
                bundle.setClassLoader(DebugInfo.class.getClassLoader());
                final DebugInfo info = bundle.getParcelable("debugInfo");
                debugInfoCallback.setDebugInfo(info);

                return true;
            }
        };

        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        final Message msg = Message.obtain(null, MessageType.SERVICE_GET_DEBUGINFO.ordinal());
        msg.replyTo = new Messenger(handler);
        msg.setData(new Bundle());
        sendCommand(msg);
    }

    /**
     * A CLIENT_ERROR reply is turned into an empty list, so the callback cannot tell an error from
     * a building without debug zones.
     */
    public void getDebugZones(final Building building, final ZoneCallback zoneCallback) {
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (MessageType.values()[msg.what] == MessageType.CLIENT_GET_DEBUG_ZONES) {
                    final Bundle bundle = msg.getData();
                    bundle.setClassLoader(Zone.class.getClassLoader());
                    final ArrayList<Zone> zones = bundle.getParcelableArrayList("zones");
                    zoneCallback.setZones(zones);
                } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR) {
                    zoneCallback.setZones(new ArrayList<Zone>());
                } else
                    throw new IndoorsException("getZones: unknown msg code");
                return true;
            }
        };

        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        final Message msg = Message.obtain(null, MessageType.SERVICE_GET_DEBUG_ZONES.ordinal());
        msg.replyTo = new Messenger(handler);

        final Bundle bundle = new Bundle();
        // The building must already carry a map file: a null one throws NullPointerException here,
        // before anything is sent. Only the absolute path travels, not the Building itself.
        bundle.putString("idmFile", building.getIndoorsMapFile().getAbsolutePath());
        msg.setData(bundle);
        sendCommand(msg);
    }

    /**
     * No error branch: any reply other than CLIENT_GET_IMPORTED_BUILDINGS throws IndoorsException.
     * No data is set here, but sendCommand still creates a bundle for the mainListener entry.
     */
    public void getImportedBuildings(final ImportedBuildingCallback importedCallback) {
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (MessageType.values()[msg.what] != MessageType.CLIENT_GET_IMPORTED_BUILDINGS)
                    throw new IndoorsException("getImportedBuildings: unknown msg code");

                final Bundle bundle = msg.getData();
                bundle.setClassLoader(Building.class.getClassLoader());
                final ArrayList<Building> b = bundle.getParcelableArrayList("buildings");

                importedCallback.setImportedBuildings(b);
                return true;
            }
        };

        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        final Message msg = Message.obtain(null, MessageType.SERVICE_GET_IMPORTED_BUILDINGS.ordinal());
        msg.replyTo = new Messenger(handler);

        sendCommand(msg);
    }

    /**
     * As with the zone queries, a CLIENT_ERROR reply yields an empty list rather than an error
     * callback.
     */
    public void getOnlineBuildings(final OnlineBuildingCallback onlineCallback) {
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (MessageType.values()[msg.what] == MessageType.CLIENT_GET_ONLINE_BUILDINGS) {
                    final Bundle bundle = msg.getData();
                    bundle.setClassLoader(Building.class.getClassLoader());
                    final ArrayList<Building> b = bundle.getParcelableArrayList("buildings");

                    onlineCallback.setOnlineBuildings(b);
                } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR) {
                    onlineCallback.setOnlineBuildings(new ArrayList<Building>());
                } else
                    throw new IndoorsException("getOnlineBuildings: unknown msg code");
                return true;
            }
        };

        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        final Message msg = Message.obtain(null, MessageType.SERVICE_GET_ONLINE_BUILDINGS.ordinal());
        msg.replyTo = new Messenger(handler);

        sendCommand(msg);
    }

    /**
     * The endpoints go out as six separate ints, and the route comes back as three parallel int
     * arrays.
     */
    public void getRouteAToB(final Coordinate start, final Coordinate end,
            final RoutingCallback routingCallback) {

        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (MessageType.values()[msg.what] == MessageType.CLIENT_ROUTING_SOLUTION) {

                    final Bundle data = msg.getData();
                    final ArrayList<Coordinate> route = new ArrayList<>();

                    // The length of xs fixes the number of points, so ys and zs must be at least
                    // as long. Example: xs {0, 100}, ys {0, 50}, zs {0, 0} give the route (0,0,0)
                    // then (100,50,0).
                    for (int i = 0; i < data.getIntArray("xs").length; i++)
                        route.add(new Coordinate(data.getIntArray("xs")[i],
                                data.getIntArray("ys")[i], data.getIntArray("zs")[i]));

                    routingCallback.setRoute(route);
                } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR)
                    routingCallback.onError((IndoorsException) msg.getData().getSerializable("error"));
                else
                    throw new IndoorsException("getRouteAToB: unknown msg code");
                return true;
            }
        };

        final Handler handler = new Handler(Looper.getMainLooper(), callback);

        final Message msg = Message.obtain(null, MessageType.SERVICE_ROUTING_A_TO_B.ordinal());
        msg.replyTo = new Messenger(handler);

        final Bundle bundle = new Bundle();
        bundle.putInt("startX", start.x);
        bundle.putInt("startY", start.y);
        bundle.putInt("startZ", start.z);
        bundle.putInt("endX", end.x);
        bundle.putInt("endY", end.y);
        bundle.putInt("endZ", end.z);
        msg.setData(bundle);
        sendCommand(msg);
    }

    /**
     * Checks only for a connected service messenger, not the bound or authenticated state that
     * sendCommand checks. Both messengers are handed to TileRequester through a static call before
     * each new requester is created.
     */
    public TileRequester getTileRequester(final TileRequester.TileRequestCallback tileRequestCallback) {
        if (serviceMessenger == null) throw new IllegalStateException("you have to wait until connected to service");
        TileRequester.setServiceMessenger(serviceMessenger, mainMessenger);
        return new TileRequester(tileRequestCallback);
    }

    /**
     * Sends the map file path and reports zones on the main thread; CLIENT_ERROR gives an empty
     * list and other reply types throw.
     */
    public void getZones(final Building building, final ZoneCallback zoneCallback) {
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (MessageType.values()[msg.what] == MessageType.CLIENT_GET_ZONES) {
                    final Bundle bundle = msg.getData();
                    bundle.setClassLoader(Zone.class.getClassLoader());
                    final ArrayList<Zone> zones = bundle.getParcelableArrayList("zones");
                    zoneCallback.setZones(zones);
                } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR) {
                    zoneCallback.setZones(new ArrayList<Zone>());
                } else
                    throw new IndoorsException("getZones: unknown msg code");
                return true;
            }
        };

        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        final Message msg = Message.obtain(null, MessageType.SERVICE_GET_ZONES.ordinal());
        msg.replyTo = new Messenger(handler);

        final Bundle bundle = new Bundle();
        bundle.putString("idmFile", building.getIndoorsMapFile().getAbsolutePath());
        msg.setData(bundle);
        sendCommand(msg);
    }

	/**
	 * Registration is keyed by the object the caller passes, not by its adapter, so
	 * removeLocationListener must get that same object. A listener that already is an adapter is
	 * used directly.
	 */
	public void registerLocationListener(final IndoorsLocationListener listener) {
        // wrap the listener in an adapter unless it already is one
        final IndoorsLocationAdapter adapter = listener instanceof IndoorsLocationAdapter
                ? (IndoorsLocationAdapter) listener : new IndoorsLocationAdapter(listener);
        // Registering the same listener again sends nothing and keeps the first Messenger.
        if (!listenerMessengers.containsKey(listener)) {
            // The service sends location updates to this Messenger, which delivers them on the
            // adapter's handler.
            final Messenger m = new Messenger(adapter.handler);
            final Bundle bundle = new Bundle();
            bundle.putParcelable("listener", m);

            final Message msg = Message.obtain(null, MessageType.SERVICE_REGISTER_LOCATION_LISTENER.ordinal());
            msg.setData(bundle);
            sendCommand(msg);

            // The maps are updated only after sendCommand returns, so if it throws because the
            // client is not bound, connected or authenticated, nothing is recorded and the call
            // can simply be repeated.
            listenerMessengers.put(listener, m);
            wrappingAdapters.put(listener, adapter);
           LOG.debug("location listener registered: " + listener + " num: " + listenerMessengers.size() + " ");
        } else
            LOG.debug("location listener already registered " + listener);
	}

	/**
	 * A listener not registered through this instance is ignored without any message.
	 */
	public void removeLocationListener(final IndoorsLocationListener listener) {
        if (listenerMessengers.containsKey(listener)) {
            final Messenger m = listenerMessengers.get(listener);
            // Local entries are removed before sending, so even if sendCommand throws, this side
            // no longer holds the listener.
            listenerMessengers.remove(listener);
            wrappingAdapters.remove(listener);

            final Bundle bundle = new Bundle();
            // The Messenger stored at registration is sent, not a new one, because a new Messenger
            // would be a different object from the one the service received.
            bundle.putParcelable("listener", m);
            final Message msg = Message.obtain(null, MessageType.SERVICE_UNREGISTER_LOCATION_LISTENER.ordinal());
            msg.setData(bundle);
            sendCommand(msg);
            LOG.debug("location listener removed: " + listener + " num: " + listenerMessengers.size());
        }

	}

    public void setLocatedBuilding(final Building building, final LocalizationParameters params) {
        // Both checks throw NullPointerException before anything is sent; params is not checked
        // and may be sent as null. Only the map file's absolute path is sent, so the building must
        // come with a map file, such as one from getImportedBuildings or getBuilding.
        Preconditions.checkNotNull(building, "building must not be null");
        Preconditions.checkNotNull(building.getIndoorsMapFile(), "map file must not be null, user #getImportedBuildings or #getBuilding");

        final Bundle bundle = new Bundle();
        bundle.putString("indoorsMapFile", building.getIndoorsMapFile().getAbsolutePath());
        bundle.putParcelable("localizationParams", params);

        final Message msg = Message.obtain(null, MessageType.SERVICE_SET_LOCATED_MAP.ordinal());
        msg.setData(bundle);
		sendCommand(msg);

        LOG.debug("hint map " + building.getIndoorsMapFile().getAbsolutePath());
	}

    /**
     * Sends the user name to the service.
     *
     * @param username the name of the current user
     */
    public void setUsername(final String username) {
        final Bundle bundle = new Bundle();
        bundle.putString("username", username);

        final Message msg = Message.obtain(null, MessageType.SERVICE_USER_NAME.ordinal());
        msg.setData(bundle);
        sendCommand(msg);
    }

    public void startDirectNet() {
        final Message msg = Message.obtain(null, MessageType.SERVICE_START_DIRECTNET.ordinal());
        sendCommand(msg);
    }

    public void stopDirectNet() {
        final Message msg = Message.obtain(null, MessageType.SERVICE_STOP_DIRECTNET.ordinal());
        sendCommand(msg);
    }

	/**
	 * Static, so it holds no reference to an Indoors instance and reaches the state it changes
	 * through IndoorsFactory.getInstance() instead.
	 */
	private static class MainListenerHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Checked only when assertions are enabled.
            assert (Thread.currentThread() == Looper.getMainLooper().getThread()) : "service callback must be called from main thread";
            final Bundle bundle = msg.getData();

            // msg.what is taken as a MessageType ordinal; a value outside that range throws
            // ArrayIndexOutOfBoundsException here.
            switch (MessageType.values()[msg.what]) {
                case CLIENT_REGISTERED:
                    LOG.debug("mainListener: CLIENT_REGISTERED");
                    // The only place authenticated becomes true, which opens sendCommand to all
                    // message types.
                    IndoorsFactory.getInstance().authenticated = true;
                    IndoorsFactory.getInstance().callback.connected();
                    break;
                case CLIENT_ERROR:
                    final IndoorsException ie = (IndoorsException) bundle.getSerializable("error");

                    // Only errors carrying an ErrorCode are expected here; they go to the app
                    // callback and then IndoorsFactory.reset() is called. An error without a code,
                    // or no error at all, ends in AssertionError.
                    if (ie != null && ie.getErrorCode() != null) {
                        LOG.debug("mainListener: CLIENT_ERROR " + ie.getErrorCode().getErrorMessage());
                        IndoorsFactory.getInstance().callback.onError(ie);
                        IndoorsFactory.reset();
                    } else {
                        if (ie != null) ie.printStackTrace();
                        throw new AssertionError("do not use main listener for non auth errors");
                    }

                    break;
                // Every other type falls through to Handler's default handleMessage, which does
                // nothing.
                default: super.handleMessage(msg);
            }
        }
	}

	/**
	 * An inner class rather than a static one, because it writes serviceMessenger and reads
	 * licenseKey of the enclosing instance.
	 */
	private class IndoorsServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName className,
                final IBinder service) {
            // This is called when the connection with the service has been
            // established; messages are sent to the service through a Messenger.

            // setup service messenger
            serviceMessenger = new Messenger(service);
            LOG.debug("onServiceConnected " + className.getClassName());

            // send client registration
            final Bundle bundle = new Bundle();
            bundle.putString("licenseKey", licenseKey);

            final Message msg = Message.obtain(null, MessageType.SERVICE_REGISTER_CLIENT.ordinal());
            msg.setData(bundle);
            // sendCommand lets this registration through without authentication. With no replyTo
            // of its own, the answer goes to MainListenerHandler, whose CLIENT_REGISTERED case
            // completes the handshake.
            sendCommand(msg);
        }

        /**
         * Only logs: serviceMessenger, bound and authenticated keep their values, so later
         * commands still pass the checks in sendCommand.
         */
        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            LOG.debug("onServiceDisconnected " + className.getClassName());
        }
    }
}
