/*
 * Runs a bound Android service that answers indoor-map clients over Messenger IPC. Every request
 * reaches one static handler thread, is dispatched by message type in IncomingHandler, and is
 * answered with Messages sent to the client's replyTo Messenger. State is held in static fields
 * shared by all clients: sessions keyed by their Messenger, buildings parsed from downloaded map
 * files, the REST client, and the locating controller, notifier and listener hub created in
 * onCreate. Registration checks a license key, then later requests list, download and unpack maps,
 * return tile paths, zones and routes, with calibration fetching and pathfinding running on a
 * shared thread pool.
 */
package com.norlavik.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.bugsense.trace.BugSenseHandler;
import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.LocalizationParameters;
import com.norlavik.library.model.DebugInfo;
import com.norlavik.library.model.TileKey;
import com.norlavik.locating.LocatingController;
import com.norlavik.calibration.cache.CalibrationManager;
import com.norlavik.calibration.cache.JsonDiskCache;
import com.norlavik.calibration.cache.RestCalibrationFetcher;
import com.norlavik.model.Building;
import com.norlavik.model.FeatureEnum;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.WayPoint;
import com.norlavik.model.Zone;
import com.norlavik.network.OobServer;
import com.norlavik.pathfinding.PathfindingTask;
import com.norlavik.service.rest.AuthRequest;
import com.norlavik.service.rest.BuildingListRequest;
import com.norlavik.service.rest.MapFileRequest;
import com.norlavik.service.rest.RestClient;
import com.norlavik.service.rest.batch.ServiceBatchManager;
import com.norlavik.service.rest.batch.WorkerBatchReporter;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handler, messenger and all state are static, so every Service instance shares them; the
 * instance itself only supplies the lifecycle hooks onBind, onCreate and onDestroy.
 */
public final class Worker extends Service {

