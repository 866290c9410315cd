/*
 * Downloads a TransRequest's response into a local file by filling the hooks of TransThread.
 * transferData reads the headers and picks or reopens the file, then copies the body in 4096-byte
 * reads, adding each count to mRequest.mCurrentBytes and reporting progress, until end of stream
 * triggers a length check and a disk sync. Resuming spans setupDestinationFile, addRequestHeaders
 * and readResponseHeaders: a non-empty partial file with a saved ETag is reopened for appending,
 * the request asks for the remaining range with If-Match, and a reply without Content-Range stops
 * it. Failures surface as StopRequestException with a status code, and cleanupDestination deletes
 * the partial file on error statuses.
 */
package com.torlaren.downup.downloads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.torlaren.downup.HttpRequest;
import com.torlaren.downup.HttpResp;
import com.torlaren.downup.trans.SystemFacade;
import com.torlaren.downup.trans.TransRequest;
import com.torlaren.downup.trans.TransStatus;
import com.torlaren.downup.trans.TransThread;
import com.torlaren.logging.FLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;

public class DownloadThread extends TransThread {

	public DownloadThread(Context context, SystemFacade systemFacade,
			TransRequest request) {
		super(context, systemFacade, request);
	}

	 @Override
	protected void setupDestinationFile(State state, InnerState innerState)
			throws StopRequestException{
	        // A set filename means an earlier attempt picked a file; with none,
	        // processResponseHeaders chooses one later.
	        if (!TextUtils.isEmpty(state.mFilename)) {
	            if (!DownloadHelpers.isFilenameValid(mContext, state.mFilename)) {
	                // this should never happen
	                throw new StopRequestException(492,
	                        "found invalid internal destination filename");
	            }
	            // We're resuming a download that got interrupted
	            File f = new File(state.mFilename);
	            if (f.exists()) {
	                long fileLength = f.length();
	                // An empty file holds nothing worth keeping, so it is deleted and the filename
	                // cleared so a new name is generated.
	                if (fileLength == 0) {
	                    // The download hadn't actually started, we can restart from scratch
	                    f.delete();
	                    state.mFilename = null;
	                } else if (mRequest.mETag == null) {
	                    // This should've been caught upon failure
	                    f.delete();
	                    // Without an ETag there is nothing to send with If-Match, so the partial
	                    // file is dropped and the count reset before stopping with 489.
	                    mRequest.mCurrentBytes = 0L;
	                    throw new StopRequestException(489,
	                            "Trying to resume a download that can't be resumed");
	                } else {
	                    // All right, we'll be able to resume this download
	                    try {
	                        // Append mode keeps the bytes already on disk; the next write lands
	                        // after them.
	                        state.mStream = new FileOutputStream(state.mFilename, true);
	                    } catch (FileNotFoundException exc) {
	                        throw new StopRequestException(492,
	                                "while opening destination for resuming: " + exc.toString(), exc);
	                    }
	                    // Progress restarts from the file size, e.g. a 1,048,576-byte file makes
	                    // the Range header ask for bytes=1048576-.
	                    mRequest.mCurrentBytes = fileLength;
	                    if (mRequest.mTotalBytes != -1) {
	                        // The stored total is copied as the content length so
	                        // handleEndOfStream has a length to compare against.
	                        innerState.mHeaderContentLength = Long.toString(mRequest.mTotalBytes);
	                    }
	                    innerState.mHeaderETag = mRequest.mETag;
	                    innerState.mContinuingDownload = true;
	                }
	            }
	        }

	        // For destination 0 the stream is not kept open; writeDataToDestination reopens it in
	        // append mode for each buffer.
	        if (state.mStream != null && mRequest.mDestination == 0) {
	            closeDestination(state);
	        }
	    }

	    /**
	     * Removes the local file created so that the download can be retried from
	     * scratch, similar to a download that never actually started.
	     *
	     * @param state current state of the download
	     * @param status status of the request
	     */
	    @Override
	    protected void cleanupDestination(State state, int status) {
	        // Closing first releases the handle before any delete; on a non-error status both the
	        // file and its name are kept.
	        closeDestination(state);
	        if (state.mFilename != null && TransStatus.isStatusError(status)) {
	            new File(state.mFilename).delete();
	            state.mFilename = null;
	        }
	    }

