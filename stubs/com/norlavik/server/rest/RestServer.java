// Stand-in for the library's REST server (another party's, not to be had here): a plain HTTP server
// on 127.0.0.1 under /indoors/rest/. It lists the buildings of the map files (.idm, .idp) in one
// folder, reading each file's building row, serves those files, answers calibration from the folder's
// calibrations.json (404 when none matches), takes the batch PUTs, and, being a licence server, always
// refuses the licence (401).
package com.norlavik.server.rest;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavik.service.ZipExtractor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestServer {

	private final File mapDir;
	private final HttpServer server;
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public RestServer(File mapDir) throws IOException {
		this.mapDir = mapDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/indoors/rest/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange, exchange.getRequestURI().getPath().substring("/indoors/rest/".length()));
				} catch (Exception e) {
					send(exchange, 500, e.toString().getBytes("utf-8"));
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	/** The base URI to point the library's REST client at. */
	public String getUri() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The bodies of the batch PUTs taken so far, each as "path body". */
	public List<String> getReceived() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange, String path) throws IOException, JSONException {
		String method = exchange.getRequestMethod();
		if (method.equals("PUT") && (path.equals("calibration/unknown") || path.equals("network/unknown"))) {
			received.add(path + " " + new String(readAll(exchange.getRequestBody()), "utf-8"));
			send(exchange, 200, new byte[0]);
		} else if (path.equals("auth/license")) {
			send(exchange, 401, new byte[0]);
		} else if (path.equals("buildings")) {
			JSONArray buildings = new JSONArray();
			for (File file : mapFiles()) {
				buildings.put(readBuilding(file));
			}
			send(exchange, 200, buildings.toString().getBytes("utf-8"));
		} else if (path.startsWith("buildings/") && path.endsWith("/mapfile")) {
			long id = Long.parseLong(path.substring("buildings/".length(), path.length() - "/mapfile".length()));
			for (File file : mapFiles()) {
				if (readBuilding(file).getLong("id") == id) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
					return;
				}
			}
			send(exchange, 404, new byte[0]);
		} else if (path.equals("calibration/")) {
			JSONArray found = new JSONArray();
			File file = new File(mapDir, "calibrations.json");
			JSONArray held = file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), "utf-8")) : new JSONArray();
			String from = queryParameter(exchange, "from");
			String to = queryParameter(exchange, "to");
			for (int i = 0; i < held.length(); i++) {
				JSONObject calibration = held.getJSONObject(i);
				if (matches(calibration.optJSONObject("fromDevice"), from) && matches(calibration.optJSONObject("device"), to)) {
					found.put(calibration);
				}
			}
			send(exchange, found.length() == 0 ? 404 : 200, found.toString().getBytes("utf-8"));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static boolean matches(JSONObject device, String name) {
		return name == null || (device != null && name.equals(device.optString("name")));
	}

	private static String queryParameter(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private List<File> mapFiles() {
		List<File> files = new ArrayList<File>();
		File[] all = mapDir.listFiles();
		if (all != null) {
			for (File file : all) {
				if (file.getName().endsWith(".idm") || file.getName().endsWith(".idp")) {
					files.add(file);
				}
			}
		}
		return files;
	}

	/** The first row of the building table of the map file's indoors.db, as the building list shows it. */
	private static JSONObject readBuilding(File mapFile) throws IOException, JSONException {
		File databaseFile = ZipExtractor.extractEntry(mapFile, "indoors.db");
		try {
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			try {
				Cursor cursor = database.rawQuery("SELECT id, name, description, latorigin, lonorigin, rotation FROM building", null);
				try {
					cursor.moveToFirst();
					JSONObject building = new JSONObject();
					building.put("id", cursor.getLong(0));
					building.put("name", cursor.getString(1));
					building.put("description", cursor.getString(2));
					building.put("latOrigin", cursor.getInt(3));
					building.put("lonOrigin", cursor.getInt(4));
					building.put("rotation", cursor.getDouble(5));
					building.put("deleted", false);
					return building;
				} finally {
					cursor.close();
				}
			} finally {
				database.close();
			}
		} finally {
			databaseFile.delete();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) >= 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
	}
}
