package com.norlavik.surface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This view visualizes the map and handles the gestures of the user
 * (scrolling, zooming, clicking, long clicking).
 */
public final class IndoorsSurface extends View {

	/**
	 * Shared with the zoom and scroll threads, which lock on it while they change the zoom factor
	 * and map position.
	 */
	public final SurfaceState surfaceState;
	private LruCache<TileKey, Bitmap> tilesCache;
	private SurfacePainter surfacePainter;
	private GestureDetector scrollDetector;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Registered only in the constructor, after the painter exists, because the listener calls
	 * straight into the painter.
	 */
	private SurfaceState.FloorChangeListener filler = new LowResBitmapsLoader();
	private final Scroller myScroller;
	public Thread scrollThread;

	public int currentTouchX = 0;
	public int currentTouchY = 0;

	private ArrayList<OnSurfaceClickListener> onSurfaceClickListener = new ArrayList<OnSurfaceClickListener>();
	private ArrayList<OnSurfaceLongClickListener> onSurfaceLongClickListener = new ArrayList<OnSurfaceLongClickListener>();

	static final float ZOOM_IN_FACTOR = 2.0f;
	static final float ZOOM_OUT_FACTOR = 0.5f;

	public IndoorsSurface(Context context, SurfaceState surfaceState, SurfacePainterConfiguration paintConfig) {
		super(context);

		myScroller = new Scroller(context);

		this.surfaceState = surfaceState;

		// init cache
		tilesCache = new TileCache();

		/**
		 * Handle touch events 1. move around on map 2. click on map to
		 * trigger onClick event
		 */
		setOnTouchListener(new MyOnClickListener());

		setClickable(true);

		// init painter
		surfacePainter = new SurfacePainter(this, surfaceState, tilesCache, paintConfig);
		// now the painter is ready, add the image filler
		surfaceState.registerFloorChangeListener(filler);

		scrollDetector = new GestureDetector(context, new ScrollListener());

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		surfaceState.registerMapPositionListener(new SurfaceState.MapPositionListener() {

			@Override
			public void positionUpdate(SurfaceState surfaceState) {
				if (surfaceState.lockOnUserPosition) {
					// Skips re-centring while an animated scroll is still running, so the two
					// movements do not fight over the map position.
					if (scrollThread == null || !scrollThread.isAlive()) {
						checkUserPositionVisible();
					}
				}
			}

		});

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initSurface();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (null != surfacePainter) {
			// The painter gets the new size in pixels, as width and height rather than edges.
			surfacePainter.surfaceChanged(right - left, bottom - top);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		surfacePainter.draw(canvas);
	}

	/**
	 * Add Marker array list to display custom markers to the map.
	 * 
	 * @param markers
	 */
	public void setMarkerList(ArrayList<Marker> markers) {
		this.surfacePainter.setMarkersArrayList(markers);
	}

	/**
	 * Handle scroll and zoom events. The scale detector gets every event, the
	 * scroll detector only while no scale gesture is in progress.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		currentTouchX = (int) event.getX();
		currentTouchY = (int) event.getY();
		if (surfaceState == null) {
			return super.onTouchEvent(event);
		} else {
			try {
				scaleDetector.onTouchEvent(event);
				if (!scaleDetector.isInProgress()) {
					scrollDetector.onTouchEvent(event);
				}
			} catch (IllegalArgumentException e) {
				// ignored: the detectors can throw on inconsistent multitouch input
			}
			return super.onTouchEvent(event);
		}
	}


	public void zoomIn() {
		doButtonZoom(ZOOM_IN_FACTOR);
	}
	
	public void zoomOut() {
		doButtonZoom(ZOOM_OUT_FACTOR);
	}
	
	private void doButtonZoom(final float zoomFactorChange) {
		zoomToPosition(getWidth() / 2, getHeight() / 2, zoomFactorChange);
	}

	/**
	 * This method zooms in or out the specified position
	 * 
	 * @param x
	 * @param y
	 * @param zoomFactorChange
	 */
	private void zoomToPosition(float x, float y, float zoomFactorChange) {
		// we do not need to check if we reached mapZoomFactorMin/Max
		// because mapZoomFactor is assigned min/max later

		if (!surfaceState.overviewMode) {

			// Clamps to the allowed range before comparing. For example, factor 1.5, maximum 2 and
			// zoom-in 2.0 give 3.0, clamped to 2.0, so the zoom change is 2.0 / 1.5 ≈ 1.33.
			float newZoomFactor = Math.max(surfaceState.mapZoomFactor * zoomFactorChange, surfaceState.mapZoomFactorMinimum);

			// see if we are too much "out"
			newZoomFactor = Math.min(newZoomFactor, surfaceState.mapZoomFactorMaximum);

			// change only if needed
			if (newZoomFactor != surfaceState.mapZoomFactor) {
				final float zoomChange = newZoomFactor / surfaceState.mapZoomFactor;

				// Offset that moves the chosen point to the view centre. It is spread evenly over
				// the animation steps.
				final float diffX = -x + getWidth() / 2;
				final float diffY = -y + getHeight() / 2;

				Thread zoomThread = new Thread(new Runnable() {
					private static final int ZOOMACTIONS = 50;
					private static final int SLEEPTIME = 2;

					public void run() {
						// Taking the 50th root means 50 multiplications give exactly zoomChange.
						// For example, a change of 2 gives about 1.014 per step.
						float zoomActionFactor = (float) Math.pow(zoomChange, 1 / (double) ZOOMACTIONS);
						float diffXPerZoomAction = diffX / ZOOMACTIONS;
						float diffYPerZoomAction = diffY / ZOOMACTIONS;

						// Holding the scroller lock makes this animation wait for fling or
						// animated-scroll threads, and theirs wait for it.
						synchronized (myScroller) {
							for (int i = 0; i < ZOOMACTIONS; i++) {
								synchronized (surfaceState) {
									// make a small step
									surfaceState.mapZoomFactor = surfaceState.mapZoomFactor * zoomActionFactor;

									// Scales around the view centre: a point at the centre stays
									// put while mapX moves by (centre - mapX) * (1 - step). Then
									// this step's share of the offset is added.
									surfaceState.setMapXY(
											surfaceState.getMapX() + (getWidth() / 2 - surfaceState.getMapX()) * (1 - zoomActionFactor)
													+ diffXPerZoomAction,
											surfaceState.getMapY() + (getHeight() / 2 - surfaceState.getMapY()) * (1 - zoomActionFactor)
													+ diffYPerZoomAction);

								}
								updatePainter();
								try {
									// With 50 steps of 2 ms, the animation takes at least about
									// 100 ms.
									Thread.sleep(SLEEPTIME);
								} catch (InterruptedException e) {
									// Restores the interrupt flag. The loop still runs to the end,
									// so the final zoom is always reached.
									Thread.currentThread().interrupt();
								}
							}
						}

						// Choosing the background and clamping the position happen once, after the
						// animation, not on every step.
						updatePainter();
						surfaceState.selectFittingBackground();
						surfaceState.adjustMapPosition();
					}
				});
				zoomThread.start();

			}
		}
	}

	public void updatePainter() {
		if (null != surfaceState) {
			postInvalidate();
		}
	}

	/**
	 * Initializes the surface. Is called when the view is attached to a
	 * window.
	 */
	private void initSurface() {
		updatePainter();
	}

	/**
	 * Needed to cleanup all resources
	 * 
	 */
	public void destroySurface() {
		// Evicting under this view's lock keeps it from interleaving with other code that holds
		// the same lock.
		synchronized (this) {
			this.tilesCache.evictAll();
		}
		surfaceState.removeFloorChangeListener(filler);
	}

	public void registerOnSurfaceClickListener(OnSurfaceClickListener mListener) {
		// A listener added twice is called only once.
		if (!onSurfaceClickListener.contains(mListener)) {
			this.onSurfaceClickListener.add(mListener);
		}
	}

	public void removeOnSurfaceClickListener(OnSurfaceClickListener mListener) {
		this.onSurfaceClickListener.remove(mListener);
	}

	public void registerOnSurfaceLongClickListener(OnSurfaceLongClickListener mListener) {
		if (!onSurfaceLongClickListener.contains(mListener)) {
			this.onSurfaceLongClickListener.add(mListener);
		}
	}

	public void removeOnSurfaceLongClickListener(OnSurfaceLongClickListener mListener) {
		this.onSurfaceLongClickListener.remove(mListener);
	}

	private class MyOnClickListener implements OnTouchListener {
		/**
		 * 10 dp converted to pixels and rounded. For example, density 2.0 gives 20 px.
		 */
		private final int MAX_MOVE_DIFF = (int)(10 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
		private static final int MAX_CLICK_TIME_DIFF = 300;
		private static final int MAX_CLICK_TIME_DIFF_LONG = 1000;
		long downTime;
		float downX, downY;
		
		final Handler longClickHandler = new Handler();
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean click = false;
			// Until tiles are loaded there is nothing to click on. Returning false leaves the
			// event unconsumed.
			if (surfaceState.currentTiles == null)
				return false;			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// save time for onClick event
				downX = event.getX();
				downY = event.getY();
				downTime = event.getEventTime();
				longClickHandler.removeCallbacks(longClickRunnable);
				// The long click fires 1000 ms after the down event unless downTime is cleared
				// before then. Event times and postAtTime both use the uptime clock.
				longClickHandler.postAtTime(longClickRunnable, downTime + MAX_CLICK_TIME_DIFF_LONG);
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if (Math.abs(event.getX() - downX) > MAX_MOVE_DIFF || Math.abs(event.getY() - downY) > MAX_MOVE_DIFF) 
					downTime = 0;
			}
			else if ((event.getAction() & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN) {
				// A second finger cancels both the click and the pending long click.
				downTime = 0;
			}
			
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				
				// check if it is a click or not
				long timeDiff = SystemClock.uptimeMillis() - downTime;
				if (timeDiff <= MAX_CLICK_TIME_DIFF) {
					
					if (onSurfaceClickListener.size() > 0)
					{
						Iterator<OnSurfaceClickListener> it = onSurfaceClickListener.iterator();
						while (it.hasNext()) {
							it.next().onClick(getMapPoint(event.getX(),
									event.getY()));
						}
						click = true;
					}
				}
				// Clearing downTime also makes a pending long-click callback do nothing.
				downTime = 0;
			}

			return click;
		}
			
		final Runnable longClickRunnable = new Runnable() {
			
			@Override
			public void run() {
				// check if time is enough for long click
				if (downTime != 0)
				{
					if (onSurfaceLongClickListener.size() > 0)
					{
						Iterator<OnSurfaceLongClickListener> it = onSurfaceLongClickListener.iterator();
						while (it.hasNext()) {
							it.next().onLongClick(getMapPoint(downX, downY));
						}
					}
					downTime = 0;
				}
			}
		};
	}