	    /**
	     * Add custom headers for this download to the HTTP request.
	     */
	    @Override
	    protected void addRequestHeaders(InnerState innerState, HttpRequest request) {
	    	// Caller headers go first, then the resume headers.
	    	for(Pair<String,String> pair:mRequest.getHeaders()){
	    		request.addHeader(pair.first, pair.second);
	    	}
	    	
	        if (innerState.mContinuingDownload) {
	            if (innerState.mHeaderETag != null) {
	                // If-Match makes the server refuse the range when the resource no longer
	                // matches the saved ETag.
	                request.addHeader("If-Match", innerState.mHeaderETag);
	            }
	            request.addHeader("Range", "bytes=" + mRequest.mCurrentBytes + "-");
	        }
	    }

	    @Override
	    protected void transferData(State state, InnerState innerState,
	            HttpResp entity) throws StopRequestException, IOException, RetryException {
	        handleExceptionalStatus(state, innerState, entity);
	        final byte data[] = new byte[4096];
	        // Headers are read before the body stream is opened, because they decide whether to
	        // append to the existing file or create a new one.
	        processResponseHeaders(state, innerState, entity);
	        InputStream entityStream = openResponseEntity(state, entity);
	        for (;;) {
	            int bytesRead = readFromResponse(state, innerState, data, entityStream);
	            if (bytesRead == -1) { // success, end of stream already reached
	                handleEndOfStream(state, innerState);
	                return;
	            }

	            state.mGotData = true;
	            writeDataToDestination(mContext, state, data, bytesRead);
	            // The count grows only after the write returns, so a failed write is not counted.
	            mRequest.mCurrentBytes += bytesRead;
	            reportProgress(mRequest, innerState);
	            FLog.v("TransManager", "downloaded " + mRequest.mCurrentBytes + " for " + mRequest.mUri);

	            // Runs after each buffer, so any stop it raises leaves mCurrentBytes equal to the
	            // bytes already written.
	            checkPausedOrCanceled();
	        }
	    }

	    /**
	     * Open the stream for reading the HTTP response entity.
	     */
	    private InputStream openResponseEntity(State state, HttpResp entity)
	            throws StopRequestException {
	        try {
	            return entity.getInputStream();
	        } catch (IOException ex) {
	            logNetworkState();
	            throw new StopRequestException(getFinalStatusForHttpError(state),
	                    "while getting entity: " + ex.toString(), ex);
	        }
	    }

	    /**
	     * Read HTTP response headers and take appropriate action, including setting up the destination file.
	     */
	    private void processResponseHeaders(State state, InnerState innerState,
	            HttpResp entity) throws StopRequestException {
	        readResponseHeaders(state, innerState, entity);
	        // When resuming, the file chosen and opened in setupDestinationFile is kept, so no new
	        // name is generated.
	        if (innerState.mContinuingDownload) {
	            // ignore response body and resume from where we were
	            return;
	        }

	        try {
	        	FLog.v("TransManager", "mRequest.mDestination:"+mRequest.mDestination);
	            // The content length, or 0 when the header is absent, goes to generateSaveFile
	            // along with the destination code and hints taken from the URI and headers.
	            state.mFilename = DownloadHelpers.generateSaveFile(mContext, mRequest.mUri, mRequest.mHint,
	                    innerState.mHeaderContentDisposition, innerState.mHeaderContentLocation, state.mMimeType, mRequest.mDestination, 
	                            (innerState.mHeaderContentLength != null) ? Long.parseLong(innerState.mHeaderContentLength) : 0);
	            mRequest.mFileName = state.mFilename;

	        } catch (DownloadHelpers.GenerateSaveFileError exc) {
	            throw new StopRequestException(exc.mStatus, exc.mMessage);
	        }
	        try {
	            // Opened without append, so any file at this path is truncated and writing starts
	            // from byte 0.
	            state.mStream = new FileOutputStream(state.mFilename);
	        } catch (FileNotFoundException exc) {
	            throw new StopRequestException(492,
	                    "while opening destination file: " + exc.toString(), exc);
	        }
	        FLog.v("TransManager", "writing " + mRequest.mUri + " to " + state.mFilename);

	        checkConnectivity(state);
	    }

