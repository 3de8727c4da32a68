/*
 * Fetches the license record for the session and turns it into an AuthResponse holding its expiry,
 * the server's response time and the set of features it grants. RestClient calls createRequest to
 * build the GET, then parseResponse, which reads the JSON body and the Date header. Parse errors
 * leave parseResponse unchanged via sneakyThrow.
 */
package com.norlavik.service.rest;

import android.net.Uri;

import com.norlavik.model.FeatureEnum;
import com.norlavik.service.rest.RestClient.ResponseListener;
import com.norlavik.service.rest.RestClient.ResponseListener.ResponseHandler;

import java.util.EnumSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthRequest extends ResponseListener<AuthRequest.AuthResponse> {

	/**
	 * Final fields set once by handleResponse; getFeatures hands out the parsed set itself, not a
	 * copy.
	 */
	public final static class AuthResponse {
		private final long expires;
		private final long date;
		private final EnumSet<FeatureEnum> features;

		private AuthResponse(long expires, long date, EnumSet<FeatureEnum> features) {
			this.expires = expires;
			this.date = date;
			this.features = features;
		}

		public long getExpires() {
			return expires;
		}

		public long getDate() {
			return date;
		}

		public EnumSet<FeatureEnum> getFeatures() {
			return features;
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	public AuthRequest(ResponseHandler<AuthResponse> callback) {
		super(callback);
	}

	@Override
	HttpRequestBase createRequest() {
		Uri uri = RestClient.buildUri("auth/license");
		Uri.Builder builder = uri.buildUpon();
		// Every license request carries the same fixed library version as a query parameter.
		builder.appendQueryParameter("library_version", "1.6.1");
		String uriString = builder.build().toString();
		return new HttpGet(uriString);
	}

	@Override
	AuthResponse parseResponse(HttpResponse response) {
		return handleResponse(response);
	}

	AuthResponse handleResponse(HttpResponse response) {
		try {
			String content = EntityUtils.toString(response.getEntity(), "utf-8");
			JSONObject object = new JSONObject(content);
			long expires = object.getLong("expires");
			// The features value is fetched as a string and parsed a second time as a JSON array
			// of feature names.
			JSONArray featuresArray = new JSONArray(object.getString("features"));
			EnumSet<FeatureEnum> features = EnumSet.noneOf(FeatureEnum.class);
			for (int i = 0; i < featuresArray.length(); i++) {
				try {
					// valueOf needs the exact constant name; an unknown name throws, is logged at
					// debug and skipped, so it doesn't fail the parse, and duplicate names
					// collapse in the EnumSet.
					FeatureEnum feature = FeatureEnum.valueOf(featuresArray.getString(i));
					features.add(feature);
				} catch (IllegalArgumentException e) {
					logger.debug("Unknown feature: {}", featuresArray.getString(i));
				}
			}

			// Stays 0 when the Date header cannot be parsed; otherwise it holds the server's
			// response time in epoch milliseconds.
			long date = 0;

			try {
				date = DateUtils.parseDate(response.getFirstHeader("Date").getValue()).getTime();
			} catch (DateParseException e) {
				date = 0;
			}

			AuthResponse authResponse = new AuthResponse(expires, date, features);
			return authResponse;

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows checked exceptions unchanged without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
