package com.norlavik.surface.library;

import android.graphics.Rect;
import android.util.Log;

import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Tiles;
import com.norlavik.library.model.Zone;
import com.norlavik.library.util.UnitConverter;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * this class stores information regarding the state of the surface and of the
 * user within this environment
 * 
 * @see #getCopy()
 */
public class SurfaceState {
	
	//default tile size
	private static final int DEFAULT_TILESIZE = 256;
	/**
	 * Sentinel for lastFloorLevelSelectedByLibrary until a locating update has chosen a floor
	 * level.
	 */
	public static final int NO_FLOOR_SELECTED_BY_LIBRARY = -1;
	//defines how many pixels may exceed the map boundaries
	private static final int TOLERATED_MAP_MARGIN = 0;
	/**
	 * Computed once at class load and truncated to a whole number; it is the divisor for the
	 * maximum zoom factor in determineZoomCaps.
	 */
	private static final int MAX_ZOOM_IN_MMPX = (int) UnitConverter.convertPixelsToDp(6);
	
	//base information
	public volatile int surfaceWidth;
	public volatile int surfaceHeight;
	
	// map data
	/**
	 * map x position
	 * @deprecated do not use this variable, but setMapXY && getMapX
	 */
	private volatile float mapX;
	/**
	 * map y position 
	 * @deprecated do not use this variable, but setMapXY && getMapY
	 */
	private volatile float	mapY;
	public volatile float 	mapZoomFactor = 1f;
	public volatile float 	mapZoomFactorMinimum;
	public volatile float 	mapZoomFactorMaximum = Float.MAX_VALUE;
	public volatile Building building;
	public volatile Floor currentFloor;
	public volatile Tiles currentTiles;
	
	// user data
	public volatile float 	userOrientationDegrees = Float.MAX_VALUE;
	public volatile float 	userPositionX = Float.MAX_VALUE;
	public volatile float 	userPositionY = Float.MAX_VALUE;
	public volatile int 	accuracy;
	
	// debugging
	public volatile List<Coordinate> debugCoordinates = new ArrayList<Coordinate>();
	public volatile boolean			debugEnabled = false;
	
	//overview mode
	public volatile boolean overviewMode = false;

	//lock on position
	public volatile boolean lockOnUserPosition = false;
	
	// zones
	public volatile boolean paintAllZones = false;
	public volatile List<Zone> zones = new ArrayList<Zone>();
	public volatile Zone selectedZone = null;
	
	//locator-driven 
	public Coordinate userCurrentLocation;
	/**
	 * if true viewer will show the oriented navigation arrow instead of the blue circle
	 */
	public volatile boolean orientedNaviArrow = false;
	/**
	 * whether viewer should change floors automatically (as soon as new floor-no different from current floor is coming in)
	 */
	public volatile boolean autoSelect = true;
	/**
	 * the floor-level selected by latest locating update (e.g. 0)
	 */
	public volatile int lastFloorLevelSelectedByLibrary = NO_FLOOR_SELECTED_BY_LIBRARY;
	
	
	//routing
	public volatile List<Coordinate> routingPath;
	
	//locator && locator-driven stuff
	public volatile int lastFloorSelectedByPositionUpdated = -1;
	// listener
	private ArrayList<MapPositionListener> mapPositionListener = new ArrayList<SurfaceState.MapPositionListener>();
	private ArrayList<FloorChangeListener> floorChangeListener = new ArrayList<SurfaceState.FloorChangeListener>();
	
	
	/**
	 * sets the map-position and immediately informs all registered MapPositionListeners of the change
	 */
	public synchronized void setMapXY(float x, float y){
		// Listeners run on the calling thread while this object's lock is held, and they receive
		// this live instance, not a copy.
		mapX = x;
		mapY = y;
		if(mapPositionListener.size() > 0){
			for (MapPositionListener mListener : mapPositionListener) {
				mListener.positionUpdate(this);
			}
		}
		
	}
	
	/**
	 * This read is not synchronized, so getMapX and getMapY may come from two different setMapXY
	 * calls.
	 */
	public float getMapX(){
		return mapX;
	}
	
	public float getMapY(){
		return mapY;
	}
	
