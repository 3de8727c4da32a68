/*
 * Receives location events as Android messages and hands each one to a host listener or to
 * overridable methods. A handler bound to the main looper reads the message type from the
 * message's what value, unpacks that event's fields from the data bundle, and calls the matching
 * callback. If a listener was passed in, it gets every event except the candidate list; otherwise
 * the adapter's own no-op methods run, which a subclass may override. The handler holds the
 * adapter only weakly, so messages arriving after the adapter is gone are logged and dropped.
 */
package com.norlavik.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norlavik.library.model.Building;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * This is the default implementation of the IndoorsLocationListener.
 * <p/>
 * You may extend this class if you don't want to have to override all
 * methods of the IndoorsLocationListener interface.
 *
 * @see IndoorsLocationListener
 */
public class IndoorsLocationAdapter implements IndoorsLocationListener {
  private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
  /**
   * When non-null this gets every event except candidateSpread; when null the adapter's own
   * methods are called instead.
   */
  private IndoorsLocationListener listener;
  /**
   * Created with each adapter and bound to it at construction, so events for this adapter must be
   * sent through this handler.
   */
  final LocationHandler handler = new LocationHandler(this);

  public IndoorsLocationAdapter() {
  }

  /**
   * Forwards events to the given listener instead of this adapter's own methods.
   */
  IndoorsLocationAdapter(IndoorsLocationListener listener) {
    this.listener = listener;
  }

  /**
   * Static, so it keeps no implicit reference to the adapter; only the weak reference below links
   * them.
   */
  private static class LocationHandler extends Handler {
    private final WeakReference<IndoorsLocationAdapter> adapter;

    private LocationHandler(IndoorsLocationAdapter adapter) {
      // Bound to the main looper, so every callback runs on the main thread whichever thread sent
      // the message.
      super(Looper.getMainLooper());
      this.adapter = new WeakReference<IndoorsLocationAdapter>(adapter);
    }

    @Override
    public void handleMessage(Message msg) {
      Bundle bundle = msg.getData();
      IndoorsLocationAdapter adapter = this.adapter.get();
      // The adapter has been garbage collected, so there is nobody left to notify.
      if (adapter == null) {
        logger.warn("location adapter has been cleared " + MessageType.values()[msg.what]);
        return;
      }

      // msg.what must be a MessageType ordinal; any other value makes values()[msg.what] throw
      // ArrayIndexOutOfBoundsException, here and in the log line above.
      switch (MessageType.values()[msg.what]) {
        case CLIENT_POSITION_UPDATE:
          Coordinate coordinate = (Coordinate) bundle.getSerializable("coordinate");
          int accuracy = bundle.getInt("accuracy");
          if (adapter.listener != null) {
            adapter.listener.positionUpdated(coordinate, accuracy);
          } else {
            adapter.positionUpdated(coordinate, accuracy);
          }
          break;
        case CLIENT_ORIENTATION_UPDATE:
          float orientation = bundle.getFloat("orientation");
          if (adapter.listener != null) {
            adapter.listener.orientationUpdated(orientation);
          } else {
            adapter.orientationUpdated(orientation);
          }
          break;
        case CLIENT_CHANGED_FLOOR:
          int floorNumber = bundle.getInt("number");
          String floorName = bundle.getString("name");
          if (adapter.listener != null) {
            adapter.listener.changedFloor(floorNumber, floorName);
          } else {
            adapter.changedFloor(floorNumber, floorName);
          }
          break;
        case CLIENT_LOADING_BUILDING:
          int progress = bundle.getInt("progress");
          if (adapter.listener != null) {
            adapter.listener.loadingBuilding(progress);
          } else {
            adapter.loadingBuilding(progress);
          }
          break;
        case CLIENT_ENTERED_BUILDING:
          // Set before getParcelable so the bundle can find the Building class when it recreates
          // the object.
          bundle.setClassLoader(Building.class.getClassLoader());
          Building building = bundle.getParcelable("building");
          if (adapter.listener != null) {
            adapter.listener.buildingLoaded(building);
          } else {
            adapter.buildingLoaded(building);
          }
          break;
        case CLIENT_LEFT_BUILDING:
          bundle.setClassLoader(Building.class.getClassLoader());
          Building leftBuilding = bundle.getParcelable("building");
          if (adapter.listener != null) {
            adapter.listener.leftBuilding(leftBuilding);
          } else {
            adapter.leftBuilding(leftBuilding);
          }
          break;
        // Always goes to the adapter's own candidateSpread, even when a listener is set, because
        // IndoorsLocationListener has no such method.
        case CLIENT_DEBUG:
          ArrayList<Coordinate> candidates = (ArrayList<Coordinate>) bundle.getSerializable("candidates");
          adapter.candidateSpread(candidates);
          break;
        case CLIENT_ERROR:
          if (adapter.listener != null) {
            adapter.listener.onError((IndoorsException) msg.getData().getSerializable("error"));
          } else {
            adapter.onError((IndoorsException) msg.getData().getSerializable("error"));
          }
          break;
        default:
          // Unknown types fall through to Handler's default, which does nothing.
          super.handleMessage(msg);
          break;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void buildingLoaded(Building building) {
  }

  /**
   * Callback that you may fill with your implementation.
   * It receives the candidate positions of the localization.
   *
   * @param candidates List of all candidate positions
   */
  public void candidateSpread(ArrayList<Coordinate> candidates) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void changedFloor(int number, String name) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void leftBuilding(Building building) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void loadingBuilding(int progress) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onError(IndoorsException error) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void orientationUpdated(float orientation) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void positionUpdated(Coordinate coordinate, int accuracy) {
  }
}
