package com.torlaren.downup.trans;

import android.content.Context;
import android.util.Pair;

import com.torlaren.downup.downloads.DownloadThread;
import com.torlaren.downup.uploads.FileWrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * One transfer: where it goes, what it has done so far, and who hears about it. The fields are
 * written by the transfer thread while it runs.
 */
public class TransRequest {

    protected Context mContext;

    /**
     * 0 external files directory, 1 internal files directory, 4 the path given in mHint.
     */
    public int mDestination;
    public String mHint;
    public String mETag;
    public String mUri;
    /**
     * The local file. Set before ProgressListener.updateResult(true); null after a failure.
     */
    public String mFileName;
    public String mDescription;
    public String mMimeType;
    public long mCurrentBytes;
    /**
     * 0 until the reply tells the length.
     */
    public long mTotalBytes;

    // Multipart body of an upload: fields, then files, each part after the boundary.
    public List<FileWrapper> mRequestUploadFs = new ArrayList<FileWrapper>();
    public String boundary = "---------------------------" + System.currentTimeMillis();
    public byte[] boundaryBytes = ("\r\n--" + boundary + "\r\n").getBytes();

    private List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
    private List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    ProgressListener mProgressListener;

    public TransRequest(Context context, String uri, int destination) {
        mContext = context.getApplicationContext();
        mUri = uri;
        mDestination = destination;
    }

    /**
     * Extra request headers, sent in this order.
     */
    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    /**
     * Form fields of an upload.
     */
    public List<Pair<String, String>> getParams() {
        return params;
    }

    /**
     * The part of one form field, without the boundary before it.
     */
    public byte[] getParamBytes(String name, String value) throws UnsupportedEncodingException {
        return ("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value).getBytes("UTF-8");
    }

    public byte[] getTrailerBytes() {
        return ("\r\n--" + boundary + "--\r\n").getBytes();
    }

    public String getMethod() {
        return isUpload() ? "POST" : "GET";
    }

    /**
     * Length of the whole upload body, as UploadThread writes it.
     */
    public long getBodyLength() throws UnsupportedEncodingException {
        long length = 0;
        for (Pair<String, String> param : params) {
            length += boundaryBytes.length + getParamBytes(param.first, param.second).length;
        }
        for (FileWrapper file : mRequestUploadFs) {
            length += boundaryBytes.length + file.getMultipartHeader().length + file.length();
        }
        return length + getTrailerBytes().length;
    }

    public boolean isUpload() {
        return false;
    }

    public TransRequest setDestinationUri(String uri) {
        this.mHint = uri;
        return this;
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Starts the download on its own thread. The listener is called on that thread.
     */
    public void send() {
        new DownloadThread(mContext, new RealSystemFacade(mContext), this).start();
    }

    public interface ProgressListener {
        void notifyTooLarge(long size, AllowLargeFileListener listener);

        void updateProgress(long sofar, long total);

        /**
         * Called once at the end of every transfer.
         */
        void updateResult(boolean success);
    }

    public interface AllowLargeFileListener {
    }
}
