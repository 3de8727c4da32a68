/*
 * Runs the REST requests that ResponseListener subclasses describe, over one pooled HTTP client
 * that asks for gzip and unzips it transparently. Each request takes the same path: createRequest
 * builds it on a buildUri URI, applyHeaders adds session credentials, the client sends it, any
 * status but 200 becomes an HttpResponseException, parseResponse reads the body, and the entity is
 * consumed last to free the connection. execute does this on the calling thread and returns or
 * throws; executeAsync runs it on Worker.executor and reports through the listener's
 * ResponseHandler.
 */
package com.norlavik.service.rest;

import android.net.Uri;

import com.norlavik.util.ProtocolConstants;
import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient {

	/**
	 * Gzip response entity
	 * 
	 */
	private static class GzipResponseEntity extends HttpEntityWrapper {

		public GzipResponseEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() {
			try {
				// Each call wraps a new GZIPInputStream around a fresh stream from the wrapped
				// entity; an IOException while reading the gzip header leaves undeclared via
				// sneakyThrow.
				return new GZIPInputStream(wrappedEntity.getContent());
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}

		@Override
		public long getContentLength() {
			// unknown
			return -1;
		}

		// rethrows checked exceptions unchanged without declaring them
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
			throw (T) t;
		}
	}

	/**
	 * Abstract response listener
	 * 
	 * @param <T>
	 *            parse result
	 */
	public static abstract class ResponseListener<T> {

		/**
		 * Callback to handle the http response asynchronously
		 * 
		 * @param <T>
		 *            result object from handleResponse
		 */
		public interface ResponseHandler<T> {

			/**
			 * Called if everything good an parsing succeeded
			 */
			void onSuccess(T result);

			/**
			 * Called if some severe problem occurred
			 */
			void onFailure(Exception e);
		}

		/**
		 * May be null; then results are dropped and failures are only logged.
		 */
		private final ResponseHandler<T> callback;
		private T result;

		public ResponseListener(ResponseHandler<T> callback) {
			this.callback = callback;
		}

		/**
		 * Used by executeAsync: stores the parse result, then calls onSuccess; an exception from
		 * parsing or from onSuccess itself goes to onError, so a handler can see onFailure after
		 * onSuccess.
		 */
		private void handleResponse(HttpResponse response) {
			try {
				this.result = parseResponse(response);
				if (callback != null) {
					callback.onSuccess(this.result);
				}
			} catch (Exception e) {
				onError(e);
			}
		}

		abstract HttpRequestBase createRequest();

		/**
		 * executeAsync also calls this for non-200 statuses, I/O errors and a rejected task; it
		 * logs at warn before calling onFailure.
		 */
		public void onError(Exception e) {
			logger.warn(e.getClass().getName() + ": " + e.getMessage());
			if (callback != null) {
				callback.onFailure(e);
			}
		}

		/**
		 * Package-private like createRequest, so subclasses must sit in this package; it must read
		 * the body fully, as RestClient consumes the entity right after it returns.
		 */
		abstract T parseResponse(HttpResponse response);

	}

	public static enum BaseUri {

		BASE_URI(Uri.parse("https://api.service.example:443/")), BASE_URI_FALLBACK_80(Uri.parse("https://api.service.example:80/")), BASE_URI_FALLBACK_SECURE_80(Uri.parse("https://secureapi.service.example:80/"));

		private final Uri uri;

		BaseUri(Uri uri) {
			this.uri = uri;
		}

		public Uri getUri() {
			return uri;
		}

	}

	/**
	 * Mutable shared choice read on every buildUri call, so switching to a fallback affects only
	 * requests built afterwards; the system property overrides it.
	 */
	public static BaseUri baseUri = BaseUri.BASE_URI;

	/**
	 * System property naming a base URI (e.g. http://127.0.0.1:8080/) that takes the place of every
	 * BaseUri, so that runs and tests talk to a server on this machine; unset, the BaseUris apply.
	 */
	public static final String BASE_URI_PROPERTY = "indoors.rest.uri";

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private final DefaultHttpClient httpClient;

	private final ThreadSafeClientConnManager connectionManager;

	/**
	 * 60 s limits for connecting and for each socket read; the thread-safe pool lets executeAsync
	 * tasks on several threads share this one client.
	 */
	public RestClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 80));
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

		httpClient = new DefaultHttpClient(connectionManager, params);
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context) {
				// Keeps an Accept-Encoding the request already set; otherwise it asks for gzip.
				if (!request.containsHeader("Accept-Encoding")) {
					request.addHeader("Accept-Encoding", "gzip");
				}
			}
		});

		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context) {
				final Header contentEncodingHeader = response.getEntity().getContentEncoding();
				if (contentEncodingHeader != null) {
					HeaderElement[] codecs = contentEncodingHeader.getElements();
					for (HeaderElement codec : codecs) {
						// Wraps once at the first gzip codec, e.g. Content-Encoding: gzip, so
						// later reads of the entity yield unzipped bytes.
						if (codec.getName().equalsIgnoreCase("gzip")) {
							response.setEntity(new GzipResponseEntity(response.getEntity()));
							return;
						}
					}
				}
			}
		});
	}

	public static Uri buildUri(String path) {
		String localUri = System.getProperty(BASE_URI_PROPERTY);
		Uri base = localUri != null ? Uri.parse(localUri) : baseUri.getUri();
		// path replaces any path on the base while keeping scheme, host and port:
		// buildUri("buildings") gives the path /indoors/rest/buildings.
		return base.buildUpon().path("/indoors/rest/" + path).build();
	}

	private void applyHeaders(HttpRequestBase method, ClientSession session) {
		// session must be non-null; the uid is turned into a string by concatenation.
		method.addHeader("x-indoors-api-key", session.getUserId());
		method.addHeader("x-indoors-uid", "" + ProtocolConstants.INSTANCE.id);
	}

	/**
	 * perform a blocking http request
	 * 
	 * @return parsing result
	 */
	public <T> T execute(ClientSession session, ResponseListener<T> listener) throws IOException {
		HttpResponse response = null;
		HttpRequestBase request = listener.createRequest();
		applyHeaders(request, session);
		try {
			response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// In execute a non-200 response is never parsed; the exception carries the code and
			// reason phrase to the caller.
			if (statusCode != HttpStatus.SC_OK) {
				throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
			}
			return listener.parseResponse(response);
		} finally {
			try {
				if (response != null) {
					// Runs after parseResponse on success or failure to release the pooled
					// connection; an error here is only logged and hides neither the result nor
					// the earlier exception.
					response.getEntity().consumeContent();
				}
			} catch (IOException e) {
				logger.error("consume content", e);
			}
		}

	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void executeAsync(final ClientSession session, final ResponseListener<?> listener) {
		try {
			// A full or shut-down executor rejects the task, and the listener's onError then runs
			// on the calling thread.
			Worker.executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						HttpResponse response = null;
						HttpRequestBase request = listener.createRequest();
						applyHeaders(request, session);
						try {
							response = httpClient.execute(request);
							StatusLine statusLine = response.getStatusLine();
							int statusCode = statusLine.getStatusCode();
							if (statusCode == HttpStatus.SC_OK) {
								// Parsing and onSuccess run inside listener.handleResponse, which
								// sends their exceptions to onError itself.
								listener.handleResponse(response);
							} else {
								Exception e = new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
								listener.onError(e);
							}
						} finally {
							try {
								if (response != null) {
									response.getEntity().consumeContent();
								}
							} catch (IOException e) {
								logger.error("consume content", e);
							}
						}
					} catch (UnknownHostException e) {
						listener.onError(e);
					} catch (SocketTimeoutException e) {
						listener.onError(e);
					} catch (IOException e) {
						listener.onError(e);
					}
				}
			});
		} catch (RejectedExecutionException e) {
			logger.error("check http requests, executor overloaded!", e);
			listener.onError(e);
		}
	}

}
