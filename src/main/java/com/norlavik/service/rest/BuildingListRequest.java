/*
 * Fetches the list of buildings with a GET and maps the JSON array body to Building objects, one
 * per element, with Jackson; RestClient drives createRequest and then parseResponse.
 */
package com.norlavik.service.rest;

import android.net.Uri;

import com.norlavik.model.Building;
import com.norlavik.service.rest.RestClient.ResponseListener;
import com.norlavik.service.rest.RestClient.ResponseListener.ResponseHandler;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;

public class BuildingListRequest extends ResponseListener<ArrayList<Building>> {

	public BuildingListRequest(ResponseHandler<ArrayList<Building>> callback) {
		super(callback);
	}

	@Override
	HttpRequestBase createRequest() {
		Uri uri = RestClient.buildUri("buildings");

		return new HttpGet(uri.toString());
	}

	ArrayList<Building> handleResponse(HttpResponse response) {
		ArrayList<Building> buildings = new ArrayList<Building>();
		try {
			String content = EntityUtils.toString(response.getEntity(), "utf-8");
			JSONArray array = new JSONArray(content);
			if (array != null) {
				ObjectMapper mapper = new ObjectMapper();
				for (int i = 0; i < array.length(); i++) {
					// getString yields each element's JSON text for Jackson to map; an empty array
					// gives an empty list, and one element that fails to map aborts the whole
					// list.
					String buildingString = array.getString(i);
					Building building = mapper.readValue(buildingString, Building.class);
					buildings.add(building);
				}
			}
		} catch (Throwable t) {
			// Checked JSON or Jackson mapping errors leave parseResponse unchanged, so the caller
			// of execute or the listener's onError receives them.
			throw sneakyThrow(t);
		}
		return buildings;
	}

	@Override
	ArrayList<Building> parseResponse(HttpResponse response) {
		return handleResponse(response);
	}

	// rethrows checked exceptions unchanged without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