	    /**
	     * Read headers from the HTTP response and store them into local state.
	     */
	    private void readResponseHeaders(State state, InnerState innerState,
	            HttpResp entity) throws StopRequestException {
	        Pair<String, String> header = entity.getFirstHeader("Content-Disposition");
	        if (header != null) {
	            // Content-Disposition is also reused as the request description.
	            innerState.mHeaderContentDisposition = header.second;
	            mRequest.mDescription = innerState.mHeaderContentDisposition;
	        }
	        header = entity.getFirstHeader("Content-Location");
	        if (header != null) {
	            innerState.mHeaderContentLocation = header.second;
	        }
	        // A MIME type already set is kept; only a missing one is taken from Content-Type.
	        if (state.mMimeType == null) {
	            header = entity.getFirstHeader("Content-Type");
	            if (header != null) {
	                state.mMimeType = sanitizeMimeType(header.second);
	                mRequest.mMimeType = state.mMimeType;
	            }
	        }
	        header = entity.getFirstHeader("ETag");
	        if (header != null) {
	            innerState.mHeaderETag = header.second;
	            // The ETag is saved on the request so a later attempt can resume with it.
	            mRequest.mETag = header.second;
	        }
	        String transferEncoding = null;
	        header = entity.getFirstHeader("Transfer-Encoding");
	        if (header != null) {
	            transferEncoding = header.second;
	        }
	        // Content-Length is used only without Transfer-Encoding, since a transfer coding
	        // changes the body length on the wire.
	        if (transferEncoding == null) {
	            header = entity.getFirstHeader("Content-Length");
	            if (header != null) {
	                innerState.mHeaderContentLength = header.second;
	                // The total is set only while it is 0, so a resumed request keeps its full
	                // size rather than the remaining range: total 5000 with 2000 on disk and
	                // Content-Length 3000 stays 5000, and 2000 plus 3000 read matches it at the
	                // end.
	                if(mRequest.mTotalBytes==0){
	                	mRequest.mTotalBytes = Long.parseLong(innerState.mHeaderContentLength);
	                }
	                
	            }
	            // Without Transfer-Encoding a resumed response must carry Content-Range or the
	            // request stops with 412. The ETag is cleared as well, so later resumes are refused.
	            header=entity.getFirstHeader("Content-Range");
	            if(header==null && innerState.mContinuingDownload){
	            	mRequest.mETag = null;
	            	throw new StopRequestException(412, "resume from break point is not support");
	            }
	        } else {
	            FLog.v("TransManager", "ignoring content-length because of xfer-encoding");
	        }

	        FLog.v("TransManager", "InnerState Content-Disposition: " + innerState.mHeaderContentDisposition);
	        FLog.v("TransManager", "InnerState Content-Length: " + innerState.mHeaderContentLength);
	        FLog.v("TransManager", "InnerState Content-Location: " + innerState.mHeaderContentLocation);
	        FLog.v("TransManager", "InnerState Content-Type: " + state.mMimeType);
	        FLog.v("TransManager", "InnerState ETag: " + innerState.mHeaderETag);
	        FLog.v("TransManager", "InnerState Transfer-Encoding: " + transferEncoding);

	        // A length is required unless the body is chunked: on a fresh download,
	        // Transfer-Encoding gzip with no Content-Length stops with 495, while chunked
	        // proceeds.
	        boolean noSizeInfo = innerState.mHeaderContentLength == null
	                && (transferEncoding == null || !transferEncoding.equalsIgnoreCase("chunked"));
	        if (noSizeInfo) {
	            throw new StopRequestException(495,
	                    "can't know size of download, giving up");
	        }
	    }

	    /**
	     * Close the destination output stream.
	     */
	    private void closeDestination(State state) {
	        try {
	            // The stream is nulled after closing so writeDataToDestination reopens it in
	            // append mode on the next buffer.
	            if (state.mStream != null) {
	                state.mStream.close();
	                state.mStream = null;
	            }
	        } catch (IOException ex) {
	            // A failed close is only logged and does not stop the download.
	            FLog.v("TransManager", "exception when closing the file after download : " + ex);
	        }
	    }