	/**
	 * prepares tiles to be displayed on screen
	 * @param numTilesMargin number of tiles added around the visible area
	 * @return keys of the visible tiles (rows, columns), or null if the map is not visible
	 */
	public TileKey[][] getVisibleTiles(int numTilesMargin) {
		// currentTiles must be non-null. mapX/mapY is the map's offset on screen, so the visible
		// map region starts at -mapX/-mapY. For example, zoom 1, mapX -1000, width 800 and no
		// margin give pixels 1000..1800, which is columns 3..7, so 5 columns.
		TileKey[][] ret;
		
		Rect intersect;
		Rect screenInPixel;

		float tileSize = DEFAULT_TILESIZE * mapZoomFactor;
		
		int margin = (int)(numTilesMargin*tileSize);

		// get geometry of current map
		Rect mapInPixel = new Rect(0, 0, (int)(currentTiles.getSumPixWidth() * mapZoomFactor), (int)(currentTiles.getSumPixHeight() * mapZoomFactor));

		// get visible screen area;
		// add margin tiles in width and height so edge isn't cut off when scrolling
		screenInPixel = new Rect((int)(-mapX - margin), (int)(-mapY - margin), (int)(-mapX + surfaceWidth + margin), (int)(-mapY + surfaceHeight + margin));

		// intersection between map and visible screen area
		intersect = screenInPixel;
		// Rect.intersect shrinks screenInPixel in place to the overlap; null means no part of the
		// map is on screen.
		if (intersect.intersect(mapInPixel) == false) { return null; }

		// Right and bottom are inclusive tile indices: the rect's right and bottom edges are
		// exclusive, so their last pixel is the one before them.
		Rect tiles = new Rect((int)(intersect.left/tileSize), (int)(intersect.top/tileSize), (int)((intersect.right - 1)/tileSize), (int)((intersect.bottom - 1)/tileSize));

		int rows = (tiles.bottom - tiles.top);
		int cols = (tiles.right - tiles.left);

		// The array is rectangular, with rows as the first index and columns as the second.
		ret = new TileKey[rows+1][cols+1];
		for (int i=0; i<=rows; i++)
			for (int j=0; j<=cols; j++)
				ret[i][j] = new TileKey(building, currentFloor, currentTiles, tiles.top+i, tiles.left+j);

		return ret;
	}
	
	/**
	 * Keeps the on-screen scale when tiles change. For example, 10 mm/px at zoom 2 shows 5 mm per
	 * screen pixel, so 5 mm/px tiles get zoom 1. determineZoomCaps may call back here, and the
	 * recursion ends once the fitting tiles equal the current ones.
	 */
	public void selectFittingBackground(){
		if(currentFloor != null && currentTiles != null){
			//determine tiles fitting current zoom factor
			float currentZoomFactor = mapZoomFactor;
			//using current resolution with current zoomfactor taken into account for background chosing
			double currentResolutionWithZoomFactor = currentTiles.getMmPerPixel() / currentZoomFactor;
			// If no resolution fits, the current tiles stay.
			Tiles fittingTiles = currentFloor.getDefaultMap().getFittingResolution(currentResolutionWithZoomFactor);
			if(fittingTiles != null){
				if(!currentTiles.equals(fittingTiles)){
					//when auto selection needs to set a new background maintain the current zoom by determining a zoom factor fitting the new background

					synchronized (this) {
						mapZoomFactor = (float) (fittingTiles.getMmPerPixel() / (currentTiles.getMmPerPixel() / currentZoomFactor));
						currentTiles = fittingTiles;	
						
						determineZoomCaps();
					}
				}
			}
		}
	}
	
	/**
	 * Does not lock and does not notify listeners. The offset is negative when the scaled map is
	 * larger than the surface: width 800 and map 1000 give mapX -100.
	 */
	private void centerMap() {
		mapX = (surfaceWidth - currentTiles.getSumPixWidth()*mapZoomFactor) / 2f;
		mapY = (surfaceHeight - currentTiles.getSumPixHeight()*mapZoomFactor) / 2f;
	}
	
	public void determineZoomCaps() {
		determineZoomCaps(true);
	}
	
