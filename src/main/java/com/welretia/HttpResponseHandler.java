package com.welretia;

abstract class HttpResponseHandler<T> {
    abstract void onSuccess(HttpStatus status, T content);
    abstract void onError(HttpStatus status, T content);
    abstract void onCanceled();
    protected abstract void parse(byte[] bytes);
    protected abstract T getContent();
}
