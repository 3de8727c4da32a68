/*
 * Reads a building's map, routing and fingerprint data from an SQLite database (the indoors.db
 * entry of .idm and .idp archives) into model objects. loadBuilding builds the drawing model from
 * the top down: the building row, then the floors, then each floor's first map, that map's tiles,
 * and the floor's walls with their edge points. It returns null as soon as a required part is
 * absent. The fingerprint side is built in stages that pass id-keyed maps to one another:
 * networks, devices and floors keyed by id feed fingerprint points, fingerprints and statistics,
 * and loadClusters chains those stages for cluster reference points. readBuildingFile and
 * loadZonesFromFile extract indoors.db, open it read-only and delete the extracted file
 * afterwards; the other loaders use a database the caller has already opened. All methods are
 * static, the logger is their only shared state, and each cursor is closed in a finally block.
 */
package com.norlavik.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.norlavik.model.Building;
import com.norlavik.model.Cluster;
import com.norlavik.model.DefaultMap;
import com.norlavik.model.Device;
import com.norlavik.model.Edge;
import com.norlavik.model.EdgePoint;
import com.norlavik.model.Fingerprint;
import com.norlavik.model.FingerprintPoint;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.Network;
import com.norlavik.model.Networktype;
import com.norlavik.model.Statistic;
import com.norlavik.model.Tiles;
import com.norlavik.model.Wall;
import com.norlavik.model.WayPoint;
import com.norlavik.model.WaypointLink;
import com.norlavik.model.Zone;
import com.norlavik.model.ZonePoint;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsDbReader {
	/**
	 * The anonymous subclass's enclosing class is this reader, so the logger is named after it
	 * without the class being written out. Every log call below goes through this one static
	 * logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Returns null when the building row, any floor, any floor's map or any floor's tiles are
	 * missing, and when an SQLiteException ends the reading.
	 */
	static Building loadBuilding(SQLiteDatabase db) {
		// The steps run in a fixed order because each query filters by an id the step before it
		// produced. Floors come from the building's database, maps are looked up by floor id,
		// tiles by map id, and walls by floor id.
		Building building = null;
		try 
		{
			building = readBuildingRow(db);
			if (building == null)
				return null;

			// add all floors to building
			HashMap<Integer, Floor> floors = loadFloors(db, building);
			// The floors are attached before the check, so the null test has to come first;
			// otherwise size() would be reached for a null map. The map is keyed by level, so two
			// floor rows with the same level leave one entry.
			building.setFloors(floors);
			// loadFloors returns null for a floor-less database or a failed query
			if (floors == null || building.getFloors().size() < 1)
				return null;

			for (Floor floor : building.getFloors().values()) {
				// add map information
				DefaultMap map = loadMap(db, floor);
				if (map == null)
					return null;
				HashMap<Integer, Tiles> tiles = loadTiles(db, map);
				// An empty tile map ends the whole load with null, even though loadTiles itself
				// only logs that case. Tiles are keyed by tile size.
				map.setTiles(tiles);
				if (map.getTiles().size() < 1)
					return null;

				// Reached only once the tile map is attached and non-empty.
				map.updateMaxTileSize();
				floor.setDefaultMap(map);

				// add all walls of floor
				List<Wall> walls = loadWalls(db, floor);
				// Walls do not decide the result. loadWalls returns null for a floor without edge
				// rows; that null is stored on the floor and the building is still returned.
				floor.setWalls(walls);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			// a building read only in part is no building
			return null;
		}
		return building;
	}

	/**
	 * Reads a metadata information from the <i>indoors.db</i>. Null is returned
	 * if not found. 
	 */
	public static String readMetadata(SQLiteDatabase db, String key) {
		SQLiteStatement stm = db
				.compileStatement("select value from metadata where name=?;");
		// String.valueOf turns a null key into the text "null", so a null key is looked up under
		// that name instead of failing at the bind.
		stm.bindString(1, String.valueOf(key));
		String value = null;
		try {
			// simpleQueryForString reads the first column of the first row. With no matching row
			// it throws SQLiteDoneException, which is caught below, so value stays null.
			value = stm.simpleQueryForString();
		} catch (SQLiteDoneException e) {
			// entry not found
		} finally {
			// Closed in finally so the compiled statement is released on both the found and the
			// not-found path.
			stm.close();
		}
		return value;
	}

	/**
	 * Builds an SQL IN test by writing the ids straight into the text, so the query needs no bound
	 * arguments. For example, column "id" with ids 3, 7, 9 gives "id IN (3,7,9)". A comma is
	 * written only when another id follows, so there is no trailing comma; an empty collection
	 * yields "id IN ()". The ids appear in the collection's iteration order.
	 */
	private static String buildInClause(String column, Collection<Long> ids) {
		StringBuilder sb = new StringBuilder();
		sb.append(column);
		sb.append(" IN (");
		for (Iterator<Long> i = ids.iterator(); i.hasNext();)
		{
			Long id = i.next();
			sb.append(id);
			if (i.hasNext()) {
				sb.append(',');
			}
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Reads every floor row and keys each Floor by its level, so a later row with an equal level
	 * replaces an earlier one. For example, rows with levels 0 and 1 give keys 0 and 1, while two
	 * rows at level 0 leave only the last one read. The result is null when the query fails or the
	 * table is empty.
	 */
	static HashMap<Integer, Floor> loadFloors(SQLiteDatabase db, Building building)
	{
		HashMap<Integer, Floor> allFloors = new HashMap<Integer, Floor>();
		Cursor cFloors = null;
		try {
			// create cursor on table to fetch all floors of building
			SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
			qsb.setTables("floor");
			String[] floorCols = { "id", "name", "description", "level", "mmheight", "mmwidth", "mmleftorigin", "mmtoporigin" };
			try {
			    // A failing query is caught here and leaves cFloors null. The else branch below
			    // turns that into a null result instead of an exception.
			    cFloors = qsb.query(db, floorCols, null, null, null, null, null);
            } catch (SQLiteException e) {
				LOG.debug("does not have a valid indoors.db (floor) file, complain to the package provider");
				e.printStackTrace();
			}

			if (cFloors != null) {
				// Zero floor rows also give null, which loadBuilding treats the same as a failed
				// query.
				if (cFloors.getCount() < 1) {
					LOG.debug(db.getPath() + " has no floors");
					return null;
				}
				// iterate floor table for all entries
				while (cFloors.moveToNext()) {
					long id = cFloors.getLong(0) ;
					String name = cFloors.getString(1) ;
					String description = cFloors.getString(2) ;
					int level = cFloors.getInt(3);
					int height = cFloors.getInt(4);
					int width = cFloors.getInt(5);
					int mmLeftOrigin = cFloors.getInt(6);
					int mmTopOrigin = cFloors.getInt(7);

					Floor floor = new Floor();
					floor.setId(id);
					floor.setName(name);
					floor.setDescription(description);
					floor.setLevel(level);
					floor.setMmHeight(height);
					floor.setMmWidth(width);
					floor.setMmLeftOrigin(mmLeftOrigin);
					floor.setMmTopOrigin(mmTopOrigin);
					allFloors.put(level, floor);
				}
			} else {
				return null;
			}
		} finally {
			if (cFloors != null) {
				cFloors.close();
			}
		}
		return allFloors;
	}

	/**
	 * Reads all tile sets of one map, keyed by tile size, so a second row with the same size
	 * replaces the first. A map without tile rows gives an empty map. The method only logs that
	 * case and leaves the reaction to the caller.
	 */
	static HashMap<Integer, Tiles> loadTiles(SQLiteDatabase db, DefaultMap map) {
		HashMap<Integer, Tiles> allTiles = new HashMap<Integer, Tiles>();
		Cursor cTiles = null;
		try {
			SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
			qsb.setTables("tiles");
			// The map id is written into the SQL text; for example, map id 12 gives "map_id=12".
			String whereClause = "map_id=" + map.getId();
			String[] tileCols = { "id", "countHorizontalTiles", "countVerticalTiles", "sumPixHeight", "sumPixWidth", "tileSize" };
			cTiles = qsb.query(db, tileCols, whereClause, null, null, null, null);
			if (cTiles != null) {
				if (cTiles.getCount() < 1) {
					LOG.debug("map id " + map.getId() + " has no tiles");
				}
				while (cTiles.moveToNext()) {
					long id = cTiles.getLong(0) ;
					int countHorizontalTiles = cTiles.getInt(1);
					int countVerticalTiles = cTiles.getInt(2);
					int sumPixHeight = cTiles.getInt(3);
					int sumPixWidth = cTiles.getInt(4);
					int tileSize = cTiles.getInt(5);
					
					Tiles tiles = new Tiles();
					tiles.setId(id);
					tiles.setCountHorizontalTiles(countHorizontalTiles);
					tiles.setCountVerticalTiles(countVerticalTiles);
					tiles.setSumPixHeight(sumPixHeight);
					tiles.setSumPixWidth(sumPixWidth);
					tiles.setTileSize(tileSize);
					allTiles.put(tileSize, tiles);
				}
			}
		} finally {
			if (cTiles != null) {
				cTiles.close();
			}
		}
		return allTiles;
	}

	/**
	 * Collects the outline points of one edge in cursor order. Each point keeps its sortOrder
	 * value, but the list is not sorted by it here. The result is an empty list when no cursor was
	 * made, and null (not an empty list) when the edge has no points, so callers meet both forms.
	 */
	public static List<EdgePoint> loadEdgePoints(SQLiteDatabase db, Edge edge) {
		Cursor cEdgePoint = null;
		List<EdgePoint> allEdgePoint = new ArrayList<EdgePoint>();
		try {
			SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
			qsb.setTables("edgepoint");
			String whereClause = "edge_id=?";
			// The edge id is passed as a bound argument in text form; for example, id 5 becomes
			// "5".
			String[] whereArgs = {"" + edge.getId()};
			String[] edgePointDetailCols = { "id", "x", "y", "sortOrder" };
			cEdgePoint = qsb.query(db, edgePointDetailCols, whereClause, whereArgs, null, null, null);
			if (cEdgePoint == null) {
				return allEdgePoint;
			}
			if (cEdgePoint.getCount() < 1) {
				LOG.debug("edge has no edge points (walls)");
				return null;
			} else {
				while (cEdgePoint.moveToNext()) {
					long id = cEdgePoint.getLong(0) ;
					int x = cEdgePoint.getInt(1);
					int y = cEdgePoint.getInt(2);
					int order = cEdgePoint.getInt(3);
					EdgePoint edgePoint = new EdgePoint();
					edgePoint.setId(id);
					edgePoint.setSortOrder(order);
					MapPoint mapPoint = new MapPoint(x, y);
					edgePoint.setMapPoint(mapPoint);
					allEdgePoint.add(edgePoint);
				}
			}
		} finally {
			if (cEdgePoint != null) {
				cEdgePoint.close();
			}
		}
		return allEdgePoint;
	}
	
    /**
     * Reads the edge rows of one floor as Wall objects. Each wall is linked back to its floor and
     * gets its points from loadEdgePoints, which accepts the wall as an Edge. The result is null
     * when the floor has no edge rows, and loadBuilding stores that null as the floor's walls.
     */
    public static List<Wall> loadWalls(SQLiteDatabase db, Floor floor) 
	{
		Cursor cWalls = null;
		List<Wall> allWalls = new ArrayList<Wall>();
		try {
			// create cursor on table to fetch all walls of floor
			SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
			qsb.setTables("edge");
			String whereClause = "floor_id=?";
			String[] whereArgs = {"" + floor.getId()};

			String[] wallDetailsCols = { "id" };
			cWalls = qsb.query(db, wallDetailsCols, whereClause, whereArgs, null, null, null);
			if (cWalls == null) {
				return allWalls;
			}
			if (cWalls.getCount() < 1) {
				LOG.debug("floor  " + floor.getName() + " has no edges (walls)");
				return null;
			} else {
				while (cWalls.moveToNext()) {
					long id = cWalls.getLong(0) ;
					Wall wall = new Wall();
					wall.setId(id);
					wall.setFloor(floor);
					// The nested edge-point query runs while the walls cursor is still open. A
					// wall without points receives null here.
					wall.setEdgePoints(loadEdgePoints(db, wall));
					allWalls.add(wall);
				}
			}
		} finally {
			if (cWalls != null) {
				cWalls.close();
			}
		}
		return allWalls;
	}

	/**
	 * Unlike loadEdgePoints, a zone without points yields an empty list, not null. The zone id is
	 * written into the SQL text, and the points keep cursor order with their sortOrder only
	 * stored.
	 */
	public static List<ZonePoint> loadZonePoints(SQLiteDatabase db, Zone zone) 
	{
		List<ZonePoint> zonePoints = new ArrayList<ZonePoint>();
		Cursor cZonePoint = null;
		try
		{
			SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
			qsb.setTables("zonepoint");
			String whereClause = "zone_id=" + zone.getId();
			String[] zonePointDetailCols = { "id", "x", "y", "sortOrder" };
			cZonePoint = qsb.query(db, zonePointDetailCols, whereClause, null, null, null, null);
			if (cZonePoint != null) {
				if (cZonePoint.getCount() < 1) {
					LOG.debug("zone has no zone points");
				}
				while (cZonePoint.moveToNext()) {
					long id = cZonePoint.getLong(0) ;
					int x = cZonePoint.getInt(1);
					int y = cZonePoint.getInt(2);
					int order = cZonePoint.getInt(3);
					ZonePoint zonePoint = new ZonePoint();
					zonePoint.setId(id);
					zonePoint.setSortOrder(order);
					MapPoint mapPoint = new MapPoint(x, y);
					zonePoint.setMapPoint(mapPoint);
					zonePoints.add(zonePoint);
				}
			}
		} finally {
			if(cZonePoint != null){
				cZonePoint.close();
			}
		}
		
		return zonePoints;
	}
	
	/**
	 * Reads every fingerprint that has a point and links it to its Network and FingerprintPoint
	 * through the given id maps. Each fingerprint is registered on its point twice: in the point's
	 * list and under its network. The points map must hold every point_id met, because the point
	 * is dereferenced. A network id missing from networks leaves a null network, which then also
	 * serves as the key in the point's by-network map.
	 */
	public static Map<Long, Fingerprint> loadFingerprints(SQLiteDatabase db, Map<Long, Network> networks, Map<Long, FingerprintPoint> points)
	{
		SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
		qsb.setTables("fingerprint");
		String whereClause = "point_id NOT NULL";
		String[] columns = { "id", "network_id", "point_id" };
		Cursor cursor = qsb.query(db, columns, whereClause, null, null, null, null);
		Map<Long, Fingerprint > fingerprints;
		try
		{
			fingerprints = new HashMap<Long, Fingerprint>();
			if (cursor != null){
				// A freshly returned cursor sits before its first row; if it does not, this check
				// throws AssertionError. The same guard appears in the other map loaders below.
				if (!cursor.isBeforeFirst())
					throw new AssertionError();
				while (cursor.moveToNext()) {
					// The ids are widened to long on purpose: the lookups box them to Long,
					// matching the map keys, whereas an int would box to Integer and match
					// nothing.
					long id = cursor.getInt(0);
					long networkId = cursor.getInt(1);
					long pointId = cursor.getInt(2);
					Network network = networks.get(networkId);
					FingerprintPoint point = points.get(pointId);
					Fingerprint fingerprint = new Fingerprint();
					fingerprint.setId(id);
					fingerprint.setNetwork(network);
					fingerprint.setPoint(point);
					point.getFingerprints().add(fingerprint);
					point.getFingerprintsByNetwork().put(network, fingerprint);
					fingerprints.put(id, fingerprint);
				}
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return fingerprints;
	}
	
	/**
	 * Links fingerprints the same way as loadFingerprints, but only for the given point ids. Each
	 * fingerprint is added to its point's list only; the point's by-network map is left untouched.
	 * Every point_id returned must be a key of points.
	 */
	public static Map<Long, Fingerprint> loadFingerprintsByPointIds(SQLiteDatabase db, Map<Long, Network> networks,
			Map<Long, FingerprintPoint> points, Collection<Long> ids ) 
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT ");
		sb.append("id");
		sb.append(" , ");
		sb.append("network_id");
		sb.append(" , ");
		sb.append("point_id");
		sb.append(" FROM ");
		sb.append("fingerprint");
		sb.append(" WHERE ");
		// buildInClause writes the ids into the SQL text, which is why the raw query below gets an
		// empty argument array.
		sb.append(buildInClause("point_id", ids));
		
		Cursor cursor = db.rawQuery(sb.toString(), new String [] {});
		// Logs the full statement, including the id list.
		LOG.debug(sb.toString());
		Map<Long, Fingerprint > fingerprints;
		try
		{
			fingerprints = new HashMap<Long, Fingerprint>();
			if (cursor != null){
				if (!cursor.isBeforeFirst())
					throw new AssertionError();
				while (cursor.moveToNext()) {
					long id = cursor.getInt(0);
					long networkId = cursor.getInt(1);
					long pointId = cursor.getInt(2);
					Network network = networks.get(networkId);
					FingerprintPoint point = points.get(pointId);
					Fingerprint fingerprint = new Fingerprint();
					fingerprint.setId(id);
					fingerprint.setNetwork(network);
					fingerprint.setPoint(point);
					point.getFingerprints().add(fingerprint);
					fingerprints.put(id, fingerprint);
				}
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return fingerprints;
	}

	/**
	 * Builds the cluster graph in dependent steps: cluster rows with their reference point ids,
	 * then the neighbor links, then the reference points, their fingerprints and those
	 * fingerprints' statistics, and finally each cluster's reference. Later steps use maps built
	 * by earlier ones, so the order matters. Floors are looked up by id, so allFloors must be
	 * keyed by floor id as loadFloorMap builds it, not by level as loadFloors does.
	 */
	public static Map<Long, Cluster> loadClusters(SQLiteDatabase db, Map<Long, Network> networks,
			Map<Long, Device> allDevices, Map<Long, Floor> allFloors) 
	{
		Map<Long, Cluster> clusterById = new HashMap<Long, Cluster>();
		// Holds cluster id to reference point id until the points exist, because each Cluster is
		// created before its reference point is loaded.
		Map<Long, Long> referencePointIdById = new HashMap<Long, Long>();
		StringBuilder sb;

		//Get all cluster ids
		sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("id");
		sb.append(" , ");
		sb.append("reference_id");
		sb.append(" FROM ");
		sb.append("cluster");
		Cursor cursor = db.rawQuery(sb.toString(), new String [] {});
		try
		{
			if (!cursor.isBeforeFirst())
			{
				LOG.error("db contains no clusters");
				throw new AssertionError();
			}

			while(cursor.moveToNext())
			{
				long id = cursor.getLong(0);
				long referenceId = cursor.getLong(1);
				referencePointIdById.put(id, referenceId);
				Cluster cluster = new Cluster();
				cluster.setId(id);
				// Each cluster starts with an empty neighbor set so the neighbor pass can add to
				// it.
				cluster.setNeighbors(new HashSet<Cluster>());
				clusterById.put(id, cluster);
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}

		//Get all neighbors
		sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("cluster_id");
		sb.append(" , ");
		sb.append("neighbor_id");
		sb.append(" FROM ");
		sb.append("cluster_neighbors");
		cursor = db.rawQuery(sb.toString(), new String [] {});
		try
		{
			if (!cursor.isBeforeFirst())
			{
				LOG.error("db contains no clusters");
				throw new AssertionError();
			}

			while(cursor.moveToNext())
			{
				long cId = cursor.getLong(0);
				long nId = cursor.getLong(1);
				// Both ids are looked up in clusterById. An unknown cluster_id throws
				// NullPointerException, and an unknown neighbor_id adds null to the set. Links are
				// one-way, so a mutual relation needs a row in each direction. A repeated pair
				// adds the same object again, so the set keeps a single entry.
				clusterById.get(cId).getNeighbors().add(clusterById.get(nId));
			}
		}
		finally
		{
			if (cursor != null) 
				cursor.close();
		}

		//Get all reference points
		Map<Long, FingerprintPoint> pointById = loadFingerprintPointsByIds(db, allFloors, 
				clusterById, referencePointIdById.values());

		//Get all fingerprints for the reference points
		Map<Long, Fingerprint> fingerprintById = loadFingerprintsByPointIds(db, networks, pointById, pointById.keySet());

		//Get all statistics of fingerprints
		loadStatisticsByFingerprintIds(db, fingerprintById, allDevices, fingerprintById.keySet());

		//Attach reference point to clusters
		for(Cluster cluster : clusterById.values())
		{
			// By this point the reference points were loaded with clusterById, so points and
			// clusters refer to each other. Statistics were attached to the fingerprints by
			// loadStatisticsByFingerprintIds, although its returned map is not kept. A cluster
			// whose reference id matched no point gets null.
			cluster.setReference(pointById.get(referencePointIdById.get(cluster.getId())));
		}

		return clusterById;
	}

	/**
	 * Keeps the files whose names end in .idm or .idp in any letter case; for example, "Mall.IDM"
	 * is accepted. Lower-casing with Locale.US keeps the match independent of the device language.
	 * As java.io.File defines it, the result is null when directory is not a directory or cannot
	 * be read.
	 */
	static File[] listDataFiles(File directory) 
	{
		File[] files = directory.listFiles(new FileFilter(){
			@Override
			public boolean accept(File pathname) {
                if (pathname.getName().toLowerCase(Locale.US).endsWith(".idm")
                    || pathname.getName().toLowerCase(Locale.US).endsWith(".idp")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
		return files;
	}

    /**
     * Reads only the building row of the archive's indoors.db, not its floors or maps. The result
     * is null when no file is returned for that entry. The extracted file is deleted only after
     * readBuildingDatabase has closed the database opened on it.
     */
    static Building readBuildingFile(File file) {
        Building building = null;
        File buildingDbFile;
        buildingDbFile = ZipExtractor.extractEntry(file, "indoors.db");
        if (buildingDbFile != null) {
            building = readBuildingDatabase(buildingDbFile);
            buildingDbFile.delete();
        }
        return building;
    }

	/**
	 * Returns the first map row of the floor and ignores the rest, because the loop body breaks on
	 * its first pass. The result is null when no cursor is made or the floor has no map row.
	 */
	static DefaultMap loadMap(SQLiteDatabase db, Floor floor) 
	{
		Cursor cMap = null;
		DefaultMap firstMap = null;
		try
		{
			SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
			qsb.setTables("map");
			String whereClause = "floor_id=" + floor.getId();
			String[] mcols = { "id", "maxTileSize", "mmPerPixelBase" };
			cMap = qsb.query(db, mcols, whereClause, null, null, null, null);
			if (cMap == null) {
				return null;
			}
			if (cMap.getCount() < 1) {
				LOG.debug("floor  " + floor.getName() + " has no map");
				return null;
			}
			while (cMap.moveToNext()) {
				long id = cMap.getLong(0) ;
				int maxTileSize = cMap.getInt(1);
				double mmPerPixelBase = cMap.getDouble(2);
				DefaultMap map = new DefaultMap();
				map.setId(id);
				map.setMaxTileSize(maxTileSize);
				map.setMmPerPixelBase(mmPerPixelBase);
				firstMap = map; 
				break; // only first map
			}
		}
		finally
		{
			if (cMap != null)
				cMap.close();
		}
		return firstMap;
	}
	
	/**
	 * Builds the routing graph: every waypoint in the database with its floor, then every link
	 * attached to its start point. The result is null when either table is empty. It is built from
	 * HashMap values, so the list order is not defined.
	 */
	public static List<WayPoint> loadWayPoints(SQLiteDatabase db, Building building) 
	{
		Cursor waypointCursor = null;
		Cursor waypointLinkCursor = null;
		Map<Long, WayPoint> pointById = new HashMap<Long, WayPoint>();
		try
		{
			//Load all waypoints
			SQLiteQueryBuilder wbuilder = new SQLiteQueryBuilder();
			wbuilder.setTables("waypoint");
			String[] columns = { "id", "x", "y", "floor_id" };
			waypointCursor = wbuilder.query(db, columns, null, null, null, null, null);
			if (waypointCursor != null)
			{
				if (waypointCursor.getCount() < 1)
				{
					LOG.debug("building  " + building.getName() + " has no waypoints");
					return null;
				}

				while (waypointCursor.moveToNext())
				{
					long id = waypointCursor.getLong(0) ;
					int x = waypointCursor.getInt(1);
					int y = waypointCursor.getInt(2);
					long floorId = waypointCursor.getLong(3) ;
					WayPoint wayPoint = new WayPoint();
					wayPoint.setId(id);
					MapPoint mapPoint = new MapPoint(x, y);
					wayPoint.setMapPoint(mapPoint);

					//Attach floor
					for(Floor loopFloor : building.getFloors().values())
					{
						if (loopFloor.getId() == floorId)
						{
							wayPoint.setFloor(loopFloor);
							break;
						}
					}
					pointById.put(wayPoint.getId(), wayPoint);
				}
			}

			//Load all waypoint connections
			wbuilder = new SQLiteQueryBuilder();
			wbuilder.setTables("waypointlink");
			columns = new String[] { "id", "cost", "from_id", "to_id" };
			waypointLinkCursor = wbuilder.query(db, columns, null, null, null, null, null);
			if (waypointLinkCursor != null)
			{
				if (waypointLinkCursor.getCount() < 1)
				{
					LOG.debug("building  " + building.getName() + " has no waypointlinks");
					return null;
				}

				while (waypointLinkCursor.moveToNext())
				{
					long id = waypointLinkCursor.getLong(0) ;
					double cost = waypointLinkCursor.getDouble(1);
					long fromId = waypointLinkCursor.getLong(2) ;
					long toId = waypointLinkCursor.getLong(3) ;

					// Links are directed, since only the from point receives the connection. The
					// from id must name a loaded waypoint, or addConnection throws
					// NullPointerException; an unknown to id leaves a null target.
					WayPoint from = pointById.get(fromId);
					WayPoint to = pointById.get(toId);

					WaypointLink waypointLink = new WaypointLink();
					waypointLink.setId(id);
					waypointLink.setFrom(from);
					waypointLink.setTo(to);
					waypointLink.setCost(cost);

					from.addConnection(waypointLink);
				}
			}

			// The finally block below closes both cursors on this return and on the early null
			// returns.
			return new ArrayList<WayPoint>(pointById.values());
		}
		finally
		{
			if (waypointCursor != null)
				waypointCursor.close();
			if (waypointLinkCursor != null)
				waypointLinkCursor.close();
		}
	}

	/**
	 * Reads every network keyed by id. The stored networktype integer indexes
	 * Networktype.values(): 0 selects the first declared constant, and a value outside the enum's
	 * range throws ArrayIndexOutOfBoundsException. Reordering the enum constants therefore changes
	 * how stored rows are read.
	 */
	public static Map<Long, Network> loadNetworks(SQLiteDatabase db)
	{
		SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
		qsb.setTables("network");
		String[] columns = { "id", "bssid", "networktype" };
		Cursor cursor = qsb.query(db, columns, null, null, null, null, null);
		Map<Long, Network> networks;
		try
		{
			networks = new HashMap<Long, Network>();
			if (cursor != null)
			{
				if (!cursor.isBeforeFirst())
					throw new AssertionError();
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					long bssid = cursor.getLong(1);
					int networktype = cursor.getInt(2);
					Network network = new Network();
					network.setId(id);
					network.setBssid(bssid);
					network.setNetworktype(Networktype.values()[networktype]);
					networks.put(id, network);
				}
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return networks;
	}

	/**
	 * Reads every fingerprint point and links it to its cluster and floor by id. An id absent from
	 * clusters or floors leaves that link null. The floors map must be keyed by floor id.
	 */
	public static Map<Long, FingerprintPoint> loadFingerprintPoints(SQLiteDatabase db, Map<Long, Floor> floors, Map<Long, Cluster> clusters)
	{
		SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
		qsb.setTables("fingerprintpoint");
		String[] columns = { "id", "x", "y", "cluster_id", "floor_id"};
		Cursor cursor = qsb.query(db, columns, null, null, null, null, null);
		LOG.debug(qsb.toString());
		Map<Long, FingerprintPoint> points;
		try
		{
			points = new HashMap<Long, FingerprintPoint>();
			if (cursor != null){
				if (!cursor.isBeforeFirst())
					throw new AssertionError();
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					int x = cursor.getInt(1);
					int y = cursor.getInt(2);
					long clusterId = cursor.getInt(3);
					long floorId = cursor.getInt(4);
					MapPoint mapPoint = new MapPoint();
					mapPoint.setX(x);
					mapPoint.setY(y);
					FingerprintPoint point = new FingerprintPoint();
					point.setId(id);
					point.setMapPoint(mapPoint);
					point.setCluster(clusters.get(clusterId));
					point.setFloor(floors.get(floorId));
					points.put(id, point);
				}
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return points;
	}

	/**
	 * Works like loadFingerprintPoints but only for the given ids, selected through buildInClause.
	 * Ids without a row are simply absent from the result; for example, ids 4 and 9 with only row
	 * 4 present give a one-entry map.
	 */
	public static Map<Long, FingerprintPoint> loadFingerprintPointsByIds(SQLiteDatabase db, Map<Long, Floor> floors, Map<Long, Cluster> clusters, Collection<Long> ids )
	{
		SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
		qsb.setTables("fingerprintpoint");
		String[] columns = { "id", "x", "y", "cluster_id", "floor_id"};
		String whereClause = buildInClause("id", ids);
		Cursor cursor = qsb.query(db, columns, whereClause, null, null, null, null);
		Map<Long, FingerprintPoint> points;
		try
		{
			points = new HashMap<Long, FingerprintPoint>();
			if (cursor != null){
				if (!cursor.isBeforeFirst())
					throw new AssertionError();
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					int x = cursor.getInt(1);
					int y = cursor.getInt(2);
					long clusterId = cursor.getInt(3);
					long floorId = cursor.getInt(4);
					MapPoint mapPoint = new MapPoint();
					mapPoint.setX(x);
					mapPoint.setY(y);
					FingerprintPoint point = new FingerprintPoint();
					point.setId(id);
					point.setMapPoint(mapPoint);
					point.setCluster(clusters.get(clusterId));
					point.setFloor(floors.get(floorId));
					points.put(id, point);
				}
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return points;
	}

	/**
	 * Lists the POI zones of an archive's indoors.db, opening its own read-only database on the
	 * extracted file. Each zone gets a new Floor holding only the id and level from the joined
	 * floor row, not a floor of a loaded building. The result is an empty list when no file is
	 * returned for the entry. An SQLiteException is logged, and the zones read up to that point
	 * are returned.
	 */
	public static List<Zone> loadZonesFromFile(File file) 
    {
        List<Zone> zones = new ArrayList<Zone>();
        
        File buildingDbFile = ZipExtractor.extractEntry(file, "indoors.db");
        if (buildingDbFile == null) {
            return zones;
        }
        SQLiteDatabase buildingDatabase = null;
        Cursor cZones = null;
        
        try {
           buildingDatabase = SQLiteDatabase.openDatabase( buildingDbFile.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS   );
           
           SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
           // The left outer join keeps zones whose floor_id matches no floor row.
           qsb.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");
           // Zone types are stored as enum ordinals written into the SQL text, so reordering
           // Zone.ZoneType changes which rows match.
           String whereClause = "zonetype=" + Zone.ZoneType.POI.ordinal();
           String[] columns = { "zone.id", "zone.name", "zone.description", "zone.speed", "zone.floor_id", "floor.level" };
           cZones = qsb.query(buildingDatabase, columns, whereClause, null, null, null, null);
            if (cZones != null) {
                if (cZones.getCount() < 1) {
                    LOG.debug("has no zones");
                }
                while (cZones.moveToNext()) {
                    long id = cZones.getLong(0);
                    String name = cZones.getString(1);
                    String description = cZones.getString(2);
                    double speed = cZones.getDouble(3);
                    long floorId = cZones.getLong(4);
                    int level = cZones.getInt(5);
    
                    Zone zone = new Zone();
                    zone.setId(id);
                    zone.setName(name);
                    zone.setDescription(description);
                    zone.setSpeed(speed);
                    Floor floor = new Floor();
                    floor.setId(floorId);
                    floor.setLevel(level);
                    zone.setFloor(floor);
                    // Zone points are read on the same database while the zones cursor is still
                    // open.
                    zone.setZonePoints(loadZonePoints(buildingDatabase, zone));
                    
                    zones.add(zone);
                }
            }
        }  catch (SQLiteException e) {
            LOG.error("could not read zones",e);
        } finally {
            // The cursor and then the database are closed before the extracted file is deleted, so
            // the delete runs on a file no longer held open. This also happens on the error path.
            if (cZones != null) {
                cZones.close();
            }
            if (buildingDatabase != null) {
                buildingDatabase.close();
            }
           buildingDbFile.delete();
        }
        return zones;
    }

	/**
	 * Reads every device keyed by id; loadStatistics and loadStatisticsByFingerprintIds resolve
	 * device ids through this map.
	 */
	public static Map<Long, Device> loadDevices(SQLiteDatabase db) {
		SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
		qsb.setTables("device");
		String[] columns = { "id", "name"};
		Cursor cursor = qsb.query(db, columns, null, null, null, null, null);
		Map<Long, Device> devices;
		try
		{
			devices = new HashMap<Long, Device>();
			if (cursor != null){
				if (!cursor.isBeforeFirst())
					throw new AssertionError();
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					String name = cursor.getString(1);
					Device device = new Device();
					device.setId(id);
					device.setName(name);
					devices.put(id, device);
				}
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return devices;
	}

	/**
	 * Reads the statistics whose fingerprint has a point. Together with the NOT NULL test on
	 * fingerprint.point_id, the left outer join keeps only statistics with a matching fingerprint
	 * row. Each statistic is linked to its fingerprint and device and registered on the
	 * fingerprint, both in its list and under its device. Every fingerprint_id met must be a key
	 * of fingerprints, or a NullPointerException follows.
	 */
	public static Map<Long, Statistic> loadStatistics(SQLiteDatabase db, Map<Long, Fingerprint> fingerprints, Map<Long, Device> devices) 
	{
		SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
		qsb.setTables("statistic LEFT OUTER JOIN fingerprint ON (statistic.fingerprint_id = fingerprint.id)");
		String whereClause = "fingerprint.point_id NOT NULL";
		String[] columns = { "statistic.id", "statistic.fingerprint_id", "statistic.device_id", "statistic.mean", "statistic.amount", "fingerprint.point_id" };
		Cursor cursor = qsb.query(db, columns, whereClause, null, null, null, null);
		Map<Long, Statistic> statistics;
		try
		{
			statistics = new HashMap<Long, Statistic>();
			if (cursor != null){
				if (!cursor.isBeforeFirst())
					throw new AssertionError();
				while (cursor.moveToNext()) 
				{
					long id = cursor.getLong(0);
					long fingerprintId = cursor.getLong(1);
					long deviceId = cursor.getLong(2);
					// Columns are read by index as listed in columns: mean is column 3 and amount
					// is column 4.
					int amount = cursor.getInt(4);
					double mean = cursor.getDouble(3);
					Fingerprint fingerprint = fingerprints.get(fingerprintId);
					Device device = devices.get(deviceId);
					Statistic statistic = new Statistic();
					statistic.setId(id);
					statistic.setDevice(device);
					statistic.setFingerprint(fingerprint);
					fingerprint.getStatistics().add(statistic);
					fingerprint.getStatisticByDevice().put(device, statistic);
					statistic.setMean(mean);
					// Variance is not read from the table; every statistic gets a fixed variance
					// of 1.
					statistic.setVariance(1d);
					statistic.setAmount(amount);
					statistics.put(id, statistic);
				
				}
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return statistics;
	}
	
	/**
	 * Works like loadStatistics but only for the given fingerprint ids and without the join. Each
	 * statistic is added to its fingerprint's list only, not to the by-device map.
	 */
	public static Map<Long, Statistic> loadStatisticsByFingerprintIds(SQLiteDatabase db, Map<Long, Fingerprint> fingerprints, Map<Long, Device> devices, Collection<Long> ids) 
	{
		String sql = "SELECT id , fingerprint_id , device_id , mean , amount FROM statistic WHERE " + buildInClause("fingerprint_id", ids);
		Cursor cursor = db.rawQuery(sql, new String[0]);
		Map<Long, Statistic> statistics;
		try
		{
			statistics = new HashMap<Long, Statistic>();
			if (cursor != null){
				if (!cursor.isBeforeFirst())
					throw new AssertionError();
				while (cursor.moveToNext()) 
				{
					long id = cursor.getLong(0);
					long fingerprintId = cursor.getLong(1);
					long deviceId = cursor.getLong(2);
					int amount = cursor.getInt(4);
					double mean = cursor.getDouble(3);
					Fingerprint fingerprint = fingerprints.get(fingerprintId);
					Device device = devices.get(deviceId);
					Statistic statistic = new Statistic();
					statistic.setId(id);
					statistic.setDevice(device);
					statistic.setFingerprint(fingerprint);
					fingerprint.getStatistics().add(statistic);
					statistic.setMean(mean);
					statistic.setVariance(1d);
					statistic.setAmount(amount);
					statistics.put(id, statistic);
				
				}
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return statistics;
	}


	/**
	 * Opens the extracted file read-only and without localized collators, and returns only its
	 * building row. The finally block closes the database even after the return inside try. An
	 * SQLiteException is logged with the file path and gives null.
	 */
	private static Building readBuildingDatabase(File buildingDbFile)
	{
		SQLiteDatabase buildingDatabase = null;
		try {
			buildingDatabase = SQLiteDatabase.openDatabase(buildingDbFile.getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			return readBuildingRow(buildingDatabase);
		} catch (SQLiteException e) {
			LOG.error(buildingDbFile.getAbsolutePath(), e);
		} finally {
			if (buildingDatabase != null) {
				buildingDatabase.close();
			}
		}

		return null;
	}

	/**
	 * Reads floors keyed by id with only id and level set, which is the form loadClusters and
	 * loadFingerprintPoints use for their floor lookups. loadFloors, by contrast, keys full floors
	 * by level.
	 */
	public static Map<Long, Floor> loadFloorMap(SQLiteDatabase db)
	{
		SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
		qsb.setTables("floor");
		String[] columns = { "id", "level" };
		Cursor cursor = qsb.query(db, columns, null, null, null, null, null);
		Map<Long, Floor> floors;
		try
		{
			floors = new HashMap<Long, Floor>();
			if (cursor != null){
				if (!cursor.isBeforeFirst())
					throw new AssertionError();
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					int level = cursor.getInt(1);
					Floor floor = new Floor();
					floor.setId(id);
					floor.setLevel(level);
					floors.put(id, floor);
				}
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return floors;
	}
	
	/**
	 * Lists the inbound zones of an open database, each with its points and a Floor holding only
	 * id and level. Unlike loadZonesFromFile, it does not catch an SQLiteException, so the
	 * exception reaches the caller.
	 */
	public static List<Zone> loadInboundZones(SQLiteDatabase db)
	{
		Cursor zoneCursor = null;
		List<Zone> zones = new ArrayList<Zone>();
		
		try 
		{
			SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
			qsb.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");
			// Inbound.ordinal() is written into the SQL text, so matching depends on the enum's
			// declaration order.
			String whereClause = "zonetype=" + Zone.ZoneType.Inbound.ordinal();
			String[] columns = { "zone.id", "zone.name", "zone.description", "zone.speed", "zone.floor_id", "floor.level" };
			zoneCursor = qsb.query(db, columns, whereClause, null, null, null, null);
			
			if (zoneCursor != null)
			{
				if (zoneCursor.getCount() < 1)
					LOG.debug("no inbound zones in db");
				
				while (zoneCursor.moveToNext())
				{
					long id = zoneCursor.getLong(0) ;
					String name = zoneCursor.getString(1) ;
					String description = zoneCursor.getString(2) ;
					double speed = zoneCursor.getDouble(3);
					long floorId = zoneCursor.getLong(4) ;
					int level = zoneCursor.getInt(5);

					Zone zone = new Zone();
					zone.setId(id);
					zone.setName(name);
					zone.setDescription(description);
					zone.setSpeed(speed);
					Floor floor = new Floor();
					floor.setId(floorId);
					floor.setLevel(level);
					zone.setFloor(floor);
					zone.setZonePoints(loadZonePoints(db, zone));
					zones.add(zone);
				}
			} 
		}
		finally
		{
			if(zoneCursor != null){
				zoneCursor.close();
			}
		}
		return zones;
	}
		
	/**
	 * Reads zones the same way as loadInboundZones but selects zonetype DeadZone.ordinal(). An
	 * empty result is logged and returns an empty list.
	 */
	public static List<Zone> loadDeadZones(SQLiteDatabase db)
	{
		Cursor zoneCursor = null;
		List<Zone> zones = new ArrayList<Zone>();
		
		try 
		{
			SQLiteQueryBuilder qsb = new SQLiteQueryBuilder();
			qsb.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");
			String whereClause = "zonetype=" + Zone.ZoneType.DeadZone.ordinal();
			String[] columns = { "zone.id", "zone.name", "zone.description", "zone.speed", "zone.floor_id", "floor.level" };
			zoneCursor = qsb.query(db, columns, whereClause, null, null, null, null);
			
			if (zoneCursor != null)
			{
				if (zoneCursor.getCount() < 1)
					LOG.debug("no inbound zones in db");
				
				while (zoneCursor.moveToNext())
				{
					long id = zoneCursor.getLong(0) ;
					String name = zoneCursor.getString(1) ;
					String description = zoneCursor.getString(2) ;
					double speed = zoneCursor.getDouble(3);
					long floorId = zoneCursor.getLong(4) ;
					int level = zoneCursor.getInt(5);

					Zone zone = new Zone();
					zone.setId(id);
					zone.setName(name);
					zone.setDescription(description);
					zone.setSpeed(speed);
					Floor floor = new Floor();
					floor.setId(floorId);
					floor.setLevel(level);
					zone.setFloor(floor);
					zone.setZonePoints(loadZonePoints(db, zone));
					zones.add(zone);
				}
			} 
		}
		finally
		{
			if(zoneCursor != null){
				zoneCursor.close();
			}
		}
		return zones;
	}
	
	/**
	 * Read the building data.
	 * 
	 * If the building table yields no row, the building information is null.
	 * 
	 * @param db		the SQLite DB
	 * @return the {@link Building} - object (or <i>null</i>)
	 */
    private static Building readBuildingRow(SQLiteDatabase db) 
	{
		// Only the first row is used: the loop returns on its first pass, so any extra building
		// rows are only reported through the logged count.
		Cursor cBuilding = null;
		try {
			SQLiteQueryBuilder qbBuilding = new SQLiteQueryBuilder();
			qbBuilding.setTables("building");
			String[] buildingCols = { "id", "latorigin", "lonorigin", "name", "description", "rotation" };
			cBuilding = qbBuilding.query(db, buildingCols, null, null, null, null, null);
			if (cBuilding == null) {
				// cursor couldn't be created
				return null;
			}
			if (cBuilding.getCount() != 1) {
				// should be exactly 1
				LOG.debug("building table row count: " + cBuilding.getCount() + ", try to access first row");
			}
			while (cBuilding.moveToNext()) {
				// create building object
				long id = cBuilding.getLong(0) ;
				int latOrigin = cBuilding.getInt(1);
				int lonOrigin = cBuilding.getInt(2);
				String name = cBuilding.getString(3);
				String description = cBuilding.getString(4);
				float rotation = cBuilding.getFloat(5);

				Building building = new Building();
				building.setId(id);
				building.setName(name);
				building.setDescription(description);
				building.setLatOrigin(latOrigin);
				building.setLonOrigin(lonOrigin);
				building.setRotation(rotation);
				return building;
			}
		} finally {
			if (cBuilding != null) {
				cBuilding.close();
			}
		}
		return null;
	}

}