	/**
	 * This custom gesture listener manages the scroll and fling events. E.g.
	 * checks if the required amount of fingers is down.
	 */
	private class ScrollListener extends GestureDetector.SimpleOnGestureListener {

		private long lastTimeDoubleTapped;

		/**
		 * Special treatment for multi touch. Scroll event is only valid if it
		 * was triggered by the finger with id = 0.
		 * 
		 * @param e1
		 * @param e2
		 * @return <code>true</code> if one of the events has a pointer with an
		 *         id greater than 0, otherwise <code>false</code>
		 */
		private boolean hasExtraPointer(MotionEvent e1, MotionEvent e2) {
			// Any pointer id above 0 means more than one finger was involved.
			for (int i = 0; i < e1.getPointerCount(); i++) {
				if (e1.getPointerId(i) > 0)
					return true;
			}
			for (int i = 0; i < e2.getPointerCount(); i++) {
				if (e2.getPointerId(i) > 0)
					return true;
			}
			return false;
		}

		/**
		 * The user is scrolling the map. The position is adjusted afterwards so
		 * it stays within the boundaries.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!hasExtraPointer(e1, e2) && !surfaceState.overviewMode && surfaceState.currentTiles != null) {
				if (myScroller != null) {
					// Stops a running fling so a manual drag takes over at once.
					myScroller.forceFinished(true);
				}

				surfaceState.setMapXY(surfaceState.getMapX() - distanceX, surfaceState.getMapY() - distanceY);

				surfaceState.adjustMapPosition();
				updatePainter();
				return true;
			}
			return false;
		}

		/**
		 * Continues the movement of the map after the user flung it and
		 * bounces back if it ends up out of the boundaries.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!hasExtraPointer(e1, e2) && surfaceState.currentTiles != null && !surfaceState.overviewMode) {
				// Velocity in px/s divided by 10 becomes the scroll distance over 200 ms. For
				// example, 3000 px/s becomes 300 px.
				final int intVelocityX = (int) velocityX / 10;
				final int intVelocityY = (int) velocityY / 10;
				Thread flingThread = new Thread(new Runnable() {
					private final int SLEEPTIME = 13;
					private final int SCROLL_DURATION = 200;

					public void run() {
						// scroll to get velocity to zero
						synchronized (myScroller) {
							myScroller.startScroll((int) surfaceState.getMapX(), (int) surfaceState.getMapY(), intVelocityX, intVelocityY,
									SCROLL_DURATION);

							// until complete or abort by another touch event
							scroll(false);

							// After the fling, an axis that ended out of bounds scrolls back the
							// same distance in the opposite direction. An axis that is still in
							// bounds stays still.
							if (surfaceState.isOutOfBoundaries()) {
								int newVelocityX = intVelocityX;
								int newVelocityY = intVelocityY;
								if (surfaceState.isOutOfBoundariesX()) {
									newVelocityX = newVelocityX * -1;
								} else {
									newVelocityX = 0;
								}
								if (surfaceState.isOutOfBoundariesY()) {
									newVelocityY = newVelocityY * -1;
								} else {
									newVelocityY = 0;
								}

								// scroll back towards the boundaries
								myScroller.startScroll((int) surfaceState.getMapX(), (int) surfaceState.getMapY(), newVelocityX, newVelocityY,
										SCROLL_DURATION);

								// until complete
								scroll(true);
								// jump to border and stop
								surfaceState.adjustMapPosition();
								updatePainter();

								// lockOnUserPosition is read again here because it may have
								// changed during the animation.
								if (surfaceState.lockOnUserPosition)
									checkUserPositionVisible();

							}
						}
					}

					// The loop ends when the scroller finishes, when onScroll force-finishes it,
					// or on interrupt. With the flag set, it also ends as soon as the map is back
					// inside the boundaries.
					private final void scroll(boolean scrollOnlyIfOutOfBoundaries) {
						while (myScroller.computeScrollOffset() && (!scrollOnlyIfOutOfBoundaries || surfaceState.isOutOfBoundaries())) {
							surfaceState.setMapXY(myScroller.getCurrX(), myScroller.getCurrY());
							updatePainter();

							try {
								Thread.sleep(SLEEPTIME);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
								break;
							}
						}
					}
				});

				flingThread.start();

				return true;
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			long time = System.currentTimeMillis();

			// onDoubleTapEvent is called for each event of the second tap. Events within 100 ms of
			// the last handled one are ignored, so one double tap zooms only once.
			if ((time - lastTimeDoubleTapped) > 100) {
				zoomToPosition(e.getX(), e.getY(), ZOOM_IN_FACTOR);
				Log.i("", "zoom in");
			} else {
				Log.i("", "zoom in cancelled");
			}

			lastTimeDoubleTapped = time;

			return super.onDoubleTapEvent(e);
		}

	}

	/**
	 * Handles the scale gesture (spread). The zoom factor is kept between the
	 * minimum and maximum zoom factor.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (surfaceState.overviewMode)
				return false;
			if (detector.isInProgress()) {
				// Locked so a button or double-tap zoom thread cannot change the state halfway
				// through this update.
				synchronized (surfaceState) {
					float newZoomFactor = Math.max(surfaceState.mapZoomFactor * detector.getScaleFactor(),
							surfaceState.mapZoomFactorMinimum);

					// see if we are too much "out"
					newZoomFactor = Math.min(newZoomFactor, surfaceState.mapZoomFactorMaximum);

					// change only if needed
					if (newZoomFactor != surfaceState.mapZoomFactor) {
						float zoomChange = newZoomFactor / surfaceState.mapZoomFactor;
						surfaceState.mapZoomFactor = newZoomFactor;
						// Keeps the pinch focus point fixed on screen while scaling, the same way
						// the button zoom keeps the view centre fixed.
						surfaceState.setMapXY(
								surfaceState.getMapX() + (detector.getFocusX() - surfaceState.getMapX()) * (1 - zoomChange),
								surfaceState.getMapY() + (detector.getFocusY() - surfaceState.getMapY()) * (1 - zoomChange));
						surfaceState.selectFittingBackground();

						surfaceState.adjustMapPosition();

						updatePainter();
					}
				}
			}
			return true;
		}

	}
	
	/**
	 * This method translate pixel coordinates to coordinates in mm
	 * 
	 * @param x
	 * @param y
	 * @return local point in mm
	 */
	private Coordinate getMapPoint(float x, float y) {
		synchronized (surfaceState) {
			// Pixel to mm: (x - mapX) / zoom * mmPerPixel. For example, x 300, mapX 100, zoom 2
			// and 10 mm/px give 1000 mm. The cast to int truncates toward zero.
			float posXInMmPrecise = (x - surfaceState.getMapX()) / surfaceState.mapZoomFactor * (float)surfaceState.currentTiles.getMmPerPixel();
			float posYInMmPrecise = (y - surfaceState.getMapY()) / surfaceState.mapZoomFactor * (float)surfaceState.currentTiles.getMmPerPixel(); 
			return new Coordinate((int) posXInMmPrecise, (int) posYInMmPrecise, surfaceState.currentFloor.getLevel());
		}
	}