	private void determineZoomCaps(boolean respectDebugMode){
		// setFloor passes false so caps are computed even in debug mode, then widens them itself.
		if(!debugEnabled || !respectDebugMode){ //not alter zoom factor when in debug mode
			if(!overviewMode){
				if(currentTiles != null){
					float zoomWidth = (surfaceWidth - TOLERATED_MAP_MARGIN) / (float) currentTiles.getSumPixWidth();
					float zoomHeight = (surfaceHeight - TOLERATED_MAP_MARGIN) / (float) currentTiles.getSumPixHeight();
					//find grater (==get rid of black)
					mapZoomFactorMinimum = Math.max(zoomWidth, zoomHeight);
					// At this zoom one screen pixel shows MAX_ZOOM_IN_MMPX mm. For example, 20
					// mm/px and a cap of 4 give 5.
					mapZoomFactorMaximum = (float) (currentTiles.getMmPerPixel() / MAX_ZOOM_IN_MMPX);
					
					if(mapZoomFactor < mapZoomFactorMinimum){
						mapZoomFactor = mapZoomFactorMinimum;
						selectFittingBackground();
					}else if(mapZoomFactor > mapZoomFactorMaximum){
						//adjust position according to zoom change
						float scaleCoords = mapZoomFactorMaximum / mapZoomFactor;
						// The offset scales by the same ratio as the zoom, keeping the map's
						// position relative to the top-left corner.
						mapX *= scaleCoords;
						mapY *= scaleCoords;

						mapZoomFactor = mapZoomFactorMaximum;
						selectFittingBackground();
					}
				}	
			}
		}
	}
	
	
	//forces map back so that it stays within the given boundaries
		public void adjustMapPosition(){
			if(!debugEnabled){
				if(!overviewMode){
					if(currentTiles != null){
						// The allowed offset range is [surface - scaled map size, 0]. For width
						// 800 and a 1000 px map, that is [-200, 0].
						int minimumX = (int) -(currentTiles.getSumPixWidth()*mapZoomFactor)+surfaceWidth+TOLERATED_MAP_MARGIN;
						int minimumY = (int) -(currentTiles.getSumPixHeight()*mapZoomFactor)+surfaceHeight+TOLERATED_MAP_MARGIN;
						int maximumX = TOLERATED_MAP_MARGIN;
						int maximumY = TOLERATED_MAP_MARGIN;
						
						// If the map is narrower than the surface, the minimum exceeds 0 and the
						// left edge wins. For Y the order is reversed, so the bottom edge wins.
						if(mapX > maximumX){ //left
							mapX = maximumX;
						}else if(mapX < minimumX){ //right
							mapX = minimumX;
						}
						
						if(mapY < minimumY){ //lower
							mapY = minimumY;
						}else if(mapY > maximumY){ //upper
							mapY = maximumY;
						}
					}
					
				}
			}
		}
		
	/**
	 * Uses the same range as adjustMapPosition but ignores overviewMode.
	 */
	public boolean isOutOfBoundaries(){
		return isOutOfBoundariesX() || isOutOfBoundariesY();
	}
	
	public boolean isOutOfBoundariesX(){
		if(!debugEnabled){
			if(currentTiles == null){
				Log.e("","adjust map position, but no background ... why? check!");
			}else{
				int minimumX = (int) -(currentTiles.getSumPixWidth()*mapZoomFactor)+surfaceWidth+TOLERATED_MAP_MARGIN;
				int maximumX = TOLERATED_MAP_MARGIN;
				return mapX > maximumX || mapX < minimumX;
			}
			
		}
		return false;
	}
	
	public boolean isOutOfBoundariesY(){
		if(!debugEnabled){
			if(currentTiles != null){
				int minimumY = (int) -(currentTiles.getSumPixHeight()*mapZoomFactor)+surfaceHeight+TOLERATED_MAP_MARGIN;
				int maximumY = TOLERATED_MAP_MARGIN;
				
				return mapY > maximumY || mapY < minimumY;
			}
		}
		return false;
	}

	public synchronized void setFloor(Floor floor){
		if(building != null){
			if(floor != null){
				//nothing to do if this floor is already set
				if(currentFloor != null && currentFloor.getId() == floor.getId()){
					Log.e("", "same floor wont change");
				}else{
					currentFloor = floor;
					
					if (currentTiles == null) {
						currentTiles = currentFloor.getDefaultMap().getFittingResolution(0.0);
					}else{
						// Matches tiles to the previous floor's zoom before the zoom is reset
						// below.
						selectFittingBackground(); //determine tiles if zoom alread exists
					}
					
					// Zero is below any minimum, so determineZoomCaps raises the zoom to the
					// covering minimum. Overview mode sets its own zoom instead.
					mapZoomFactor = 0f;

					//adjust max / min values
					if(overviewMode){
						determineMinimumZoomFactorOverviewMode();
					}else{
						determineZoomCaps(false); 
					}

					if(debugEnabled){
						mapZoomFactorMinimum = 0f;
						mapZoomFactorMaximum = Float.MAX_VALUE;
					}

					//center map
					centerMap();
					//inform listener
					if(floorChangeListener.size() >0){
						for (FloorChangeListener mListener : floorChangeListener) {
							mListener.floorChanged(this);
						}
					}
				}
				

				
			}else{
				Log.e("", "set floor null");	
			}
		}else{
			Log.e("", "cannot setfloor if map null .. autoselect?");
		}
	}
	
	public synchronized void setBuilding(Building building){
		this.building = building;
		// Clearing these lets setFloor take the first floor of the new building, not match an old
		// floor id, and pick tiles from the new default map.
		currentFloor = null; //otherwise error when setfloor without first building-change
		currentTiles = null; // " -- " 
		userPositionX = Float.MAX_VALUE;
		userPositionY = Float.MAX_VALUE;
		// Copies from getCopy share this list, so they see the clear.
		debugCoordinates.clear();
		if (building != null) {
			// The building must have at least one floor.
			setFloor(building.getFloors().get(0));
		}		
	}

