package com.torlaren.downup.uploads;

import android.content.Context;

import com.torlaren.downup.trans.TransRequest;

/**
 * A multipart POST of the request's params and files (UploadThread).
 */
public class UploadRequest extends TransRequest {

    /**
     * Gets the reply body of a successful upload; when null the body is not read.
     */
    public ResultListener resultListener;

    public UploadRequest(Context context, String uri) {
        super(context, uri, 0);
    }

    @Override
    public boolean isUpload() {
        return true;
    }

    public interface ResultListener {
        void onResult(String result);
    }
}
