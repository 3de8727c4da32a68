package com.norlavik.library;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.service.rest.batch.RestBatchService;
import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use this factory to create or retrieve an Indoors instance. <br>
 * Users must call {@link IndoorsFactory#createInstance(Context, String, IndoorsServiceCallback)} during the application startup. <br>
 * The Indoors service will not be started until the AndroidManifest.xml has all required changes.
 */
public final class IndoorsFactory {
  /**
   * The anonymous subclass's enclosing class is this class, so the logger is named after it
   * without repeating the class literal.
   */
  private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
  /**
   * The wrapper synchronizes add and remove, but iterating it requires holding the list's own
   * lock, which notifyCallbacks does.
   */
  private static final List<IndoorsServiceCallback> callbacks = Collections.synchronizedList(new ArrayList<IndoorsServiceCallback>());
  /**
   * This one callback is handed to the Indoors instance and passes every connect or error event on
   * to all registered callbacks.
   */
  private static final IndoorsServiceCallback serviceCallback;

  /**
   * connected is cleared by an error and by destroyInstance, lastError only by destroyInstance.
   * The instance itself is never set back to null.
   */
  private static volatile Indoors instance;
  private static volatile boolean connected;
  private static volatile IndoorsException lastError;

  // configure logback from an inline configuration
  static {
    // The cast assumes logback is the SLF4J backend; any other binding makes this class fail to
    // initialize with a ClassCastException.
    LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
    try {
      JoranConfigurator configurator = new JoranConfigurator();
      configurator.setContext(lc);
      // Resetting before doConfigure discards any earlier logback configuration, so only the
      // inline one below applies.
      lc.reset();
      configurator.doConfigure(new ByteArrayInputStream(
          ("<configuration>" +
              "\t<appender name='LOGCAT' class='ch.qos.logback.classic.android.LogcatAppender'> " +
              "\t\t<encoder>" +
              "\t\t\t<pattern>INDOORS %d{HH:mm:ss.SSS} [%thread] %-5level - %msg%n</pattern>" +
              "\t\t</encoder>" +
              "\t</appender>" +
              "\t<logger name='com.norlavik' level='INFO' />" +

              "\t<logger name='com.norlavik.service' level='DEBUG' />" +
              "\t<logger name='com.norlavik.library' level='DEBUG' />" +
              
              "\t<logger name='com.norlavik.localization' level='WARN' />" +
              "\t<logger name='com.norlavik.localization.LocationTaskHelper' level='DEBUG' />" +
              "\t<logger name='com.norlavik.localization.FingerprintsProvAndroid' level='DEBUG' />" +
              
              "\t<logger name='com.norlavik.wifi' level='ERROR' />" +
              "\t<logger name='com.norlavik.tasks' level='DEBUG' />" +
              
              "\t<logger name='com.norlavik.packet.NetworkConsumer' level='ERROR' />" +
              "\t<logger name='com.norlavik.directnet.AndroidDirectNetAgent' level='DEBUG' />" +
              "\t<logger name='com.norlavik.directnet.TcpServer' level='DEBUG' />" +
              "\t<logger name='com.norlavik.sensor.SensorRootProvider' level='DEBUG' />" +
              
              "\t<logger name='com.norlavik.service.NetworkHelperAndroid' level='ERROR' />" +
              "\t<logger name='com.norlavik.service.LocationState' level='DEBUG' />" +
              
              
              "\t<logger name='com.norlavik.service.SaveState' level='DEBUG' />" + 
              "\t<logger name='com.norlavik.service.rest.MobilesPositionRequest' level='ERROR' />" +
              "\t<logger name='com.norlavik.wifi.AndroidWifiSource' level='ERROR' />" +
              "\t<root level='INFO'>" +
              "\t\t<appender-ref ref='STDOUT' />" +
              "\t\t<appender-ref ref='LOGCAT' />" +
              "\t</root>" +
              "</configuration>").getBytes()));
    } catch (JoranException je) {
    }

    // create service callback that informs all callbacks
    serviceCallback = new IndoorsServiceCallback() {
      @Override
      public void connected() {
        // Set before notifying so that notifyCallbacks reports connected to every callback.
        connected = true;
        notifyCallbacks();
      }

      @Override
      public void onError(IndoorsException error) {
        logger.error("on error " + error.getMessage());
        // Stored before notifying so notifyCallbacks can pass it on, and so a later createInstance
        // call gets it at once. An error ends the connection (reset follows), also one that comes
        // after connected.
        connected = false;
        lastError = error;
        notifyCallbacks();
        // After an error every registered callback is dropped. A later releaseInstance with one of
        // them removes nothing and so does not destroy the instance.
        callbacks.clear();
      }
    };
  }

  /**
   * Create a new Indoors instance.
   *
   * @see Builder
   * @see IndoorsServiceCallback
   */
  public synchronized static void createInstance(Context context, String apiKey, IndoorsServiceCallback callback) {
    // Arguments, permissions and manifest entries are all checked before anything is created or
    // connected, so a failure here leaves no state behind.
    if (context == null) {
      throw new IllegalArgumentException("must provide context");
    }
    if (callback == null) {
      throw new IllegalArgumentException("must provide service callback");
    }
    if (apiKey == null) {
      throw new IllegalArgumentException("must provide license key");
    }

    // Every denied permission is collected first, so a single exception lists all of them rather
    // than only the first.
    List<String> missingPermissions = new ArrayList<String>();
    if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
    }
    if (context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.CHANGE_WIFI_STATE);
    }
    if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
      missingPermissions.add(Manifest.permission.INTERNET);
    }

    if (!missingPermissions.isEmpty()) {
      throw new IllegalStateException("missing permissions in AndroidManifest: " + missingPermissions.toString());
    }

    // Resolving an explicit intent for RestBatchService succeeds only if the manifest declares it;
    // zero matches means the entry is absent.
    List<ResolveInfo> intents = context.getPackageManager().queryIntentServices(new Intent(context, RestBatchService.class), 0);
    if (intents.size() == 0) {
      throw new IllegalStateException("Missing service in AndroidManifest: " + RestBatchService.class.getName() + ". Please check if your " +
                                      "AndroidManifest.xml is missing the following entries: " +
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


    // There is one instance per process. Later calls reuse it and reconnect only when it is not
    // bound, so their apiKey is used only in that case.
    if (instance == null) {
      // The application context is kept instead of the caller's, so the instance does not hold on
      // to an Activity.
      Indoors indoors = new Indoors(context.getApplicationContext(), serviceCallback);
      indoors.connect(apiKey);
      // The field is assigned only after connect returns.
      instance = indoors;
      logger.debug("createInstance " + instance);
    } else if (!instance.isBound()) {
      instance.connect(apiKey);
    }

    // A late caller gets the current state right away, because the service callback may already
    // have fired. If neither flag is set yet, it waits for notifyCallbacks.
    if (connected) {
      callback.connected();
    } else if (lastError != null) {
      callback.onError(lastError);
    }

    // The same callback can be added twice. It then has to be released twice before the instance
    // is destroyed.
    callbacks.add(callback);
  }

  /**
   * Returns a {@link com.norlavik.library.Indoors} instance, created through
   * {@link IndoorsFactory#createInstance(Context, String, IndoorsServiceCallback)}.
   *
   * @throws IllegalStateException if no Indoors instance is created
   */
  public synchronized static Indoors getInstance() {
    if (instance == null) {
      throw new IllegalStateException("#createInstance(Context, String, IndoorsServiceCallback) not called.");
    }
    return instance;
  }

  /**
   * Release an instance by supplying the same callback that has been used to create the Indoors instance.<br>
   * Invoking this method will release resources associated with this Indoors instance.<br>
   *
   * @see #createInstance(Context, String, IndoorsServiceCallback)
   */
  public synchronized static void releaseInstance(IndoorsServiceCallback callback) {
    // Only removing the last registered callback destroys the instance. An unknown callback, or
    // one already dropped after an error, changes nothing.
    if (callbacks.remove(callback) && callbacks.isEmpty()) {
      destroyInstance();
    }
  }

  /**
   * The instance is kept after disconnect, so the next createInstance reuses it instead of
   * building a new one.
   */
  static synchronized void destroyInstance() {
    if (instance != null) {
      instance.disconnect();

      connected = false;
      lastError = null;

      logger.debug("destroyInstance");
    }
  }

  /**
   * Called after an authentication error: unbinds the instance but keeps lastError, so a later
   * createInstance binds again and its callback gets the error at once.
   */
  static synchronized void reset() {
    if (instance != null) {
      instance.disconnect();

      logger.debug("reset");
    }
  }

  private static synchronized void notifyCallbacks() {
    // This check runs only when assertions are enabled for the VM.
    assert (Thread.currentThread() == Looper.getMainLooper().getThread()) :
        "service callback must be called from main thread";

    // This manual lock is required to iterate a synchronizedList safely.
    synchronized (callbacks) {
      for (IndoorsServiceCallback callback : callbacks) {
        // connected takes precedence, so a stored error is not reported once connected is true.
        if (connected) {
          callback.connected();
        } else if (lastError != null) {
          callback.onError(lastError);
        }
      }
    }
  }

  /**
   * Builder for the parameter-set needed to create a new Indoors instance.<br>
   */
  public static class Builder {
    Context context;
    String apiKey;
    String mapDirectory;
    Long cloudBuildingId;
    boolean mapWithApp;

    String username;
    boolean evaluationMode;

    IndoorsLocationListener locationListener;
    IndoorsLocationListener userInteractionListener;
    LocalizationParameters localizationParameters;
    IndoorsServiceCallback serviceCallback;

    public void build() {
      // Exactly one building source is allowed: either mapWithApp is true with no cloud id, or a
      // cloud id is set with mapWithApp false. Setting both or neither fails.
      Preconditions.checkArgument(mapWithApp != (cloudBuildingId != null), "set EITHER mapWithApp OR cloudBuildingId");
      Preconditions.checkNotNull(context, "no Context set");
      Preconditions.checkNotNull(apiKey, "no API-key set");
      Preconditions.checkNotNull(serviceCallback, "no IndoorsServiceCallback set");
      Preconditions.checkNotNull(locationListener, "no IndoorsLocationListener set");

      // When nothing is set, the defaults are used: 5 s position updates, 3 min tracking and a 30
      // min batch push.
      if (localizationParameters == null) {
        localizationParameters = new LocalizationParameters();
      }

      IndoorsFactory.createInstance(context, apiKey, serviceCallback);
    }

    public String getApiKey() {
      return apiKey;
    }

    public Long getCloudBuildingId() {
      return cloudBuildingId;
    }

    public Context getContext() {
      return context;
    }

    public LocalizationParameters getLocalizationParameters() {
      return localizationParameters;
    }

    public IndoorsLocationListener getLocationListener() {
      return locationListener;
    }

    public String getMapDirectory() {
      return mapDirectory;
    }

    public IndoorsServiceCallback getServiceCallback() {
      return serviceCallback;
    }

    public IndoorsLocationListener getUserInteractionListener() {
      return userInteractionListener;
    }

    public String getUsername() {
      return username;
    }

    public boolean isEvaluationMode() {
      return evaluationMode;
    }

    public boolean isMapWithApp() {
      return mapWithApp;
    }

    /**
     * Set the API key used to access the Indoors service.
     */
    public Builder setApiKey(String apiKey) {
      this.apiKey = apiKey;
      return this;
    }

    /**
     * Set the cloud building id to load the building.<br>
     * You may choose either one of loading a building from disk or from cloud.<br>
     * <p>
     * <i>Set either this or {@link #setMapWithApp(boolean)}</i>
     *
     * @see #setMapWithApp(boolean)
     */
    public Builder setCloudBuildingId(Long cloudBuildingId) {
      this.cloudBuildingId = cloudBuildingId;
      return this;
    }

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    /**
     * Enable/disable the evaluation mode. By default the evaluation mode is turned off.
     */
    public void setEvaluationMode(boolean evaluationMode) {
      // Unlike the other setters this returns void, so it cannot be chained.
      this.evaluationMode = evaluationMode;
    }

    /**
     * Set the localization parameters. By default the update trackingInterval is 3 minutes.
     * In addition, a position is computed every 5 seconds. Values are specified in
     * milliseconds.
     */
    public Builder setLocalizationParameters(LocalizationParameters localizationParameters) {
      this.localizationParameters = localizationParameters;
      return this;
    }

    public Builder setLocationListener(IndoorsLocationListener locationListener) {
      this.locationListener = locationListener;
      return this;
    }

    /**
     * Set the map directory to load the building.<br>
     *
     * @see #setMapWithApp(boolean)
     */
    public Builder setMapDirectory(String mapDirectory) {
      this.mapDirectory = mapDirectory;
      return this;
    }

    public Builder setMapWithApp(boolean mapWithApp) {
      this.mapWithApp = mapWithApp;
      return this;
    }

    public Builder setServiceCallback(IndoorsServiceCallback serviceCallback) {
      this.serviceCallback = serviceCallback;
      return this;
    }

    /**
     * Listener for user interaction events.
     */
    public Builder setUserInteractionListener(IndoorsLocationListener listener) {
      this.userInteractionListener = listener;
      return this;
    }

    public Builder setUsername(String username) {
      this.username = username;
      return this;
    }
  }
}
