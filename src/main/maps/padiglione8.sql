-- Padiglione 8: the trade fair's hall, the app's building (src/main/assets/maps/padiglione8.idm).
-- The map file is built from this text by make_map_file.py beside it. Lengths are millimetres,
-- (0,0) is a floor's top left corner, x to the right, y down; both floors are 48 m x 32 m.

CREATE TABLE building (id INTEGER PRIMARY KEY, latorigin INTEGER, lonorigin INTEGER, name TEXT, description TEXT, rotation REAL);
CREATE TABLE floor (id INTEGER PRIMARY KEY, name TEXT, description TEXT, level INTEGER, mmheight INTEGER, mmwidth INTEGER, mmleftorigin INTEGER, mmtoporigin INTEGER);
CREATE TABLE map (id INTEGER PRIMARY KEY, floor_id INTEGER, maxTileSize INTEGER, mmPerPixelBase REAL);
CREATE TABLE tiles (id INTEGER PRIMARY KEY, map_id INTEGER, countHorizontalTiles INTEGER, countVerticalTiles INTEGER, sumPixHeight INTEGER, sumPixWidth INTEGER, tileSize INTEGER);
CREATE TABLE edge (id INTEGER PRIMARY KEY, floor_id INTEGER);
CREATE TABLE edgepoint (id INTEGER PRIMARY KEY, edge_id INTEGER, x INTEGER, y INTEGER, sortOrder INTEGER);
CREATE TABLE zone (id INTEGER PRIMARY KEY, name TEXT, description TEXT, speed REAL, floor_id INTEGER, zonetype INTEGER);
CREATE TABLE zonepoint (id INTEGER PRIMARY KEY, zone_id INTEGER, x INTEGER, y INTEGER, sortOrder INTEGER);
CREATE TABLE waypoint (id INTEGER PRIMARY KEY, x INTEGER, y INTEGER, floor_id INTEGER);
CREATE TABLE waypointlink (id INTEGER PRIMARY KEY, cost REAL, from_id INTEGER, to_id INTEGER);
CREATE TABLE device (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE metadata (name TEXT PRIMARY KEY, value TEXT);
CREATE TABLE network (id INTEGER PRIMARY KEY, bssid INTEGER, networktype INTEGER);
CREATE TABLE cluster (id INTEGER PRIMARY KEY, reference_id INTEGER);
CREATE TABLE cluster_neighbors (cluster_id INTEGER, neighbor_id INTEGER);
CREATE TABLE fingerprintpoint (id INTEGER PRIMARY KEY, x INTEGER, y INTEGER, cluster_id INTEGER, floor_id INTEGER);
CREATE TABLE fingerprint (id INTEGER PRIMARY KEY, network_id INTEGER, point_id INTEGER);
CREATE TABLE statistic (id INTEGER PRIMARY KEY, fingerprint_id INTEGER, device_id INTEGER, mean REAL, amount INTEGER);

-- latorigin/lonorigin: micro degrees.
INSERT INTO building VALUES (1, 45415000, 11889000, 'Padiglione 8', 'Fiera, padiglione 8', 0);
INSERT INTO floor VALUES (1, 'Piano terra', 'Stand G', 0, 32000, 48000, 0, 0), (2, 'Primo piano', 'Stand P', 1, 32000, 48000, 0, 0);

-- 50 mm per pixel at tileSize 1 (960 x 640 px, 4 x 3 tiles), 100 mm at tileSize 2 (480 x 320 px, 2 x 2 tiles).
INSERT INTO map VALUES (1, 1, 2, 50.0), (2, 2, 2, 50.0);
INSERT INTO tiles VALUES (1, 1, 4, 3, 640, 960, 1), (2, 1, 2, 2, 320, 480, 2), (3, 2, 4, 3, 640, 960, 1), (4, 2, 2, 2, 320, 480, 2);

-- Walls: the outer walls of each floor; on the ground floor a wall from the top down to y 20000 at
-- x 24000 (pass below it), on the first floor one from the left to x 32000 at y 16000 (pass right of it).
INSERT INTO edge VALUES (1, 1), (2, 1), (3, 1), (4, 1), (5, 1), (6, 2), (7, 2), (8, 2), (9, 2), (10, 2);
INSERT INTO edgepoint (edge_id, x, y, sortOrder) VALUES
 (1, 0, 0, 0), (1, 48000, 0, 1), (2, 48000, 0, 0), (2, 48000, 32000, 1), (3, 48000, 32000, 0), (3, 0, 32000, 1),
 (4, 0, 32000, 0), (4, 0, 0, 1), (5, 24000, 0, 0), (5, 24000, 20000, 1),
 (6, 0, 0, 0), (6, 48000, 0, 1), (7, 48000, 0, 0), (7, 48000, 32000, 1), (8, 48000, 32000, 0), (8, 0, 32000, 1),
 (9, 0, 32000, 0), (9, 0, 0, 1), (10, 0, 16000, 0), (10, 32000, 16000, 1);

-- zonetype 0: exhibitor stands (POI), named as the app's exhibitor (CRONO, 8G210) and as its
-- events' second exhibitor (ATALA SPA); 2: inbound.
INSERT INTO zone VALUES (1, 'CRONO', 'Stand G210', 1.0, 1, 0), (2, 'ATALA SPA', 'Stand P013', 1.0, 2, 0), (3, 'Ingresso', '', 1.0, 1, 2);
INSERT INTO zonepoint (zone_id, x, y, sortOrder) VALUES
 (1, 30000, 22000, 0), (1, 38000, 22000, 1), (1, 38000, 30000, 2), (1, 30000, 30000, 3),
 (2, 6000, 2000, 0), (2, 14000, 2000, 1), (2, 14000, 10000, 2), (2, 6000, 10000, 3),
 (3, 2000, 28000, 0), (3, 10000, 28000, 1), (3, 10000, 32000, 2), (3, 2000, 32000, 3);

-- Waypoints; 6 and 7 are the stairs, the only link between the floors.
INSERT INTO waypoint VALUES
 (1, 8000, 8000, 1), (2, 8000, 26000, 1), (3, 24000, 26000, 1), (4, 40000, 26000, 1), (5, 40000, 8000, 1), (6, 44000, 28000, 1),
 (7, 44000, 28000, 2), (8, 40000, 24000, 2), (9, 40000, 8000, 2), (10, 8000, 8000, 2), (11, 8000, 24000, 2);
-- Pairs of directed links, cost = length in mm (5000 for the stairs).
INSERT INTO waypointlink (cost, from_id, to_id) VALUES
 (18000, 1, 2), (18000, 2, 1), (16000, 2, 3), (16000, 3, 2), (16000, 3, 4), (16000, 4, 3), (18000, 4, 5), (18000, 5, 4), (4472, 4, 6), (4472, 6, 4),
 (5000, 6, 7), (5000, 7, 6), (5657, 7, 8), (5657, 8, 7), (16000, 8, 9), (16000, 9, 8), (32000, 9, 10), (32000, 10, 9), (32000, 8, 11), (32000, 11, 8);

-- The map's statistics are of device 1, the name the scorer looks for first.
INSERT INTO device VALUES (1, 'pc:tl_wn722n');
INSERT INTO metadata VALUES ('ignorefloorlvl', '[]');

-- Access points (networktype 0 = WLAN), BSSID 02:00:00:00:00:0n as a 48-bit integer:
-- 1 (4000,4000), 2 (44000,4000), 3 (24000,30000) on the ground floor; 4 (4000,28000),
-- 5 (44000,28000), 6 (24000,2000) on the first floor.
INSERT INTO network VALUES (1, 2199023255553, 0), (2, 2199023255554, 0), (3, 2199023255555, 0), (4, 2199023255556, 0), (5, 2199023255557, 0), (6, 2199023255558, 0);

-- Fingerprint points: a 5 x 4 grid on each floor, x 4800..43200 step 9600, y 4000..28000 step 8000;
-- clusters: 1/2 ground floor left/right (x < 24000 or not), 3/4 first floor left/right.
INSERT INTO cluster VALUES (1, 7), (2, 14), (3, 27), (4, 34);
INSERT INTO cluster_neighbors VALUES (1, 2), (2, 1), (3, 4), (4, 3), (2, 4), (4, 2);
INSERT INTO fingerprintpoint VALUES
 (1, 4800, 4000, 1, 1), (2, 14400, 4000, 1, 1), (3, 24000, 4000, 2, 1), (4, 33600, 4000, 2, 1), (5, 43200, 4000, 2, 1),
 (6, 4800, 12000, 1, 1), (7, 14400, 12000, 1, 1), (8, 24000, 12000, 2, 1), (9, 33600, 12000, 2, 1), (10, 43200, 12000, 2, 1),
 (11, 4800, 20000, 1, 1), (12, 14400, 20000, 1, 1), (13, 24000, 20000, 2, 1), (14, 33600, 20000, 2, 1), (15, 43200, 20000, 2, 1),
 (16, 4800, 28000, 1, 1), (17, 14400, 28000, 1, 1), (18, 24000, 28000, 2, 1), (19, 33600, 28000, 2, 1), (20, 43200, 28000, 2, 1),
 (21, 4800, 4000, 3, 2), (22, 14400, 4000, 3, 2), (23, 24000, 4000, 4, 2), (24, 33600, 4000, 4, 2), (25, 43200, 4000, 4, 2),
 (26, 4800, 12000, 3, 2), (27, 14400, 12000, 3, 2), (28, 24000, 12000, 4, 2), (29, 33600, 12000, 4, 2), (30, 43200, 12000, 4, 2),
 (31, 4800, 20000, 3, 2), (32, 14400, 20000, 3, 2), (33, 24000, 20000, 4, 2), (34, 33600, 20000, 4, 2), (35, 43200, 20000, 4, 2),
 (36, 4800, 28000, 3, 2), (37, 14400, 28000, 3, 2), (38, 24000, 28000, 4, 2), (39, 33600, 28000, 4, 2), (40, 43200, 28000, 4, 2);

-- One fingerprint per point and network: id = (point_id - 1) * 6 + network_id.
INSERT INTO fingerprint (network_id, point_id) SELECT n.id, p.id FROM fingerprintpoint p, network n ORDER BY p.id, n.id;

-- Mean RSSI (dBm) of device 1 on networks 1..6 at each point, from 20 scans each:
-- round(-38 - 25 log10(distance in m, at least 1)) - 15 per floor between point and access point.
CREATE TABLE means (point_id INTEGER, n1 REAL, n2 REAL, n3 REAL, n4 REAL, n5 REAL, n6 REAL);
INSERT INTO means VALUES
 (1, -38, -78, -76, -88, -95, -85),
 (2, -63, -75, -74, -88, -93, -78),
 (3, -71, -71, -73, -90, -90, -61),
 (4, -75, -63, -74, -93, -88, -78),
 (5, -78, -38, -76, -95, -88, -85),
 (6, -61, -78, -74, -83, -94, -86),
 (7, -66, -75, -71, -85, -91, -82),
 (8, -71, -71, -69, -88, -88, -78),
 (9, -75, -66, -71, -91, -85, -82),
 (10, -78, -61, -74, -94, -83, -86),
 (11, -68, -79, -71, -76, -93, -89),
 (12, -70, -76, -67, -81, -90, -86),
 (13, -73, -73, -63, -86, -86, -84),
 (14, -76, -70, -67, -90, -81, -86),
 (15, -79, -68, -71, -93, -76, -89),
 (16, -73, -80, -70, -53, -93, -91),
 (17, -73, -78, -63, -78, -90, -89),
 (18, -75, -75, -46, -86, -86, -88),
 (19, -78, -73, -63, -90, -78, -89),
 (20, -80, -73, -70, -93, -53, -91),
 (21, -53, -93, -91, -73, -80, -70),
 (22, -78, -90, -89, -73, -78, -63),
 (23, -86, -86, -88, -75, -75, -46),
 (24, -90, -78, -89, -78, -73, -63),
 (25, -93, -53, -91, -80, -73, -70),
 (26, -76, -93, -89, -68, -79, -71),
 (27, -81, -90, -86, -70, -76, -67),
 (28, -86, -86, -84, -73, -73, -63),
 (29, -90, -81, -86, -76, -70, -67),
 (30, -93, -76, -89, -79, -68, -71),
 (31, -83, -94, -86, -61, -78, -74),
 (32, -85, -91, -82, -66, -75, -71),
 (33, -88, -88, -78, -71, -71, -69),
 (34, -91, -85, -82, -75, -66, -71),
 (35, -94, -83, -86, -78, -61, -74),
 (36, -88, -95, -85, -38, -78, -76),
 (37, -88, -93, -78, -63, -75, -74),
 (38, -90, -90, -61, -71, -71, -73),
 (39, -93, -88, -78, -75, -63, -74),
 (40, -95, -88, -85, -78, -38, -76);
INSERT INTO statistic (fingerprint_id, device_id, mean, amount)
 SELECT f.id, 1, CASE f.network_id WHEN 1 THEN n1 WHEN 2 THEN n2 WHEN 3 THEN n3 WHEN 4 THEN n4 WHEN 5 THEN n5 ELSE n6 END, 20
 FROM fingerprint f JOIN means m ON m.point_id = f.point_id ORDER BY f.id;
DROP TABLE means;
