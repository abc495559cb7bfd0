package com.welretia;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@SuppressWarnings("WeakerAccess")
final class HttpClient implements OnCancelListener {
    HttpResponseHandler responseHandler;

    private OkHttpClient client;
    private AsyncTask<Request, Integer, AsyncHandler.ResponseHolder> task;
    private Map<String, String> requestHeaders;

    HttpClient() {
        Locale locale = Locale.getDefault();
        this.client = new OkHttpClient();
        this.requestHeaders = new HashMap<>();
        this.requestHeaders.put("AIRoulethor-Language", locale.getLanguage());
        this.requestHeaders.put("AIRoulethor-Version", "13");
    }

    private <T> void execute(Request request, HttpResponseHandler<T> responseHandler, AsyncTaskProgressHandler progressHandler) {
        this.task = new AsyncHandler<>(this.client, responseHandler, progressHandler);
        this.task.execute(request);
        this.responseHandler = responseHandler;
    }

    <T> void post(String url, @Nullable RequestParams params, HttpResponseHandler<T> responseHandler, AsyncTaskProgressHandler progressHandler) {
        String content = "";
        if (params != null)
            content = params.toString();

        final Request.Builder builder = new Request.Builder();
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), content);
        builder.url(url);
        builder.post(body);
        for (Map.Entry<String, String> entry : requestHeaders.entrySet())
            builder.addHeader(entry.getKey(), entry.getValue());

        this.execute(builder.build(), responseHandler, progressHandler);
    }

    <T> void get(String url, RequestParams params, HttpResponseHandler<T> responseHandler, AsyncTaskProgressHandler progressHandler) {
        if (params != null)
            url = Util.format("%s?%s", url, params.toString());

        final Request.Builder builder = new Request.Builder();

        builder.url(url);
        for (Map.Entry<String, String> entry : requestHeaders.entrySet())
            builder.addHeader(entry.getKey(), entry.getValue());

        this.execute(builder.build(), responseHandler, progressHandler);
    }

    @Override
    public void cancel() {
        this.responseHandler.onCanceled();
        if (this.task != null)
            this.task.cancel(true);
    }

    public void addHeader(String headerName, String value) {
        this.requestHeaders.put(headerName, value);
    }

}