	/**
	 * returns a copy of this object's instance
	 * @return copy of this instance's data, all data is shallow-copied
	 */
    public final synchronized SurfaceState getCopy(){
    	// Listeners, overviewMode, lockOnUserPosition, userCurrentLocation and
    	// lastFloorSelectedByPositionUpdated are not copied and keep their defaults. Lists are
    	// shared, not duplicated.
    	SurfaceState surfaceStatePaintCopy = new SurfaceState();
    	//base information
    	surfaceStatePaintCopy.surfaceWidth = this.surfaceWidth;
    	surfaceStatePaintCopy.surfaceHeight = this.surfaceHeight;
    	
    	// map data 	
    	surfaceStatePaintCopy.mapX = this.mapX;
    	surfaceStatePaintCopy.mapY = this.mapY;
    	surfaceStatePaintCopy.mapZoomFactor = this.mapZoomFactor;
    	surfaceStatePaintCopy.mapZoomFactorMinimum = this.mapZoomFactorMinimum;
    	surfaceStatePaintCopy.mapZoomFactorMaximum = this.mapZoomFactorMaximum;
    	
    	surfaceStatePaintCopy.building = this.building;
    	surfaceStatePaintCopy.currentFloor = this.currentFloor;
    	surfaceStatePaintCopy.currentTiles = this.currentTiles;
    	
    	// user data
    	surfaceStatePaintCopy.userOrientationDegrees = this.userOrientationDegrees;
    	surfaceStatePaintCopy.userPositionX = this.userPositionX;
    	surfaceStatePaintCopy.userPositionY = this.userPositionY;
    	surfaceStatePaintCopy.accuracy = this.accuracy;
    	
    	// debugging
    	surfaceStatePaintCopy.debugEnabled = this.debugEnabled;
    	surfaceStatePaintCopy.debugCoordinates = this.debugCoordinates;
    	
    	//zones
    	surfaceStatePaintCopy.zones = this.zones;
    	surfaceStatePaintCopy.selectedZone = this.selectedZone;
    	
    	//routing
    	surfaceStatePaintCopy.routingPath = this.routingPath;
    	
    	surfaceStatePaintCopy.autoSelect = this.autoSelect;
    	
    	surfaceStatePaintCopy.lastFloorLevelSelectedByLibrary = this.lastFloorLevelSelectedByLibrary;
    	
    	surfaceStatePaintCopy.paintAllZones = this.paintAllZones;
    	
    	surfaceStatePaintCopy.orientedNaviArrow = this.orientedNaviArrow;
    	
    	return surfaceStatePaintCopy;
    }
    
    public void setMapOverView(boolean enabled){
		this.overviewMode = enabled;
		// Disabling leaves zoom and position as they are.
		if(enabled){
			//determine minimum map factor to fit complete map on screen
			determineMinimumZoomFactorOverviewMode();
		}
    }
    
    public void determineMinimumZoomFactorOverviewMode(){
    	//set map position always to 0,0
		setMapXY(0f, 0f);
		if(currentTiles != null){
			float zoomWidth = (float)surfaceWidth / (float)currentTiles.getSumPixWidth();
			float zoomHeight = (float)surfaceHeight / (float)currentTiles.getSumPixHeight();
			synchronized(this){
				// The smaller ratio fits the whole map. For 800x600 and 1600x800, zoom 0.5 and
				// mapY (600-400)/2 = 100.
				mapZoomFactor = Math.min(zoomHeight, zoomWidth); //get the smaller factor
				centerMap();
			}
			selectFittingBackground();
			
		}
    }
    
    //enables simple tracking of the map-position
    public interface MapPositionListener{
    	/**called by setMapXY after the map position has changed*/
    	void positionUpdate(SurfaceState surfaceState);
    }
    
    public void registerMapPositionListener(MapPositionListener mListener){
    	// Duplicates, by equals, are ignored.
    	if(!mapPositionListener.contains(mListener)){
    		mapPositionListener.add(mListener);
    	}
    }
    
    public void removeMapPositionListener(MapPositionListener mListener){
    	mapPositionListener.remove(mListener);
    }
    
    //notifies registered listener that floor has been changed by setFloor
    public interface FloorChangeListener{
    	
    	void floorChanged(SurfaceState surfaceState);
    }
    
    public void registerFloorChangeListener(FloorChangeListener mListener){
    	if(!floorChangeListener.contains(mListener)){
    		floorChangeListener.add(mListener);
    	}
    }
    
    public void removeFloorChangeListener(FloorChangeListener mListener){
    	floorChangeListener.remove(mListener);
    }

	public Coordinate getUserCurrentLocation() {
		return userCurrentLocation;
	}

	public void setUserCurrentLocation(Coordinate userCurrentLocation) {
		this.userCurrentLocation = userCurrentLocation;
	}
}
