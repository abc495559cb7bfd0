/*
 * Runs one OkHttp request on an AsyncTask worker thread and delivers the outcome to an
 * HttpResponseHandler on the UI thread. doInBackground executes the call and copies the status,
 * media type and whole body into a ResponseHolder. onPostExecute then finishes the optional
 * progress handler. handleContent parses the body by media type, and sendResponse picks onSuccess
 * or onError by status. An IOException, from the call or from reading the body, becomes a null
 * result that ends in a connection-failed message and NOT_ACCEPTABLE.
 */
package com.welretia;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class AsyncHandler<T> extends AsyncTask<Request, Integer, AsyncHandler.ResponseHolder> {


    private final HttpResponseHandler<T> responseHandler;
    private final AsyncTaskProgressHandler progressHandler;
    private final OkHttpClient client;

    AsyncHandler(OkHttpClient client, HttpResponseHandler<T> responseHandler, AsyncTaskProgressHandler progressHandler) {
        this.responseHandler = responseHandler;
        this.progressHandler = progressHandler;
        this.client = client;
    }

    private void sendError() {
        responseHandler.onError(HttpStatus.NOT_ACCEPTABLE, null);
    }

    /**
     * The body is parsed before the status is checked, so getContent() already holds the parsed
     * result. A 2xx body that the handler refused ends with that NOT_ACCEPTABLE. 3xx codes only log
     * a warning and call neither onSuccess nor onError.
     */
    private void sendResponse(int code, MediaType contentType, byte body[]) throws IOException {
        boolean accepted = true;
        if (contentType != null)
            accepted = handleContent(contentType, body);
        if (code >= 200 && code < 300) {
            if (accepted)
                responseHandler.onSuccess(HttpStatus.fromCode(code), responseHandler.getContent());
        } else if (code >= 300 && code < 400) {
            Util.log("WARNING: http redirect not implemented (%d)", code);
        } else {
            responseHandler.onError(HttpStatus.fromCode(code), responseHandler.getContent());
        }
    }

    /**
     * text/javascript and application/json take the JSON path, other text and application subtypes
     * the text path. Other top-level types are not parsed. False when the handler refused the body.
     */
    private boolean handleContent(MediaType mediaType, byte content[]) {
        switch (mediaType.type()) {
            case "text":
                switch (mediaType.subtype()) {
                    case "javascript":
                        return handleJsonResponse(content);
                    default:
                        return handleTextResponse(content);
                }
            case "application":
                switch (mediaType.subtype()) {
                    case "json":
                        return handleJsonResponse(content);
                    default:
                        return handleTextResponse(content);
                }
        }
        // So an image/png response with status 200 still calls onSuccess, passing whatever
        // getContent holds.
        return true;
    }

    private boolean handleTextResponse(byte[] content) {
        if (responseHandler instanceof TextHttpResponseHandler) {
            responseHandler.parse(content);
            return true;
        } else {
            responseHandler.onError(HttpStatus.NOT_ACCEPTABLE, null);
            return false;
        }
    }

    private boolean handleJsonResponse(byte[] content) {
        if (responseHandler instanceof JsonHttpResponseHandler) {
            responseHandler.parse(content);
            return true;
        } else {
            responseHandler.onError(HttpStatus.NOT_ACCEPTABLE, null);
            return false;
        }
    }

    @Override
    protected ResponseHolder doInBackground(Request... params) {
        try {
            // Only params[0] is used, so each task runs one request.
            Response response = client.newCall(params[0]).execute();
            int code = response.code();
            ResponseBody body = response.body();
            if (body != null) {
                // The body is read fully into the holder before the response is closed, because
                // closing first would leave nothing to read.
                ResponseHolder holder = new ResponseHolder(code, body);
                response.close();
                return holder;
            }
            // A response without a body becomes code -1 with no media type. sendResponse then
            // skips parsing and, since -1 is outside 200 to 399, reports onError.
            return new ResponseHolder(-1, null);
        } catch (IOException e) {
            // Null is the failure signal that onPostExecute turns into onError().
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        if (progressHandler != null) {
            progressHandler.onStarted();
        }
    }

    @Override
    protected void onPostExecute(ResponseHolder result) {
        if (result != null) {
            // The progress handler is finished before dispatch, so it closes whatever the status
            // turns out to be.
            if (progressHandler != null) {
                progressHandler.onFinished();
            }
            try {
                sendResponse(result.code, result.contentType, result.body);
            } catch (IOException e) {
                onError();
            }
        } else {
            onError();
        }
    }

    /**
     * Shows the connection-failed message when a progress handler exists, then always reports
     * NOT_ACCEPTABLE with no content to the response handler.
     */
    private void onError() {
        if (progressHandler != null)
            progressHandler.onError(new ErrorMessage(R.string.connection_failed_title, R.string.connection_failed_message));
        sendError();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressHandler != null) {
            progressHandler.onProgress(values);
        }
    }

    /**
     * Plain copy of a response made on the worker thread, so the UI thread never touches the
     * network stream.
     */
    static class ResponseHolder {
        int code;
        byte[] body;
        public MediaType contentType;

        ResponseHolder(int code, ResponseBody body) throws IOException {
            this.code = code;
            if (body != null) {
                this.contentType = body.contentType();
                this.body = body.bytes();
            } else {
                this.contentType = null;
                this.body = null;
            }
        }
    }

}