	class LowResBitmapsLoader implements SurfaceState.FloorChangeListener {

		@Override
		public void floorChanged(SurfaceState surfaceState) {
			surfacePainter.initLowResBitmaps();
		}

	}

	public void checkUserPositionVisible() {
		// Float.MAX_VALUE marks an unknown user position. The check runs only when the shown floor
		// is the one the library last selected.
		if (surfaceState.userPositionX != Float.MAX_VALUE
				&& surfaceState.userPositionY != Float.MAX_VALUE
				&& surfaceState.currentTiles != null && !surfaceState.overviewMode
				&& surfaceState.lastFloorLevelSelectedByLibrary == surfaceState.currentFloor
						.getLevel()) {

			// Inverse of getMapPoint: mm / (mmPerPixel / zoom) + mapX gives screen pixels.
			float userPositionPxX = (float) (surfaceState.userPositionX
					/ (surfaceState.currentTiles.getMmPerPixel() / surfaceState.mapZoomFactor) + surfaceState
					.getMapX());
			float userPositionPxY = (float) (surfaceState.userPositionY
					/ (surfaceState.currentTiles.getMmPerPixel() / surfaceState.mapZoomFactor) + surfaceState
					.getMapY());

			boolean fitX = false;
			if (userPositionPxX > 0 + this.getWidth()
					|| userPositionPxX < 0) {
				fitX = true;
			}

			boolean fitY = false;
			if (userPositionPxY > 0 + this.getHeight()
					|| userPositionPxY < 0) {
				fitY = true;
			}

			// An axis on which the user is off the screen is scrolled so the user is in its middle.
			if (fitX || fitY) {
				scrollToPositionAnimated(fitX ? surfaceState.getMapX() + getWidth() / 2 - userPositionPxX : surfaceState.getMapX(),
						fitY ? surfaceState.getMapY() + getHeight() / 2 - userPositionPxY : surfaceState.getMapY());
			}
		}
	}

