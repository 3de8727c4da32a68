package com.norlavik.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavik.library.model.TileKey;
import com.norlavik.service.MessageType;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TileRequester {
  private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

  /**
   * RGB_565 uses 2 bytes per pixel and has no alpha channel. A 256x256 tile then takes 128 KiB
   * instead of the 256 KiB it would need as ARGB_8888.
   */
  private static final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

  static {
    bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
  }

  /**
   * Shared by all requesters. It must be set before requestTile or cancelTile is called, otherwise
   * send throws NullPointerException.
   */
  private static Messenger serviceMessenger;
  private static Messenger mainListenerMessenger;

  /**
   * A single 'replyMessenger' is shared by all requesters. Its handler passes
   * received tiles to the bitmap loader, which hands the bitmap to all
   * matching requesters.
   */
  private static final Messenger replyMessenger = new Messenger(new ReplyHandler());
  private static BitmapLoader bitmapLoader;

  /**
   * All requesters, tracked through weak references. Cleared references are
   * removed while iterating over the map.
   */
  private static final ConcurrentHashMap<WeakReference<TileRequester>, Object> requesters = new ConcurrentHashMap<WeakReference<TileRequester>, Object>();

  /**
   * Guarded by its own monitor, which other requesters and the BitmapLoader thread also lock.
   * requestTile and cancelTile lock several of them only while holding the requesters map's
   * monitor, so two requesters never wait for each other's.
   */
  private final HashSet<TileKey> pendingTiles = new HashSet<TileKey>();
  private final TileRequestCallback callback;

  TileRequester(TileRequestCallback callback) {
    this.callback = callback;

    // The map is used as a concurrent set, and its values are placeholders. WeakReference compares
    // by identity, so an entry can only be removed with the same reference object.
    requesters.put(new WeakReference<TileRequester>(this), new Object());
    // A new loader thread is started only when none exists or the current one is not running.
    if (bitmapLoader == null || !bitmapLoader.running) {
      bitmapLoader = new BitmapLoader();
      bitmapLoader.start();
    }
  }

  static void setServiceMessenger(Messenger messenger, Messenger mainListenerMessenger) {
    TileRequester.serviceMessenger = messenger;
    TileRequester.mainListenerMessenger = mainListenerMessenger;
  }

  /**
   * Cancels a running tile bitmap request if it is no longer used by other requesters.
   */
  public void cancelTile(TileKey tk) {
    synchronized (requesters) { synchronized (pendingTiles) {
      // A tile this requester never asked for is ignored.
      if (pendingTiles.contains(tk)) {
        pendingTiles.remove(tk);

        // first check if we need to cancel the tile request at the service
        // we cancel if all requesters have forgotten about that tile
        for (WeakReference<TileRequester> ref : requesters.keySet()) {
          TileRequester tr = ref.get();

          // clean up the weak references
          if (tr == null) {
            // ConcurrentHashMap iterators are weakly consistent, so removing entries during the
            // loop does not throw ConcurrentModificationException.
            requesters.remove(ref);
            continue;
          }

          synchronized (tr.pendingTiles) {
            if (tr.pendingTiles.contains(tk)) {
              // the tile is still needed by some other requester, don't do anything
              return;
            }
          }
        }

        // The message code is a MessageType ordinal, so the service must decode it with the same
        // enum order.
        Message msg = Message.obtain(null, MessageType.SERVICE_CANCEL_TILEBITMAP.ordinal());
        Bundle bundle = new Bundle();
        bundle.putParcelable("tile", tk);
        bundle.putParcelable("mainListener", mainListenerMessenger);
        // Replies go to the one shared handler, not to this requester.
        msg.replyTo = replyMessenger;
        msg.setData(bundle);

        try {
          serviceMessenger.send(msg);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    } }
  }

  /**
   * Requests a tile bitmap to be loaded from disk, once done the {@link TileRequestCallback#tileFinished(TileKey, android.graphics.Bitmap)} is called.
   */
  public void requestTile(TileKey tk) {
    synchronized (requesters) { synchronized (pendingTiles) {
      // only tiles not yet pending are requested
      if (!pendingTiles.contains(tk)) {
        pendingTiles.add(tk);

        // first check if we need to ask the service for the tile, this is only
        // needed if there exists no other requester who asked for the tile
        for (WeakReference<TileRequester> ref : requesters.keySet()) {
          TileRequester tr = ref.get();

          // clean up the weak references
          if (tr == null) {
            requesters.remove(ref);
            continue;
          }

          synchronized (tr.pendingTiles) {
            // tr != this skips the entry this requester has just added, so only another
            // requester's pending request suppresses the send.
            if (tr != this && tr.pendingTiles.contains(tk)) {
              // the tile is already requested at the service and will be
              // handled by the ReplyHandler, don't do anything
              return;
            }
          }
        }

        Message msg = Message.obtain(null, MessageType.SERVICE_GET_TILEBITMAP.ordinal());
        Bundle bundle = new Bundle();
        bundle.putParcelable("tile", tk);
        bundle.putParcelable("mainListener", mainListenerMessenger);
        msg.replyTo = replyMessenger;
        msg.setData(bundle);

        try {
          serviceMessenger.send(msg);
        } catch (RemoteException e) {
          e.printStackTrace();
          // not sent, so not pending: a later request sends it again
          pendingTiles.remove(tk);
        }
      }
    } }
  }

  /**
   * The bitmap is decoded in the BitmapLoader thread.
   */
  private static class BitmapLoader extends Thread {
    private static class LoadRequest {
      TileKey tile;
      String bitmapLocation;

      LoadRequest(TileKey tile, String bitmapLocation) {
        this.tile = tile;
        this.bitmapLocation = bitmapLocation;
      }
    }

    private volatile boolean running = true;

    /**
     * The capacity is 50, and add throws when the queue is full. A dropped tile stays pending in
     * its requesters, so requestTile for the same key sends nothing until cancelTile removes it.
     */
    private BlockingQueue<LoadRequest> queue = new LinkedBlockingQueue<LoadRequest>(50);

    BitmapLoader() {
      super("BitmapLoader");
    }

    void enqueue(TileKey tk, String bitmapLocation) {
      try {
        queue.add(new LoadRequest(tk, bitmapLocation));
      } catch (IllegalStateException ex) {
        // queue is full !
        logger.debug("can't process tile " + tk.toString() + " queue full");
      }
    }

    @Override
    public void run() {
      while (running) {
        try {
          // take blocks this thread until a request arrives.
          LoadRequest lr = queue.take();

          // get respondents
          HashSet<TileRequester> respondents = new HashSet<TileRequester>();
          for (WeakReference<TileRequester> ref : requesters.keySet()) {
            TileRequester tr = ref.get();

            // clean up the weak references
            if (tr == null) {
              requesters.remove(ref);
              continue;
            }

            // Claiming a tile removes it from the requester's pending set. Each requester
            // therefore gets one bitmap per request, and a duplicate reply finds no respondents.
            synchronized (tr.pendingTiles) {
              if (tr.pendingTiles.contains(lr.tile)) {
                respondents.add(tr);
                tr.pendingTiles.remove(lr.tile);
              }
            }
          }

          // With no respondents, every requester has cancelled the tile or already received it, so
          // the file is not decoded.
          if (respondents.size() > 0) {
            // decodeFile returns null when the file cannot be decoded, and the callbacks then
            // receive null.
            Bitmap b = BitmapFactory.decodeFile(lr.bitmapLocation, bitmapOptions);

            // the callbacks are called outside the pendingTiles locks
            for (TileRequester tr : respondents) {
              // Tile callbacks run on the BitmapLoader thread, not on the main thread.
              tr.callback.tileFinished(lr.tile, b);
            }
          }
        } catch (InterruptedException e) {
          // An interrupt is only logged, and the loop keeps taking requests while running is true.
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The handler that processes replies from the service for all TileRequesters.
   */
  private static class ReplyHandler extends Handler {
    public ReplyHandler() {
      // Service replies are handled on the main thread. Decoding is handed off to keep file I/O
      // off that thread.
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      Bundle bundle = msg.getData();
      // The class loader must be set before the TileKey Parcelable can be read from the bundle.
      bundle.setClassLoader(TileKey.class.getClassLoader());
      if (msg.what == MessageType.CLIENT_GET_TILEBITMAP.ordinal()) {
        // hand off to the BitmapLoader queue
        bitmapLoader.enqueue((TileKey) bundle.getParcelable("tile"), bundle.getString("bitmapLocation"));
      } else if (msg.what == MessageType.CLIENT_ERROR.ordinal()) {
        // errors never go through the bitmap loader
        for (WeakReference<TileRequester> ref : requesters.keySet()) {
          TileRequester tr = ref.get();

          // clean up the weak references
          if (tr == null) {
            requesters.remove(ref);
            continue;
          }

          synchronized (tr.pendingTiles) {
            // Error callbacks run on the main thread while the requester's pendingTiles lock is
            // held. The tile is not removed from the pending set.
            if (tr.pendingTiles.contains(bundle.getParcelable("tile"))) {
              tr.callback.onError((IndoorsException) msg.getData().getSerializable("error"));
            }
          }
        }
      }
    }
  }

  public static interface TileRequestCallback extends IndoorsError {
    public void tileFinished(final TileKey tk, final Bitmap tileImage);
  }
}
