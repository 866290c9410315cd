package com.torlaren.downup.trans;

import android.content.Context;
import android.os.Process;
import android.util.Pair;

import com.torlaren.downup.HttpRequest;
import com.torlaren.downup.HttpResp;
import com.torlaren.downup.HttpWrapper;
import com.torlaren.logging.FLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Runs one transfer, in the steps of the platform download provider: set up the destination, add
 * the headers, open the connection, transfer, clean up, report. Subclasses do the direction
 * specific steps.
 */
public abstract class TransThread extends Thread {

    private static final String TAG = "TransManager";

    /**
     * Progress is reported after at least this many bytes and this many milliseconds.
     */
    private static final int MIN_PROGRESS_STEP = 4096;
    private static final long MIN_PROGRESS_TIME = 1500;

    private static final int MAX_REDIRECTS = 5;

    protected Context mContext;
    protected TransRequest mRequest;
    private SystemFacade mSystemFacade;

    public TransThread(Context context, SystemFacade systemFacade, TransRequest request) {
        mContext = context;
        mSystemFacade = systemFacade;
        mRequest = request;
    }

    /**
     * State for the entire run() method.
     */
    protected static class State {
        public String mFilename;
        public FileOutputStream mStream;
        public boolean mGotData = false;
        public String mMimeType;
        public String mRequestUri;
        public int mRedirectCount = 0;

        public State(TransRequest request) {
            mMimeType = sanitizeMimeType(request.mMimeType);
            mRequestUri = request.mUri;
            // A file left by an earlier run of this request is resumed.
            mFilename = request.mFileName;
        }
    }

    /**
     * State within executeTransfer(): one connection.
     */
    protected static class InnerState {
        public String mHeaderContentLength;
        public String mHeaderContentDisposition;
        public String mHeaderContentLocation;
        public String mHeaderETag;
        public boolean mContinuingDownload = false;
        public long mBytesNotified = 0;
        public long mTimeLastNotification = 0;
    }

    /**
     * Raised from methods called by executeTransfer() to indicate that the transfer should be
     * retried immediately (after a redirect).
     */
    protected static class RetryException extends Exception {
    }

    /**
     * Raised from methods called by run() to indicate that the current request should be stopped
     * immediately. The message is logged only.
     */
    protected static class StopRequestException extends Exception {
        public int mFinalStatus;

        public StopRequestException(int finalStatus, String message) {
            super(message);
            mFinalStatus = finalStatus;
        }

        public StopRequestException(int finalStatus, String message, Throwable throwable) {
            super(message, throwable);
            mFinalStatus = finalStatus;
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        State state = new State(mRequest);
        // 491: unknown error, if something not foreseen ends the thread.
        int finalStatus = 491;
        try {
            boolean finished = false;
            while (!finished) {
                FLog.v(TAG, "initiating transfer for " + state.mRequestUri);
                try {
                    executeTransfer(state);
                    finished = true;
                } catch (RetryException exc) {
                    // fall through: the redirect set a new state.mRequestUri
                }
            }
            finalStatus = 200;
        } catch (StopRequestException error) {
            FLog.w(TAG, "Aborting request for " + mRequest.mUri + ": " + error.getMessage());
            finalStatus = error.mFinalStatus;
        } catch (Throwable ex) {
            FLog.w(TAG, "Exception for " + mRequest.mUri + ": " + ex);
        } finally {
            cleanupDestination(state, finalStatus);
            notifyTransCompleted(state, finalStatus);
        }
    }

    /**
     * Fully execute a single transfer request over one connection.
     */
    private void executeTransfer(State state) throws StopRequestException, RetryException {
        InnerState innerState = new InnerState();
        setupDestinationFile(state, innerState);

        HttpRequest request = new HttpRequest(mRequest, state.mRequestUri);
        try {
            // The headers go on the connection when HttpWrapper opens it.
            addRequestHeaders(innerState, request);
            checkConnectivity(state);
            HttpResp response = new HttpWrapper().execute(request);
            transferData(state, innerState, response);
        } catch (IOException ex) {
            logNetworkState();
            throw new StopRequestException(getFinalStatusForHttpError(state),
                    "while trying to execute request: " + ex.toString(), ex);
        } finally {
            request.abort();
        }
    }

    /**
     * Prepare the destination file. Uploads write no file.
     */
    protected void setupDestinationFile(State state, InnerState innerState)
            throws StopRequestException {
    }

    /**
     * Called after a transfer ended with the given status. Uploads write no file.
     */
    protected void cleanupDestination(State state, int status) {
    }

    protected abstract void addRequestHeaders(InnerState innerState, HttpRequest request)
            throws UnsupportedEncodingException;

    protected abstract void transferData(State state, InnerState innerState, HttpResp response)
            throws StopRequestException, IOException, RetryException;