	/**
	 * Animated scroll movement of the map position to the given coordinates
	 */
	public void scrollToPositionAnimated(float scrollToX, float scrollToY) {
		final int startX = (int) surfaceState.getMapX();
		final int startY = (int) surfaceState.getMapY();
		scrollThread = new Thread() {
			@Override
			public void run() {
				synchronized (myScroller) {
					// scroll towards the target position
					myScroller.startScroll(startX, startY, (int) (scrollToX - startX), (int) (scrollToY - startY), 200);
					boolean fit = true;
					boolean fitX = true;
					boolean fitY = true;
					// Once an axis leaves the boundaries, the map is clamped and that axis stops
					// following the scroller. The loop ends when both axes have left.
					while (myScroller.computeScrollOffset() && fit) {
						if (surfaceState.isOutOfBoundariesX()) {
							fitX = false;
							surfaceState.adjustMapPosition();
						}
						if (surfaceState.isOutOfBoundariesY()) {
							fitY = false;
							surfaceState.adjustMapPosition();
						}
						fit = fitX || fitY;
						if (fit) {
							surfaceState.setMapXY(fitX ? myScroller.getCurrX() : surfaceState.getMapX(), fitY ? myScroller.getCurrY() : surfaceState.getMapY());
							updatePainter();
							try {
								// A zero sleep still gives the interrupt check a point to react.
								Thread.sleep(0);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
								break;
							}
						}
					}
					if (surfaceState.lockOnUserPosition)
						checkUserPositionVisible();
				}
			}
		};
		scrollThread.start();
	}

