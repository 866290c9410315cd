/*
 * Download request whose destination code depends on external storage: 0 when mounted, otherwise
 * 1; giving an explicit URI sets 4 and stores that URI as mHint.
 */
package com.torlaren.downup.downloads;

import android.content.Context;

import com.torlaren.downup.trans.TransRequest;

public class DownloadRequest extends TransRequest {
	public DownloadRequest(Context context, String uri) {
		super(context, uri, 0);
		if (DownloadHelpers.isExternalMediaMounted()) {
			this.mDestination = 0;
		} else {
			this.mDestination = 1;
		}
	}

	@Override
	public TransRequest setDestinationUri(String uri) {
		this.mDestination = 4;
		this.mHint = uri;
		return this;
	}
}
