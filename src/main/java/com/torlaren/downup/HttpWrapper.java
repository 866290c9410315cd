/*
 * Opens an HttpURLConnection for an HttpRequest, choosing upload or download setup from the
 * TransRequest, and hands it to an HttpResp; opening alone does not yet connect. The wrapper keeps
 * the last connection so abort, reached through the request's hook, can disconnect it. Below
 * Gingerbread no connection is opened and the HttpResp is returned without one.
 */
package com.torlaren.downup;

import android.os.Build;
import android.util.Pair;

import com.torlaren.logging.FLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单封装HttpURLConnection.
 */
public class HttpWrapper {

	HttpURLConnection con;

	public HttpResp execute(HttpRequest request) throws IOException {
		request.setHook(this);
		HttpResp httpResp = new HttpResp();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (request.isUpload()) {
				openUpload(request);
			} else {
				openDownload(request);
			}
			httpResp.setHttpUrlConncontion(con);
		}

		return httpResp;
	}

	private void openDownload(HttpRequest request) throws IOException {
		URL url = new URL(request.getUrl());
		// No method is set, so HttpURLConnection uses its default, GET.
		con = (HttpURLConnection) url.openConnection();
		handleHeader(con, request);
	}

	private void openUpload(HttpRequest request) throws IOException {
		URL url = new URL(request.getUrl());
		con = (HttpURLConnection) url.openConnection();
		FLog.d("TransManager", "url: " + request.getUrl());

		// Let this connection to be able to read and write from/to this
		// connection
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod(request.getTransInfo().getMethod());

		handleHeader(con, request);

		long lenght = request.getTransInfo().getBodyLength();

		// Enable Streaming Mode For File Upload
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Before KitKat only the int overload exists, so a body past Integer.MAX_VALUE bytes,
			// e.g. 3,000,000,000, fails with IOException rather than being cut by the cast.
			if (lenght <= Integer.MAX_VALUE) {
				con.setFixedLengthStreamingMode((int) lenght);
			} else {
				throw new IOException(
						"You need Android API version 19 or newer to upload more than 2GB in a single request using fixed size content length. Try switching to chunked mode instead, but make sure your server side supports it!");
			}
		} else {
			con.setFixedLengthStreamingMode(lenght);
		}

	}

	public void handleHeader(HttpURLConnection con, HttpRequest request) {
		for (Pair<String, String> pair : request.getHeaders()) {
			// addRequestProperty keeps earlier values for the same name instead of replacing them.
			con.addRequestProperty(pair.first, pair.second);
		}
	}

	public void abort() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (con != null)
				con.disconnect();
		}
	}
}
