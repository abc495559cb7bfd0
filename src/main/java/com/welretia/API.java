/*
 * Base for endpoint clients. callAPI builds a fresh HttpClient for each request, resolves the URL
 * through the subclass's getUrlForEndpoint, and turns the JSON result into ResponseCallback calls.
 * A supplied progress handler gets the dialog text and a cancel hook that aborts this request's
 * client. On success the progress handler is finished before the callback runs. On error the
 * callback runs first, and only an internal server error also shows a message on the progress
 * handler.
 */
package com.welretia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

abstract class API {
    private boolean loadingDialogEnabled = true;

    void callAPI(final Context context,
                 @NonNull String relativeUrl,
                 UsersAPI.Method method,
                 @Nullable RequestParams params,
                 @NonNull final String loadingDialogTitle,
                 @NonNull final String loadingDialogMessage,
                 @Nullable final ProgressHandler progressHandler,
                 final ResponseCallback callback
    ) {

        // One client per call, so a cancel from one progress dialog aborts only this request.
        final HttpClient client = new HttpClient();

        // A call without a progress handler shows no dialog; later calls with one still do.
        if (progressHandler != null && loadingDialogEnabled) {
            progressHandler.setMessage(loadingDialogTitle, loadingDialogMessage);
            progressHandler.setOnCancelListener(new OnCancelListener() {
                @Override
                public void cancel() {
                    client.cancel();
                }
            });

        }

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
            @Override
            void onSuccess(HttpStatus status, JSONObject response) {
                if (progressHandler != null)
                    progressHandler.onFinished();
                callback.responded(status, response);

            }

            @Override
            void onCanceled() {
                callback.canceled();
            }

            @Override
            void onError(HttpStatus status, JSONObject errorObject) {
                callback.responded(status, errorObject);
                if (status == HttpStatus.INTERNAL_SERVER_ERROR) {
                    if (progressHandler != null)
                        progressHandler.onError(new ErrorMessage(R.string.cannot_create_session_title, R.string.cannot_create_session_message));
                }
            }
        };

        String url = getUrlForEndpoint(context, relativeUrl);

        // Only GET and POST send a request. For any other method nothing is sent and the callback
        // is never called.
        switch (method) {
            case GET:
                client.get(url, params, responseHandler, progressHandler);
                break;
            case POST:
                client.post(url, params, responseHandler, progressHandler);
                break;
        }
    }

    abstract String getUrlForEndpoint(Context context, @NonNull String endpoint);
}