    /**
     * Stores the result in the request and tells the listener: success only for 200.
     */
    private void notifyTransCompleted(State state, int finalStatus) {
        mRequest.mFileName = state.mFilename;
        mRequest.mMimeType = state.mMimeType;
        FLog.v(TAG, "transfer of " + mRequest.mUri + " ended with status " + finalStatus);
        if (mRequest.mProgressListener != null) {
            mRequest.mProgressListener.updateResult(finalStatus == 200);
        }
    }

    /**
     * Check if current connectivity is valid for this request.
     */
    protected void checkConnectivity(State state) throws StopRequestException {
        if (mSystemFacade.getActiveNetworkType() == null) {
            throw new StopRequestException(195, "no network");
        }
    }

    /**
     * Check if the transfer has been stopped: interrupting the thread cancels it.
     */
    protected void checkPausedOrCanceled() throws StopRequestException {
        if (isInterrupted()) {
            throw new StopRequestException(490, "transfer canceled");
        }
    }

    /**
     * Report transfer progress through the listener, at most every MIN_PROGRESS_STEP bytes and
     * MIN_PROGRESS_TIME milliseconds.
     */
    protected void reportProgress(TransRequest request, InnerState innerState) {
        long now = System.currentTimeMillis();
        if (request.mCurrentBytes - innerState.mBytesNotified > MIN_PROGRESS_STEP
                && now - innerState.mTimeLastNotification > MIN_PROGRESS_TIME) {
            if (request.mProgressListener != null) {
                request.mProgressListener.updateProgress(request.mCurrentBytes, request.mTotalBytes);
            }
            innerState.mBytesNotified = request.mCurrentBytes;
            innerState.mTimeLastNotification = now;
        }
    }

    /**
     * Check the HTTP response status and handle anything unusual (e.g. not 200/206).
     */
    protected void handleExceptionalStatus(State state, InnerState innerState, HttpResp response)
            throws StopRequestException, RetryException, IOException {
        int statusCode = response.getStatusCode();
        // HttpURLConnection follows redirects within one protocol; the others arrive here.
        if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
            handleRedirect(state, response, statusCode);
        }

        int expectedStatus = innerState.mContinuingDownload ? 206 : 200;
        if (statusCode != expectedStatus) {
            handleOtherStatus(state, innerState, statusCode);
        }
    }

    /**
     * Handle a status that we don't know how to deal with properly.
     */
    private void handleOtherStatus(State state, InnerState innerState, int statusCode)
            throws StopRequestException {
        int finalStatus;
        if (TransStatus.isStatusError(statusCode)) {
            finalStatus = statusCode;
        } else if (statusCode >= 300 && statusCode < 400) {
            // unhandled redirect
            finalStatus = 493;
        } else if (innerState.mContinuingDownload && statusCode == 200) {
            // the server sent the whole entity again: cannot resume
            finalStatus = 489;
        } else {
            // unhandled HTTP code
            finalStatus = 494;
        }
        throw new StopRequestException(finalStatus, "http error " + statusCode);
    }

    /**
     * Handle a 3xx redirect status: retry with the Location, at most MAX_REDIRECTS times.
     */
    private void handleRedirect(State state, HttpResp response, int statusCode)
            throws StopRequestException, RetryException {
        FLog.v(TAG, "got HTTP redirect " + statusCode);
        if (state.mRedirectCount >= MAX_REDIRECTS) {
            throw new StopRequestException(497, "too many redirects");
        }
        Pair<String, String> header = response.getFirstHeader("Location");
        if (header == null) {
            return;
        }
        String newUri;
        try {
            newUri = new URI(state.mRequestUri).resolve(new URI(header.second)).toString();
        } catch (URISyntaxException ex) {
            throw new StopRequestException(495,
                    "Couldn't resolve redirect URI " + header.second + " for " + state.mRequestUri);
        }
        ++state.mRedirectCount;
        state.mRequestUri = newUri;
        throw new RetryException();
    }

    /**
     * Called after an I/O error of the connection: 195 (waiting for network) when the network is
     * gone, otherwise 495 (HTTP data error).
     */
    protected int getFinalStatusForHttpError(State state) {
        if (mSystemFacade.getActiveNetworkType() == null) {
            return 195;
        }
        return 495;
    }

    protected void logNetworkState() {
        FLog.i(TAG, "Net " + (mSystemFacade.getActiveNetworkType() != null ? "Up" : "Down"));
    }

    /**
     * Clean up a mimeType string so it can be used to dispatch an intent to view a downloaded
     * asset: lower case, without parameters.
     */
    protected static String sanitizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);
        final int semicolonIndex = mimeType.indexOf(';');
        if (semicolonIndex != -1) {
            mimeType = mimeType.substring(0, semicolonIndex);
        }
        return mimeType;
    }
}
