/*
 * Downloads a building's map archive straight into the given file, reports percent progress as
 * chunks arrive, and returns that file. RestClient calls parseResponse while the response is open
 * and consumes the entity afterwards, so the whole body must be copied here.
 */
package com.norlavik.service.rest;

import android.net.Uri;

import com.norlavik.library.model.Building;
import com.norlavik.service.rest.RestClient.ResponseListener;
import com.norlavik.service.rest.RestClient.ResponseListener.ResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class MapFileRequest extends ResponseListener<File> {

	public interface ProgressListener {
		void onProgress(int progress);
	}

	private Building building;
	private File file;
	private ProgressListener listener;

	public MapFileRequest(Building building, File file, ProgressListener listener, ResponseHandler<File> callback) {
		super(callback);
		this.building = building;
		this.file = file;
		this.listener = listener;
	}

	File handleResponse(HttpResponse response) {
		try {
			// Content length is -1 when unknown, which includes every gzip-wrapped response, so
			// such downloads report no progress.
			long length = response.getEntity().getContentLength();
			long readBytes = 0;

			InputStream is = response.getEntity().getContent();
			byte[] data = new byte[10 * 1024];
			int count = 0;

			// FileOutputStream replaces any existing content; try-with-resources closes the file
			// even when the copy fails, leaving the bytes written so far.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				while ((count = is.read(data, 0, data.length)) >= 0) {
					fos.write(data, 0, count);
					readBytes += count;
					// an unknown length (-1) gives no progress
					if (listener != null && length > 0) {
						// Called once per chunk: 5120 of 20480 bytes gives 5120/20480*100 = 25,
						// truncated to an int, so a percent can repeat.
						listener.onProgress((int) (readBytes / (float) length * 100));
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		return file;
	}

	@Override
	HttpRequestBase createRequest() {
		Uri uri = RestClient.buildUri("buildings/" + building.getId() + "/mapfile");
		HttpGet get = new HttpGet(uri.toString());
		get.addHeader("Accept", "application/x-com.norlavik.indoorsphonemap+zip");
		return get;
	}

	@Override
	File parseResponse(HttpResponse response) {
		return handleResponse(response);
	}

	// rethrows checked exceptions unchanged without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
