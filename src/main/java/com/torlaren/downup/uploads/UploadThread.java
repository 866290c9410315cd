/*
 * Sends a multipart/form-data upload over the connection the TransThread base class supplies, then
 * passes the server's reply to an optional listener. transferData writes the body in a fixed
 * order: one boundary-prefixed part per text parameter, then one boundary-prefixed part per file
 * with its bytes streamed in chunks, then the request's trailer bytes, and only then reads the
 * status. Progress is kept on the shared request object. mTotalBytes is set once from the file
 * lengths, and mCurrentBytes grows with every chunk written. Each chunk also reports progress and
 * checks for pause or cancel.
 */
package com.torlaren.downup.uploads;

import android.content.Context;
import android.util.Pair;

import com.torlaren.downup.HttpRequest;
import com.torlaren.downup.HttpResp;
import com.torlaren.downup.trans.SystemFacade;
import com.torlaren.downup.trans.TransRequest;
import com.torlaren.downup.trans.TransThread;
import com.torlaren.logging.FLog;
import com.torlaren.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 文件：UploadThread
 * 描述：
 *      具体处理上传的线程
 */
public class UploadThread extends TransThread {

    /**
     * 缓冲区大小
     */
    private static final int BUFFER_SIZE = 4096;




    public UploadThread(Context context, SystemFacade systemFacade, TransRequest request) {
        super(context, systemFacade, request);
    }

    /**
     * 向请求头部添加信息
     *
     * @param innerState
     * @param request
     */
    @Override
    protected void addRequestHeaders(InnerState innerState, HttpRequest request)
            throws UnsupportedEncodingException {
        // Keep-Alive is asked for only when the request carries at least one file; with an empty
        // upload list the header is Connection: close.
        if (request.getTransInfo().mRequestUploadFs.size() < 1) {
            request.addHeader("Connection", "close");
        } else {
            request.addHeader("Connection", "Keep-Alive");
        }

        request.addHeader("ENCTYPE", "multipart/form-data");
        // The boundary named here must agree with the boundary bytes written between parts in the
        // body, or the server cannot split the parts.
        request.addHeader("Content-Type", "multipart/form-data; boundary=" + mRequest.boundary);
    }

    /**
     * 数据传输
     *
     * @param state
     * @param innerState
     * @param conn
     * @throws StopRequestException
     * @throws IOException
     * @throws RetryException
     */
    @Override
    protected void transferData(State state, InnerState innerState, HttpResp conn) throws StopRequestException, IOException, RetryException {
        OutputStream out = conn.getOutputStream();
        // The order matters: parameter parts, then file parts, then the trailer that ends the
        // multipart body.
        setRequestParameters(out);
        uploadFiles(out, state, innerState);
        byte[] bytes = mRequest.getTrailerBytes();
        out.write(bytes, 0, bytes.length);

        handleStatus(conn);

    }

    /**
     * 处理HTTP应答
     * @param conn
     */
    private void handleStatus(HttpResp conn) throws IOException, StopRequestException {
        // Only 200 and 206 count as success; any other code, such as 404 or 500, ends the request
        // with a StopRequestException carrying that code.
        int statusCode = conn.getStatusCode();
        if (statusCode != 206 && statusCode != 200) {
            throw new StopRequestException(statusCode, "http error " + statusCode);
        }

        // The cast assumes this thread is only given UploadRequest instances.
        UploadRequest request = (UploadRequest) mRequest;

        // With no listener set, the response body is never read.
        if (request.resultListener != null) {
            InputStream stream = conn.getInputStream();
            String msg = StreamUtil.read(stream);
            request.resultListener.onResult(msg);
        }
    }

    /**
     * 写入请求参数
     * @param out
     * @throws IOException
     */
    private void setRequestParameters(OutputStream out) throws IOException {

        List<Pair<String, String>> params = mRequest.getParams();
        byte[] boundary = mRequest.boundaryBytes;

        // With no parameters nothing is written here, so the body starts directly with the first
        // file part.
        if (!params.isEmpty()) {
            for (Pair<String, String> pair : params ) {
                out.write(boundary, 0, boundary.length);
                byte[] paramHeader = mRequest.getParamBytes(pair.first, pair.second);
                out.write(paramHeader, 0, paramHeader.length);
            }
        }
    }

    /**
     * 上传数据
     *
     * @param out
     * @throws IOException
     */
    private void uploadFiles(OutputStream out, State state, InnerState innerState) throws IOException, StopRequestException {
        List<FileWrapper> uploadFiles = mRequest.mRequestUploadFs;
        byte[] boundary = mRequest.boundaryBytes;

        // The total is computed before any byte is sent, so it is known at the first progress
        // report; for example, files of 1000 and 3000 bytes give 4000.
        mRequest.mTotalBytes = getTotalBytes(uploadFiles);

        for (FileWrapper fileWrapper : uploadFiles) {
            out.write(boundary, 0, boundary.length);
            byte[] multipartHeaderBytes = fileWrapper.getMultipartHeader();
            out.write(multipartHeaderBytes, 0, multipartHeaderBytes.length);

            InputStream in = fileWrapper.getStream();
            // Each file gets a fresh buffer. A 10000-byte file whose stream fills the buffer each
            // time goes out as 4096, 4096 and 1808 bytes, and the next read ends the loop.
            byte[] buffer = new byte[BUFFER_SIZE];
            try {
                while (true) {
                    int len = in.read(buffer, 0, buffer.length);
                    // A read of 0 also ends the file, not only -1 at end of stream.
                    if (len <= 0) break;

                    out.write(buffer, 0, len);

                    // The counter is cumulative across all files of the request, not per file.
                    mRequest.mCurrentBytes += len;

                    reportProgress(mRequest, innerState);

                    if (len > 0) {
                        state.mGotData = true;
                    }

                    FLog.v("TransManager", "upload " + mRequest.mCurrentBytes + " for " + mRequest.mUri);

                    // Checked after every chunk, so a pause or cancel takes effect within one
                    // buffer of data; anything it throws still passes through the finally block.
                    checkPausedOrCanceled();
                }
            }  finally {
                // Closing in finally releases the file stream even when a write fails or the
                // request is stopped mid-file.
                closeInputStream(in);
            }

        }
    }

    /**
     * 获取总的上传数据量
     *
     * @param uploadFiles
     * @return
     */
    private long getTotalBytes(List<FileWrapper> uploadFiles) {
        long count = 0;
        for (FileWrapper f :
                uploadFiles) {
            // Sums the length of every file; an empty list gives 0.
            count += f.length();
        }

        return count;
    }

    /**
     * 关闭输入流
     *
     * @param in
     */
    private void closeInputStream(InputStream in) {
        // Tolerates null and swallows close errors, so a failed close cannot replace the exception
        // that ended the transfer.
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }


}