	    /**
	     * Write a data buffer to the destination file.
	     * @param data buffer containing the data to write
	     * @param bytesRead how many bytes to write from the buffer
	     */
	    private void writeDataToDestination(Context context, State state, byte[] data,
	            int bytesRead) throws StopRequestException {
	    	try { 
		    		if (state.mStream == null) {
		    			// Append mode, so reopening after a close continues at the end of the
		    			// file.
		    			state.mStream = new FileOutputStream(state.mFilename,true);
		    		}
		            state.mStream.write(data, 0, bytesRead);
		            if (mRequest.mDestination == 0) {
		                // For destination 0 each buffer is closed right after writing, e.g. two
		                // reads give open, write, close twice.
		                closeDestination(state);
		         }
	    	} catch (IOException ex) {
	    		// Causes are checked in order: unmounted storage gives 499, then free space below
	    		// this buffer's size gives 498, else a general write error gives 492.
	    		if (!DownloadHelpers.isExternalMediaMounted()) {
	    			throw new StopRequestException(499, "external media not mounted while writing destination file");
	    		}
	                    
	    		long availableBytes = DownloadHelpers.getAvailableBytes(DownloadHelpers.getFilesystemRoot(context, state.mFilename));
	    		if (availableBytes < bytesRead) {
	    			throw new StopRequestException(498, "insufficient space while writing destination file", ex);
	    		}
	    		throw new StopRequestException(492, "while writing destination file: " + ex.toString(), ex);
	    	}
	    }

	    /**
	     * Called when we've reached the end of the HTTP response stream, to check for consistency.
	     */
	    private void handleEndOfStream(State state, InnerState innerState)
	            throws StopRequestException {
	        // Checked only when a content length is known, so chunked downloads without one skip
	        // it. E.g. total 1000 with 800 bytes received fails with 489 when no ETag is held,
	        // otherwise with the status from getFinalStatusForHttpError.
	        boolean lengthMismatched = (innerState.mHeaderContentLength != null)
	                && (mRequest.mCurrentBytes != mRequest.mTotalBytes);
	        if (lengthMismatched) {
	            if (cannotResume(innerState)) {
	                throw new StopRequestException(489,
	                        "mismatched content length");
	            } else {
	                throw new StopRequestException(getFinalStatusForHttpError(state),
	                        "closed socket before end of file");
	            }
	        }

	        syncDestination(state);
	    }

	    /**
	     * Sync the destination file to storage.
	     */
	    private void syncDestination(State state) {
	        FileOutputStream downloadedFileStream = null;
	        try {
	            // A separate append stream supplies a file descriptor even after the download
	            // stream was closed; nothing is written through it.
	            downloadedFileStream = new FileOutputStream(state.mFilename, true);
	            downloadedFileStream.getFD().sync();
	        } catch (FileNotFoundException ex) {
	            // Sync problems are only logged; the download still ends normally.
	            FLog.w("TransManager", "file " + state.mFilename + " not found: " + ex);
	        } catch (SyncFailedException ex) {
	        	FLog.w("TransManager", "file " + state.mFilename + " sync failed: " + ex);
	        } catch (IOException ex) {
	        	FLog.w("TransManager", "IOException trying to sync " + state.mFilename + ": " + ex);
	        } catch (RuntimeException ex) {
	        	FLog.w("TransManager", "exception while syncing file: ", ex);
	        } finally {
	            if(downloadedFileStream != null) {
	                try {
	                    downloadedFileStream.close();
	                } catch (IOException ex) {
	                	FLog.w("TransManager", "IOException while closing synced file: ", ex);
	                } catch (RuntimeException ex) {
	                	FLog.w("TransManager", "exception while closing file: ", ex);
	                }
	            }
	        }
	    }

	    /**
	     * Check if the download can't be resumed.
	     */
	    private boolean cannotResume(InnerState innerState) {
	        // Resuming needs both bytes already kept and an ETag to send with If-Match; with 0
	        // bytes a retry simply starts over.
	        return mRequest.mCurrentBytes > 0 && innerState.mHeaderETag == null;
	    }

	    /**
	     * Read some data from the HTTP response stream, handling I/O errors.
	     * @param data buffer to use to read data
	     * @param entityStream stream for reading the HTTP response entity
	     * @return the number of bytes actually read or -1 if the end of the stream has been reached
	     */
	    private int readFromResponse(State state, InnerState innerState, byte[] data,
	            InputStream entityStream) throws StopRequestException {
	        try {
	            // Returns up to data.length bytes, possibly fewer, or -1 at end of stream.
	            return entityStream.read(data);
	        } catch (IOException ex) {
	            logNetworkState();
	            // A read error with kept bytes but no ETag cannot be resumed, so it stops with 489
	            // instead of the status from getFinalStatusForHttpError.
	            if (cannotResume(innerState)) {
	                String message = "while reading response: " + ex.toString()
	                        + ", can't resume interrupted download with no ETag";
	                throw new StopRequestException(489, message, ex);
	            } else {
	                throw new StopRequestException(getFinalStatusForHttpError(state),
	                        "while reading response: " + ex.toString(), ex);
	            }
	        }
	    }

}
