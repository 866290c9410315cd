/*
 * Describes one transfer call: the URL, the TransRequest it serves, and headers kept in the order
 * added. HttpWrapper.execute registers itself as the hook, so abort disconnects that connection;
 * before execute, abort does nothing.
 */
package com.torlaren.downup;

import android.util.Pair;

import com.torlaren.downup.trans.TransRequest;

import java.util.ArrayList;
import java.util.List;

public class HttpRequest {

	private TransRequest mInfo;
	private List<Pair<String, String>> headers;
	private HttpWrapper hook;
	private final String url;

	public HttpRequest(TransRequest info, String url) {
		mInfo = info;
		this.url = url;
		headers = new ArrayList<Pair<String, String>>();
	}

	public void abort() {
		if (hook != null) {
			hook.abort();
		}
	}

	public void addHeader(String name, String value) {
		// Duplicate names are allowed; each pair becomes its own request property.
		headers.add(new Pair<String, String>(name, value));
	}

	public TransRequest getTransInfo() {
		return mInfo;
	}

	public List<Pair<String, String>> getHeaders() {
		return headers;
	}

	public String getUrl() {
		return url;
	}

	public void setHook(HttpWrapper hook) {
		this.hook = hook;
	}

	public boolean isUpload() {
		return mInfo.isUpload();
	}
}