    /**
     * A cached pool starts a thread per concurrent task and reuses idle ones; daemon threads do
     * not keep the process alive. The listening decorator returns ListenableFutures so routing can
     * attach a callback. Every thread gets the same name, because the name format holds no %d
     * placeholder.
     */
    public final static ListeningExecutorService executor = MoreExecutors.listeningDecorator(
            Executors.newCachedThreadPool(
                    new ThreadFactoryBuilder().setNameFormat("WorkerExecutor").setDaemon(true).build()
            )
    );
    /**
     * The anonymous Object subclass's enclosing class is Worker, so the logger gets Worker's name
     * and falls under the com.norlavik.service DEBUG level set in the static configuration below.
     */
    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());
    /**
     * Volatile because onCreate sets it on the main thread while the handler thread and pool
     * threads read it through getAppContext.
     */
    private static volatile Context appContext;
    /**
     * Resolved once, at class initialization, under the external storage root; File(parent, child)
     * treats the leading slash of the child as a separator under the parent.
     */
    public final static File externalDataDir = new File(
            Environment.getExternalStorageDirectory(),
            "/Android/data/com.norlavik.library"
    );
    /**
     * Downloaded maps are stored here as "<buildingId>.idp". loadOfflineMaps scans this directory,
     * and the building-list and download cases build the same file names to look buildings up.
     */
    public final static File onlineMapsDir = new File(externalDataDir, "online_maps/");
    /**
     * Stores license expiry times and feature sets per key; it is null until onCreate assigns it.
     */
    public static LibraryPreferences licenseStore;
    /**
     * Keyed by the client's reply Messenger, which compares equal by its underlying binder, so
     * repeated messages from one client find the same session. A concurrent map is used because
     * sendBundle may remove entries from callback threads as well as from the handler thread.
     */
    public static final ConcurrentHashMap<Messenger, ClientSession> clients
            = new ConcurrentHashMap<Messenger, ClientSession>();
    /**
     * Maps each downloaded map file to its parsed building and is shared by all clients.
     * loadOfflineMaps fills it at startup and a successful download adds to it.
     */
    final static HashMap<File, Building> onlineBuildings = new HashMap<File, Building>();
    public static RestClient restClient = new RestClient();
    public static ObjectMapper jsonMapper = new ObjectMapper();
    public static LocationNotifier locator;
    static LocationHolder listenerHub;
    static LocatingController locationEngine;
    public static ServiceBatchManager batchUploader;
    public static String userName;
    /**
     * Stays null until the first registered client starts the calibration fetch;
     * onClientRegistered checks it so the fetch is submitted once per process.
     */
    public static volatile ListenableFuture<Void> calibrationFuture;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * A null replyTo is ignored. When the send fails with RemoteException the client process is
     * gone, so its session is dropped from clients and later lookups no longer find it.
     */
    public static void sendBundle(Messenger replyTo, int messageType, Bundle data) {
        if (replyTo == null) return;
        try {
            // The message type is sent as the MessageType ordinal, so both sides must use the same
            // enum order.
            Message msg = Message.obtain(null, messageType);
            msg.setData(data);
            replyTo.send(msg);
        } catch (RemoteException e) {
            logger.warn("client dead " + replyTo);
            if (clients.containsKey(replyTo)) {
                clients.remove(replyTo);
            }
        }
    }

    /**
     * Sends the exception, serialized under "error", in a CLIENT_ERROR message. Unlike sendBundle
     * it does not remove a dead client, and it needs a non-null replyTo.
     */
    public static void sendError(Messenger replyTo, IndoorsException exception) {
        Message msg = Message.obtain(null, MessageType.CLIENT_ERROR.ordinal());
        Bundle bundle = new Bundle();
        bundle.putSerializable("error", exception);
        msg.setData(bundle);
        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Submits the calibration fetch on the first call only; later registrations just log.
     * Exceptions thrown inside call() end up in the future and are not logged here.
     */
    static void onClientRegistered(final ClientSession sess) {
        logger.debug(" client registered " + sess + ", num clients: " + clients.size());
        if (calibrationFuture == null) {
            calibrationFuture = executor.submit(
                    new Callable<Void>() {
                        @Override
                        public Void call() {
                            CalibrationManager cm = CalibrationManager.INSTANCE;
                            cm.fetchCalibrations(DeviceInfo.describeDevice(), null);
                            return null;
                        }
                    }
            );
        }
    }


    /**
     * Progress is a percentage on the CLIENT_GET_BUILDING message type. The download reports 0 to
     * 80, buildIdmCache reports 81, 85 and 95, and the building parcel is attached only to the
     * final 100 message.
     */
    private static void sendBuildingProgress(Messenger clientMessenger, int progress, com.norlavik.library.model.Building building) {
        Message msg = Message.obtain(null, MessageType.CLIENT_GET_BUILDING.ordinal());
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        if (building != null)
            bundle.putParcelable("building", building);
        msg.setData(bundle);
        try {
            clientMessenger.send(msg);
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Unpacks a map archive into its cache directory once, then opens the contained indoors.db
     * read-only and reads the building from it. An existing cache directory is reused without
     * extracting again. If mkdirs fails the method returns with no further message, so the
     * client's last progress is 85.
     */
    private static void buildIdmCache(Messenger clientMessenger, File idmFile) {
        sendBuildingProgress(clientMessenger, 81, null);
        File cacheDir = BuildingCache.cacheDirFor(idmFile);
        sendBuildingProgress(clientMessenger, 85, null);
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs())
                return;
            else {
                // Extraction runs only when the directory was just created, so a later change to
                // the archive is not picked up by this path.
                ZipExtractor.unzip(idmFile, cacheDir);
            }
        }
        sendBuildingProgress(clientMessenger, 95, null);
        File indoorsDbFile = new File(cacheDir, "indoors.db");
        SQLiteDatabase db = null;
        try {
            // NO_LOCALIZED_COLLATORS skips Android's locale collator setup, which would otherwise
            // need the android_metadata table and write access.
            db = SQLiteDatabase.openDatabase(
                    indoorsDbFile.getAbsolutePath(),
                    null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Building sBuilding = IndoorsDbReader.loadBuilding(db);
            if (sBuilding == null) {
                sendError(clientMessenger, new IndoorsException("no building in indoors.db"));
                return;
            }
            // The client receives the building together with the map file and the cache directory
            // where the archive was extracted.
            sendBuildingProgress(clientMessenger, 100, new com.norlavik.library.model.Building(sBuilding, idmFile, cacheDir));
        } catch (SQLException e1) {
            logger.error("buildIdmCache: " + e1.getMessage(), e1);
            sendError(clientMessenger, new IndoorsException("can't open indoors.db"));
            return;
        } finally {
            // The finally block closes the database on every path, including the early return when
            // no building is found.
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Copies each .idm or .idp file under assets/maps into the session's storage "assets/" folder
     * and parses it into the session's dummyBuildings. It runs on the handler thread during each
     * non-bridge registration, so large assets delay every other request.
     */
    private static void loadAssetMaps(ClientSession clientSession) {
        if (getAppContext() == null) {
            logger.warn("no context set to load assets maps");
        }
        long startTime = System.currentTimeMillis();
        String[] mapfiles;
        try {
            mapfiles = getAppContext().getAssets().list("maps");
        } catch (IOException e) {
            logger.debug("can't open assets/maps folder");
            return;
        }

        if (mapfiles != null) {
            File assetDir = new File(clientSession.storageFile, "assets/");
            if (!assetDir.exists())
                assetDir.mkdirs();
            for (String fileName : mapfiles) {
                if (fileName.endsWith(".idm") || fileName.endsWith(".idp")) {
                    // The 10 KiB buffer is shared by the size-counting fallback and the copy loop.
                    byte[] buf = new byte[10240];
                    long len;
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // compressed ones throw IOException, so the fallback reads the whole
                        // stream just to count its bytes.
                        AssetFileDescriptor afd = getAppContext().getAssets().openFd("maps/" + fileName);
                        len = afd.getLength();
                        afd.close();
                    } catch (IOException e1) {
                        logger.debug("ASSETS_MAPS can't get file size via fd for " + fileName + "(" + e1.getMessage() + ")");
                        try (InputStream istream = getAppContext().getAssets().open("maps/" + fileName)) {
                            len = 0;
                            int c;
                            while ((c = istream.read(buf, 0, 10240)) != -1) {
                                len += c;
                            }
                        } catch (IOException e2) {
                            logger.debug("ASSETS_MAPS can't get file size at all, skipping " + fileName + " " + e2.getMessage());
                            continue;
                        }
                        // An empty or unreadable asset is skipped without creating a file.
                        if (len <= 0) {
                            logger.debug("ASSETS_MAPS read " + len + " bytes from file " + fileName);
                            continue;
                        }
                    }
                    logger.debug("ASSETS_MAPS idm: " + fileName + " " + len);
                    File idmFile = new File(assetDir, fileName);
                    // Length is the only staleness test: an existing 5000-byte copy of a 5000-byte
                    // asset is kept even if the contents differ, while a 4990-byte copy is
                    // overwritten.
                    if (!idmFile.exists() || idmFile.length() != len) {
                        try (InputStream istream = getAppContext().getAssets().open("maps/" + fileName);
                             OutputStream ostream = new FileOutputStream(idmFile)) {
                            int c;
                            while ((c = istream.read(buf, 0, 10240)) != -1) {
                                ostream.write(buf, 0, c);
                            }
                            // Flushes before try-with-resources closes the stream, so the file is
                            // complete before readBuildingFile opens it.
                            ostream.flush();
                        } catch (IOException e1) {
                            logger.debug("ASSETS_MAPS can't read file " + fileName);
                            continue;
                        }
                    } else {
                        logger.debug("ASSETS_MAPS " + fileName + " already existing.");
                    }
                    // Parsed whether the file was just copied or already present; a null result
                    // means no readable building and the file is not registered.
                    Building building = IndoorsDbReader.readBuildingFile(idmFile);
                    if (building != null) {
                        clientSession.dummyBuildings.put(idmFile, building);
                    }
                }
            }
        }
        logger.debug("load asset maps took: " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Rebuilds onlineBuildings from files left by earlier downloads, so those maps are found
     * without downloading again. Files that do not parse are skipped.
     */
    private static void loadOfflineMaps() {
        long startTime = System.currentTimeMillis();
        if (onlineMapsDir.exists()) {
            for (File buildingFile : IndoorsDbReader.listDataFiles(onlineMapsDir)) {
                Building building = IndoorsDbReader.readBuildingFile(buildingFile);
                if (building != null) {
                    onlineBuildings.put(buildingFile, building);
                }
            }
        }
        logger.debug("load cached online maps took: " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Every binding gets the binder of the same static messenger, so all clients share one handler
     * thread and one message queue.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        logger.debug("bound");
        return incomingMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        logger.debug("create " + this);

        // The crash-reporting session starts before any other setup in onCreate.
        BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");

        // The application context is kept, not the service, so the static field holds the
        // longer-lived context.
        appContext = getApplicationContext();
        licenseStore = new LibraryPreferences(getSharedPreferences("indoors.library", Context.MODE_PRIVATE));

        // These three are read by the handler cases, so they must exist before client messages are
        // handled.
        locationEngine = new LocatingController();
        locator = new LocationNotifier();
        listenerHub = new LocationHolder();

        try {
            // Queued rather than called directly, so the directory scan runs on the handler thread
            // instead of the main thread, and ahead of any client message that arrives later.
            // Sending to this in-process handler is not expected to fail, so a RemoteException is
            // rethrown as a RuntimeException.
            incomingMessenger.send(Message.obtain(null, MessageType.SERVICE_LOAD_OFFLINE_BUILDINGS.ordinal()));
        } catch (RemoteException e) {
            logger.error("something's fishy!", e);
            throw new RuntimeException(e);
        }

        // The manager's fetcher, disk cache and reporter are set here, before any client
        // registers, because the first registration calls fetchCalibrations.
        CalibrationManager cm = CalibrationManager.INSTANCE;
        cm.setFetcher(new RestCalibrationFetcher());
        cm.setDiskCache(new JsonDiskCache(licenseStore));
        cm.setBatchReporter(new WorkerBatchReporter());
        // The uploader shares the static REST client; SERVICE_SET_LOCATED_MAP later changes its
        // interval.
        batchUploader = new ServiceBatchManager(this, restClient);
        batchUploader.start();
    }

    /**
     * Shuts down in order: the locating engine, its tracker and its resources, then the four
     * out-of-band servers, then leftover sessions, the located map and the batch uploader. Static
     * maps, the executor and the handler thread are left in place.
     */
    @Override
    public void onDestroy() {
        locationEngine.stop();
        locationEngine.getTracker().stop();
        locationEngine.release();
        OobServer.instance.stopWifiOob();
        OobServer.instance.stopMainServer();
        OobServer.instance.stopAdvertiser();
        OobServer.instance.stopSensorOob();

        // A session still registered here never sent SERVICE_UNREGISTER_CLIENT; its evaluation is
        // stopped and any map it opened is closed before the map is cleared.
        for (ClientSession session : clients.values()) {
            logger.warn("client not properly unregistered: " + session + " - killing");
            session.evaluation.stop();
            if (session.evaluation.getIndoorMap() != null) {
                session.evaluation.getIndoorMap().close();
            }
        }
        clients.clear();

        // The located map is closed separately because the notifier owns it, not any session.
        if (locator.getIndoorMap() != null) {
            locator.getIndoorMap().close();
        }

        batchUploader.stop();

        logger.debug("onDestroy " + this);

    }

    // logback is configured from the inline configuration; on failure logging stays unconfigured
    static {
        // Java runs static initializers in text order, so the logger field above already exists;
        // logback loggers read their levels from the context, so it still follows this
        // configuration.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        try {
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(loggerContext);
            // reset() clears any earlier configuration before doConfigure, so a JoranException
            // leaves the context already cleared.
            loggerContext.reset();
            // More specific logger names override their package: com.norlavik.service.Worker
            // inherits DEBUG from com.norlavik.service, while
            // com.norlavik.service.NetworkHelperAndroid is set to ERROR and com.norlavik.wifi to
            // ERROR. Output goes to the Logcat appender; getBytes uses the platform charset, which
            // is enough for this ASCII text.
            configurator.doConfigure(new ByteArrayInputStream("<configuration>\t<appender name='LOGCAT' class='ch.qos.logback.classic.android.LogcatAppender'> \t\t<encoder>\t\t\t<pattern>INDOORS %d{HH:mm:ss.SSS} [%thread] %-5level - %msg%n</pattern>\t\t</encoder>\t</appender>\t<logger name='com.norlavik' level='INFO' />\t<logger name='com.norlavik.service' level='DEBUG' />\t<logger name='com.norlavik.library' level='DEBUG' />\t<logger name='com.norlavik.localization' level='WARN' />\t<logger name='com.norlavik.localization.LocationTaskHelper' level='DEBUG' />\t<logger name='com.norlavik.localization.FingerprintsProvAndroid' level='DEBUG' />\t<logger name='com.norlavik.wifi' level='ERROR' />\t<logger name='com.norlavik.tasks' level='DEBUG' />\t<logger name='com.norlavik.packet.NetworkConsumer' level='ERROR' />\t<logger name='com.norlavik.directnet.AndroidDirectNetAgent' level='DEBUG' />\t<logger name='com.norlavik.directnet.TcpServer' level='DEBUG' />\t<logger name='com.norlavik.sensor.SensorRootProvider' level='DEBUG' />\t<logger name='com.norlavik.service.NetworkHelperAndroid' level='ERROR' />\t<logger name='com.norlavik.service.LocationState' level='DEBUG' />\t<logger name='com.norlavik.service.SaveState' level='DEBUG' />\t<logger name='com.norlavik.service.rest.MobilesPositionRequest' level='ERROR' />\t<logger name='com.norlavik.wifi.AndroidWifiSource' level='ERROR' />\t<root level='INFO'>\t\t<appender-ref ref='STDOUT' />\t\t<appender-ref ref='LOGCAT' />\t</root></configuration>"
                    .getBytes()));
        } catch (JoranException e) {
        }
    }

    /**
     * The thread field and the static block that starts it come before incomingMessenger in the
     * text, so the thread is running when getLooper is called; reordering them would make
     * getLooper return null for an unstarted thread.
     */
    static final HandlerThread incomingThread = new HandlerThread("IncomingHandlerThread");
    static {
        incomingThread.start();
    }

    /**
     * getLooper blocks until the thread has prepared its looper, so the handler is never built
     * without one.
     */
    final static Messenger incomingMessenger = new Messenger(new IncomingHandler(incomingThread.getLooper()));

    /**
     * Handles messages one at a time, in arrival order, on the single incoming thread; slow work
     * here, such as copying assets or parsing a map directory, delays every client.
     */
    private static class IncomingHandler extends Handler {

        public IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final Messenger replyTo = msg.replyTo;
            // msg.what must be a MessageType ordinal; a value outside the enum throws
            // ArrayIndexOutOfBoundsException on the handler thread.
            switch (MessageType.values()[msg.what]) {
                // A client already in clients just gets CLIENT_REGISTERED again. The key
                // "calibration_bridge" is registered at once, without a license check, asset maps
                // or onClientRegistered. Any other key is registered right away only when its
                // stored expiry lies in the future; an auth request follows either way.
                case SERVICE_REGISTER_CLIENT: {
                    if (clients.containsKey(replyTo)) { // already here
                        sendBundle(replyTo, MessageType.CLIENT_REGISTERED.ordinal(), null);
                    } else {
                        boolean authed = false;
                        final String licKey = msg.getData().getString("licenseKey");
                        final ClientSession clientSession = new ClientSession(replyTo, licKey);
                        if (licKey.equals("calibration_bridge")) {
                            clients.put(replyTo, clientSession);
                            sendBundle(replyTo, MessageType.CLIENT_REGISTERED.ordinal(), null);
                        } else {
                            // Expiry and current time are both epoch milliseconds: an expiry one
                            // second in the past fails this test and leaves registration to the
                            // auth response.
                            if (licenseStore.getExpires(licKey) > System.currentTimeMillis()) { // expires in the future?
                                logger.debug("AUTH authenticated with still valid license");
                                clientSession.setFeatures(licenseStore.getFeatures(licKey));
                                clients.put(clientSession.messenger, clientSession);
                                sendBundle(clientSession.messenger, MessageType.CLIENT_REGISTERED.ordinal(), null);
                                onClientRegistered(clientSession);
                                authed = true;
                            }

                            // authed tells the response handler whether this client was already
                            // registered from the stored license.
                            AuthResponseHandler authResponse = new AuthResponseHandler(licKey, clientSession, authed);
                            // The auth request is sent even when the stored license was accepted,
                            // and it runs asynchronously for this session.
                            restClient.executeAsync(clientSession, new AuthRequest(authResponse));

                            // Runs synchronously, before the auth response arrives, so an
                            // unauthenticated client's session gets its asset maps before it is in
                            // clients.
                            loadAssetMaps(clientSession);
                        }
                    }
                    break;
                }
                // The session's evaluation is stopped before the session is removed; an unknown
                // Messenger is only logged.
                case SERVICE_UNREGISTER_CLIENT: {
                    if (clients.containsKey(replyTo)) {
                        ClientSession clientSession = clients.get(replyTo);
                        if (clientSession != null && clientSession.evaluation != null)
                            clientSession.evaluation.stop();
                        clients.remove(replyTo);
                        logger.debug(" client removed " + clientSession + ", num clients: " + clients.size());
                    } else {
                        logger.warn("cant remove client, unkown: " + replyTo);
                    }
                    break;
                }
                // The listener hub reads what it needs from the whole message, including its reply
                // target.
                case SERVICE_REGISTER_LOCATION_LISTENER: {
                    listenerHub.addListener(msg);
                    break;
                }
                case SERVICE_UNREGISTER_LOCATION_LISTENER: {
                    listenerHub.removeListener(msg);
                    break;
                }
                // Evaluation on and off are forwarded to the hub's dummy-mode switches.
                case SERVICE_EVALUATION_ON: {
                    listenerHub.enableDummyMode(msg);
                    break;
                }
                case SERVICE_EVALUATION_OFF: {
                    listenerHub.disableDummyMode(msg);
                    break;
                }
                case SERVICE_USER_NAME: {
                    // Stored in one static field, so the last client to send a name sets it for
                    // all clients.
                    userName = msg.getData().getString("username");
                    break;
                }
                // The session is found through the "mainListener" Messenger inside the bundle,
                // while replies go to msg.replyTo. A map file not known in any of the three maps
                // is downloaded into onlineMapsDir before unpacking; a known file is unpacked at
                // once.
                case SERVICE_GET_BUILDING: {
                    Bundle data = msg.getData();
                    // The class loader must be set before getParcelable, or the bundle cannot
                    // rebuild the library Building parcel.
                    data.setClassLoader(com.norlavik.library.model.Building.class.getClassLoader());
                    ClientSession clientSession = clients.get(msg.getData().getParcelable("mainListener"));
                    if (clientSession != null) {
                        com.norlavik.library.model.Building building = data.getParcelable("building");
                        final File idmFile = building.getIndoorsMapFile();

                        if (!clientSession.buildings.containsKey(idmFile)
                                && !onlineBuildings.containsKey(idmFile)
                                && !clientSession.dummyBuildings.containsKey(idmFile)) {
                            if (!onlineMapsDir.exists()) {
                                onlineMapsDir.mkdirs();
                            }
                            // Any earlier file with this name is deleted and a new empty one is
                            // created, so the download always starts from an empty file.
                            final File newMapFile = new File(onlineMapsDir, building.getId() + ".idp");
                            try {
                                if (newMapFile.exists()) {
                                    newMapFile.delete();
                                }
                                newMapFile.createNewFile();
                            } catch (SecurityException e) {
                                sendError(replyTo, new IndoorsException("Could not save file. Check SD-Card.", e));
                                break;
                            } catch (IOException e) {
                                sendError(replyTo, new IndoorsException("Could not save file. Check SD-Card.", e));
                                break;
                            }

                            MapFileRequest request = new MapFileRequest(building, newMapFile, new MapFileRequest.ProgressListener() {
                                @Override
                                public void onProgress(int prog) {
                                    // Download progress is scaled into 0 to 80 and truncated: 50
                                    // becomes 40, 99 becomes 79 (79.2), 100 becomes 80.
                                    sendBuildingProgress(replyTo, (int)(prog * 0.8), null);
                                }
                            }, new RestClient.ResponseListener.ResponseHandler<File>() {
                                @Override
                                public void onSuccess(File file) {
                                    // The downloaded file is parsed first; only a readable
                                    // building is added to onlineBuildings, keyed by the new file,
                                    // before the cache is built.
                                    Building sBuilding = IndoorsDbReader.readBuildingFile(file);
                                    if (sBuilding != null) {
                                        onlineBuildings.put(newMapFile, sBuilding);
                                        buildIdmCache(replyTo, newMapFile);
                                    } else {
                                        // Deleting the corrupt file keeps loadOfflineMaps and
                                        // later lookups from finding it, so the next request
                                        // downloads again.
                                        newMapFile.delete();
                                        logger.error("corrupt map file: " + newMapFile.getAbsolutePath());
                                        sendError(replyTo, new IndoorsException("Corrupt map file"));
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // A failed download also deletes the partly written file
                                    // before reporting the error.
                                    newMapFile.delete();
                                    sendError(replyTo, new IndoorsException("Could not download map: " + e.getMessage()));
                                }

                            });
                            restClient.executeAsync(clientSession, request);
                        } else {
                            // Known maps skip the download and are unpacked from the file the
                            // client named.
                            buildIdmCache(replyTo, idmFile);
                        }
                    }
                    break;
                }
                // The tile path is built from the key: floor 2, tile size 256, row 3, column 5
                // gives <cacheDir>/images/2/default-map/256/3_5.png. The reply carries the file
                // path, not the bitmap, and the error reply carries the tile key so the client can
                // match it to its request.
                case SERVICE_GET_TILEBITMAP: {
                    Bundle data = msg.getData();
                    data.setClassLoader(TileKey.class.getClassLoader());
                    TileKey tileKey = data.getParcelable("tile");

                    File file = new File(BuildingCache.cacheDirFor(tileKey.getIndoorsMapFile()).getAbsolutePath() +
                            "/images/" + tileKey.getFloorLevel() + "/default-map/" +
                            tileKey.getTileSize() + "/" + tileKey.getRow() + "_" + tileKey.getCol() + ".png");
                    if (!file.exists()) {
                        Message fail = Message.obtain(null, MessageType.CLIENT_ERROR.ordinal());
                        Bundle failData = new Bundle();
                        failData.putSerializable("error", new IndoorsException("No tile for: floorLevel: " + tileKey.getFloorLevel()
                                + " tileSize: " + tileKey.getTileSize() + " x: " + tileKey.getRow() + " y: " + tileKey.getCol()));
                        failData.putParcelable("tile", tileKey);
                        fail.setData(failData);
                        try {
                            replyTo.send(fail);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Bundle response = new Bundle();
                        response.putParcelable("tile", tileKey);
                        response.putString("bitmapLocation", file.getAbsolutePath());
                        Message tileBitmapMsg = Message.obtain(null, MessageType.CLIENT_GET_TILEBITMAP.ordinal());
                        tileBitmapMsg.setData(response);
                        try {
                            replyTo.send(tileBitmapMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case SERVICE_CANCEL_TILEBITMAP: {
                    Bundle data = msg.getData();
                    data.setClassLoader(TileKey.class.getClassLoader());
                    // tile requests are answered immediately, nothing is cancelled
                    break;
                }
                // Each building from the server is sent back with its map file only when
                // onlineBuildings already holds "<id>.idp"; for example id 42 needs
                // onlineMapsDir/42.idp, otherwise the file is null.
                case SERVICE_GET_ONLINE_BUILDINGS: {
                    Bundle data = msg.getData();
                    Messenger listener = data.getParcelable("mainListener");
                    ClientSession clientSession = clients.get(listener);
                    if (clientSession != null) {
                        BuildingListRequest request = new BuildingListRequest
                                (new RestClient.ResponseListener.ResponseHandler<ArrayList<Building>>() {
                                    @Override
                                    public void onSuccess(ArrayList<Building> response) {
                                        ArrayList<com.norlavik.library.model.Building> botBuildings = new ArrayList<com.norlavik.library.model.Building>();
                                        File idmFile;
                                        for (Building building : response) {
                                            idmFile = new File(onlineMapsDir, building.getId() + ".idp");
                                            botBuildings.add(new com.norlavik.library.model.Building(building, (onlineBuildings.containsKey(idmFile)) ? idmFile : null, null));
                                        }
                                        Bundle a = new Bundle();
                                        a.putParcelableArrayList("buildings", botBuildings);
                                        Message msg = Message.obtain(null, MessageType.CLIENT_GET_ONLINE_BUILDINGS.ordinal());
                                        msg.setData(a);
                                        try {
                                            replyTo.send(msg);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        sendError(replyTo, new IndoorsException("error getting online buildings: " + e.getMessage()));
                                    }

                                });
                        restClient.executeAsync(clientSession, request);
                    }

                    break;
                }
                // Queued by onCreate; it rescans onlineMapsDir and adds what it finds.
                case SERVICE_LOAD_OFFLINE_BUILDINGS: {
                    loadOfflineMaps();
                    break;
                }
                // Lists the session's asset maps first, then maps from added directories;
                // downloaded maps are not included, and no cache directory is attached.
                case SERVICE_GET_IMPORTED_BUILDINGS: {
                    Messenger listener = msg.getData().getParcelable("mainListener");
                    ClientSession clientSession = clients.get(listener);
                    if (clientSession != null) {
                        ArrayList<com.norlavik.library.model.Building> importedBuildings = new ArrayList<com.norlavik.library.model.Building>();
                        for (File idmFile : clientSession.dummyBuildings.keySet()) {
                            com.norlavik.library.model.Building botBuilding =
                                    new com.norlavik.library.model.Building(clientSession.dummyBuildings.get(idmFile), idmFile, null);
                            importedBuildings.add(botBuilding);
                        }
                        for (File idmFile : clientSession.buildings.keySet()) {
                            com.norlavik.library.model.Building botBuilding =
                                    new com.norlavik.library.model.Building(clientSession.buildings.get(idmFile), idmFile, null);
                            importedBuildings.add(botBuilding);
                        }
                        Bundle a = new Bundle();
                        a.putParcelableArrayList("buildings", importedBuildings);
                        Message res = Message.obtain(null, MessageType.CLIENT_GET_IMPORTED_BUILDINGS.ordinal());
                        res.setData(a);
                        try {
                            replyTo.send(res);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                }
                case SERVICE_GET_DEBUGINFO: {
                    Messenger listener = msg.getData().getParcelable("mainListener");
                    ClientSession clientSession = clients.get(listener);
                    if (clientSession != null) {
                        // A freshly built DebugInfo is sent to the registered client.
                        DebugInfo info = new DebugInfo();
                        Bundle a = new Bundle();
                        a.putParcelable("debugInfo", info);
                        Message answer = Message.obtain(null, MessageType.CLIENT_GET_DEBUGINFO.ordinal());
                        answer.setData(a);
                        try {
                            replyTo.send(answer);
                        } catch (RemoteException e) {
                            logger.error("could not send debuginfo", e);
                        }
                    }
                    break;
                }
                case SERVICE_GET_ZONES: {
                    Bundle data = msg.getData();
                    data.setClassLoader(com.norlavik.library.model.Building.class.getClassLoader());
                    ClientSession clientSession = clients.get(msg.getData().getParcelable("mainListener"));
                    if (clientSession != null) {
                        final File idmFile = new File(data.getString("idmFile"));
                        // The file must be known to the session or to the shared downloaded maps;
                        // otherwise GENERAL_BUILDING_NOT_FOUND is returned.
                        if (!clientSession.buildings.containsKey(idmFile)
                                && !onlineBuildings.containsKey(idmFile)
                                && !clientSession.dummyBuildings.containsKey(idmFile)) {
                            logger.error("ZONES " + ErrorCode.GENERAL_BUILDING_NOT_FOUND.getErrorMessage());
                            sendError(replyTo, new IndoorsException(ErrorCode.GENERAL_BUILDING_NOT_FOUND));
                            break;
                        }
                        List<Zone> zones = IndoorsDbReader.loadZonesFromFile(idmFile);
                        ArrayList<com.norlavik.library.model.Zone> localZones = new ArrayList<com.norlavik.library.model.Zone>();
                        for (Zone z : zones) {
                            localZones.add(new com.norlavik.library.model.Zone(z));
                        }
                        Message zoneMsg = Message.obtain(null, MessageType.CLIENT_GET_ZONES.ordinal());
                        Bundle zoneData = new Bundle();
                        // The bundle is attached before the list is added to it; Message.setData
                        // keeps the reference, so the list still arrives.
                        zoneMsg.setData(zoneData);
                        zoneData.putParcelableArrayList("zones", localZones);
                        try {
                            replyTo.send(zoneMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Works only for the map the notifier currently locates in. File.equals compares
                // path strings, so a different spelling of the same file's path fails the check.
                // Dead zones and inbound zones are sent together in one list, dead zones first.
                case SERVICE_GET_DEBUG_ZONES: {
                    Bundle data = msg.getData();
                    data.setClassLoader(com.norlavik.library.model.Building.class.getClassLoader());
                    ClientSession clientSession = clients.get(msg.getData().getParcelable("mainListener"));
                    if (clientSession != null) {
                        final File idmFile = new File(data.getString("idmFile"));
                        if (locator.getIndoorMap() == null || !locator.getIndoorMap().getMapFile().equals(idmFile)) {
                            logger.warn("DEBUG_ZONES only for buildings currently located");
                            sendError(replyTo, new IndoorsException(ErrorCode.GENERAL_BUILDING_NOT_FOUND));
                            break;
                        }
                        ArrayList<com.norlavik.library.model.Zone> localZones = new ArrayList<com.norlavik.library.model.Zone>();
                        List<Zone> zones = locator.getIndoorMap().getDeadZones();

                        for (Zone z : zones) {
                            localZones.add(new com.norlavik.library.model.Zone(z));
                        }
                        zones = locator.getIndoorMap().getInboundZones();

                        for (Zone z : zones) {
                            localZones.add(new com.norlavik.library.model.Zone(z));
                        }
                        Message zoneMsg = Message.obtain(null, MessageType.CLIENT_GET_DEBUG_ZONES.ordinal());
                        Bundle zoneData = new Bundle();
                        zoneMsg.setData(zoneData);
                        zoneData.putParcelableArrayList("zones", localZones);
                        try {
                            replyTo.send(zoneMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Needs the LocalMaps feature, and the session is found by replyTo. Invalid
                // directories are ignored without a reply. The default flag is applied before the
                // duplicate check, so a directory that was already loaded can still become the
                // default.
                case SERVICE_ADD_MAP_DIRECTORY: {
                    ClientSession clientSession = clients.get(replyTo);
                    if (clientSession != null) {
                        if (!clientSession.getFeatures().contains(FeatureEnum.LocalMaps)) {
                            logger.debug("AUTH client does not have feature LocalMaps");
                            break;
                        }
                        Bundle data = msg.getData();
                        File f = (File) data.getSerializable("directory");
                        if (f == null || !f.exists() || !f.isDirectory()) {
                            // only valid directories are accepted
                            break;
                        }
                        if (data.getBoolean("default")) {
                            clientSession.defaultDirectory = f;
                        }

                        // Each directory is scanned once per session; a second request only
                        // updates the default.
                        if (clientSession.buildingFiles.contains(f)) {
                            break; // already loaded
                        }
                        clientSession.buildingFiles.add(f);
                        File[] idmFiles = IndoorsDbReader.listDataFiles(f);
                        for (File idmFile : idmFiles) {
                            Building building = IndoorsDbReader.readBuildingFile(idmFile);
                            if (building != null) {
                                clientSession.buildings.put(idmFile, building);
                            }
                        }
                    }
                    break;
                }
                // Timing values are applied before the map file is checked, so position, tracking
                // and batch intervals change even when the map is rejected. Missing parameters
                // fall back to a default LocalizationParameters.
                case SERVICE_SET_LOCATED_MAP: {
                    Bundle data = msg.getData();
                    data.setClassLoader(LocalizationParameters.class.getClassLoader());
                    String idmLocation = data.getString("indoorsMapFile");
                    LocalizationParameters lp = data.getParcelable("localizationParams");
                    if (lp == null)
                        lp = new LocalizationParameters();

                    LocationNotifier.positionIntervalMs = lp.getPositionUpdateInterval();
                    LocationNotifier.mobileIntervalMs = lp.getTrackingInterval();
                    Worker.batchUploader.setInterval(lp.getBatchPushInterval());

                    if (idmLocation == null || idmLocation.length() < 1) {
                        logger.error("SERVICE_HINT_MAP: wrong parameters, include indoorsMapFile");
                        break;
                    }
                    File idmFile = new File(idmLocation);
                    ClientSession clientSession = clients.get(msg.replyTo);
                    // && binds tighter than ||, so the request is rejected when the session is
                    // unknown, or when the file is in none of the three building maps.
                    if (clientSession == null
                            || !clientSession.buildings.containsKey(idmFile)
                            && !onlineBuildings.containsKey(idmFile)
                            && !clientSession.dummyBuildings.containsKey(idmFile)) {
                        logger.error("SERVICE_HINT_MAP: Could not find indoorsMapFile");
                        break;
                    }

                    // The engine is stopped before the notifier loads the new map and restarted
                    // after it.
                    locationEngine.stop();
                    locator.loadMap(idmFile);
                    locationEngine.start();
                    logger.debug("SERVICE_HINT_MAP: started locating with new building");
                    break;
                }
                // Marks the session as running and starts the tracker and the four out-of-band
                // servers; an unknown client is ignored. A second start request calls the start
                // methods again.
                case SERVICE_START_DIRECTNET: {
                    ClientSession clientSession = clients.get(replyTo);
                    if (clientSession != null) {
                        clientSession.running = true;
                    } else
                        break;

                    locationEngine.getTracker().start();
                    OobServer.instance.startWifiOob();
                    OobServer.instance.startMainServer();
                    OobServer.instance.startAdvertiser();
                    OobServer.instance.startSensorOob();
                    logger.debug("directnet enabled");
                    break;
                }
                // The servers stop only when no registered session is still marked running. The
                // tracker is left on while the locating engine runs.
                case SERVICE_STOP_DIRECTNET: {
                    boolean othersRunning = false;
                    ClientSession clientSession = clients.get(replyTo);
                    if (clientSession != null) {
                        clientSession.running = false;
                    } else
                        break;
                    for (ClientSession session : clients.values()) {
                        if (session.running) {
                            othersRunning = true;
                            break;
                        }
                    }
                    if (!othersRunning) {
                        OobServer.instance.stopWifiOob();
                        OobServer.instance.stopMainServer();
                        OobServer.instance.stopAdvertiser();
                        OobServer.instance.stopSensorOob();
                        if (!locationEngine.isRunning())
                            locationEngine.getTracker().stop();
                        logger.debug("directnet disabled");
                    }
                    break;
                }
                // Needs the Routing feature, looked up through "mainListener". The map comes from
                // the notifier normally, or from the session's evaluation in dummy mode. A floor
                // lookup that returns null is reported as an error.
                case SERVICE_ROUTING_A_TO_B: {
                    Messenger listener = msg.getData().getParcelable("mainListener");
                    ClientSession clientSession = clients.get(listener);
                    if (clientSession == null || !clientSession.getFeatures().contains(FeatureEnum.Routing)) {
                        logger.debug("client does not have feature Routing");
                        sendError(replyTo, new IndoorsException("Routing: client does not have feature Routing"));
                        break;
                    }
                    Bundle data = msg.getData();
                    MapPoint mp1 = new MapPoint(data.getInt("startX"), data.getInt("startY"));
                    MapPoint mp2 = new MapPoint(data.getInt("endX"), data.getInt("endY"));

                    BuildingCache bc;
                    if (!clientSession.dummyMode) {
                        bc = locator.getIndoorMap();
                    } else {
                        bc = clientSession.evaluation.getIndoorMap();
                    }

                    if (bc == null) {
                        sendError(replyTo, new IndoorsException("Routing: no building loaded"));
                        break;
                    }
                    Building building = bc.getBuilding();
                    Floor startFloor = building.getFloors().get(data.getInt("startZ"));
                    Floor endFloor = building.getFloors().get(data.getInt("endZ"));
                    if (startFloor == null || endFloor == null) {
                        sendError(replyTo, new IndoorsException("Routing: could not find floor level " + data.getInt("startZ") + " or " + data.getInt("endZ")));
                        break;
                    }
                    if (startFloor.getWalls() == null || endFloor.getWalls() == null) {
                        sendError(replyTo, new IndoorsException("Routing: floor does not contain walls"));
                        break;
                    }
                    // The waypoint future must already be done, so the get() below returns at once
                    // and never blocks the handler thread.
                    if (!bc.getWaypoints().isDone()) {
                        logger.debug("waypoints still loading");
                        sendError(replyTo, new IndoorsException("Service is loading waypoints. Try again later."));
                        break;
                    }

                    List<WayPoint> waypoints = null;
                    try {
                        waypoints = bc.getWaypoints().get();
                    } catch (InterruptedException e1) {
                        // The interrupt flag is restored and no reply is sent.
                        Thread.currentThread().interrupt();
                        break;
                    } catch (ExecutionException e1) {
                        logger.debug(e1.getMessage());
                        sendError(replyTo, new IndoorsException(e1.getMessage()));
                        break;
                    }
                    final PathfindingTask engine = new PathfindingTask(waypoints, mp1, mp2, startFloor, endFloor);
                    // Pathfinding runs on the shared pool; directExecutor runs the callback on the
                    // pool thread that finished the task.
                    Futures.addCallback(executor.submit(engine), new FutureCallback<List<WayPoint>>() {
                        @Override
                        public void onFailure(Throwable t) {
                            logger.debug("error calculating route", t);
                            sendError(replyTo, new IndoorsException(t.getMessage()));
                        }

                        @Override
                        public void onSuccess(List<WayPoint> result) {
                            if (result == null || result.size() == 0) {
                                logger.debug("no route found");
                                sendError(replyTo, new IndoorsException("No route found"));
                                return;
                            }
                            // The route is flattened into parallel arrays: waypoints (10,20) on
                            // level 0 and (30,40) on level 1 give xs [10,30], ys [20,40], zs
                            // [0,1].
                            int[] xs = new int[result.size()];
                            int[] ys = new int[result.size()];
                            int[] zs = new int[result.size()];
                            int i = 0;
                            for (WayPoint wp : result) {
                                xs[i] = wp.getMapPoint().getX();
                                ys[i] = wp.getMapPoint().getY();
                                zs[i] = wp.getFloor().getLevel();
                                i++;
                            }
                            Message resultMsg = Message.obtain(null, MessageType.CLIENT_ROUTING_SOLUTION.ordinal());
                            Bundle resultBundle = new Bundle();
                            resultMsg.setData(resultBundle);
                            resultBundle.putIntArray("xs", xs);
                            resultBundle.putIntArray("ys", ys);
                            resultBundle.putIntArray("zs", zs);
                            try {
                                replyTo.send(resultMsg);
                            } catch (RemoteException e) {
                                logger.error("could not send routing reply message", e);
                            }
                        }
                    }, MoreExecutors.directExecutor());
                    break;
                }
                default:
                    // Message types without a case go to Handler's default handling, which does
                    // nothing.
                    super.handleMessage(msg);
                    break;

            }
        }
    }
}
