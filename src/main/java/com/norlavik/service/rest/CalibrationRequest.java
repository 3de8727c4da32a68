/*
 * Fetches calibration data between two optional bounds and returns the response body as a raw
 * string, leaving its parsing to the caller's handler.
 */
package com.norlavik.service.rest;

import android.net.Uri;

import com.norlavik.service.rest.RestClient.ResponseListener;
import com.norlavik.service.rest.RestClient.ResponseListener.ResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalibrationRequest extends ResponseListener<String> {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	private final String from;
	private final String to;

	public CalibrationRequest(String from, String to, ResponseHandler<String> callback) {
		super(callback);
		this.from = from;
		this.to = to;
	}

	String handleResponse(HttpResponse response) {
		try {
			// Uses the charset the entity declares, falling back to UTF-8 when none is declared;
			// the whole body is read into memory.
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	HttpRequestBase createRequest() {
		Uri uri = RestClient.buildUri("calibration/");
		Uri.Builder builder = uri.buildUpon();
		// A null bound adds no parameter, so with from set and to null the query is only
		// ?from=<value>.
		if (from != null) {
			builder.appendQueryParameter("from", from);
		}
		if (to != null) {
			builder.appendQueryParameter("to", to);
		}
		uri = builder.build();
		String uriString = uri.toString();
		logger.debug(uriString);
		HttpGet get = new HttpGet(uriString);
		// Asks for a vendor-specific calibration JSON media type instead of generic JSON.
		get.addHeader("Accept", "application/x-com.norlavik.calibration+json");
		get.addHeader("Character-Encoding", "UTF-8");
		return get;
	}

	@Override
	String parseResponse(HttpResponse response) {
		return handleResponse(response);
	}

	// rethrows checked exceptions unchanged without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