	public SurfacePainter getSurfacePainter() {
		return surfacePainter;
	}

	public void scrollToZone(Zone zone) {
		// Turning off automatic floor selection keeps the zone's floor shown.
		this.surfaceState.autoSelect = false;
		surfaceState.setFloor(surfaceState.building.getFloorById(zone
				.getFloorId()));

		Point middleOfZone = middleOfZone(zone);
		// Moves the map by (view centre - zone middle), so the zone middle ends up in the centre.
		scrollToPositionAnimated(
				surfaceState.getMapX() + (getWidth() / 2 - middleOfZone.x),
				surfaceState.getMapY() + (getHeight() / 2 - middleOfZone.y));
	}

	/**
	 * Returns the average of the zone points converted to current screen pixels, using the present
	 * zoom and map offset.
	 */
	public Point middleOfZone(Zone zone) {
		List<Coordinate> points = zone.getZonePoints();

		float x = 0.0f;
		float y = 0.0f;
		for (int i = 0; i < points.size(); i++) {
			float pointX = (float) (points.get(i).x
					/ (surfaceState.currentTiles.getMmPerPixel() / surfaceState.mapZoomFactor) + surfaceState
					.getMapX());
			float pointY = (float) (points.get(i).y
					/ (surfaceState.currentTiles.getMmPerPixel() / surfaceState.mapZoomFactor) + surfaceState
					.getMapY());
			x += pointX;
			y += pointY;
		}

		x /= points.size();
		y /= points.size();

		return new Point((int) x, (int) y);
	}
	
	/**
	 * Listener that can be added to handle click events on the surface.
	 */
	public interface OnSurfaceClickListener {

		public void onClick(Coordinate localPoint);

	}
	
	/**
	 * Listener that can be added to handle long click events on the surface.
	 */
	public interface OnSurfaceLongClickListener {

		public void onLongClick(Coordinate localPoint);

	}
}
