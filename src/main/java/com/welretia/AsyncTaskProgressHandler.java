/*
 * Lifecycle callbacks for a background request: start, progress, finish, cancel and error.
 */
package com.welretia;

interface AsyncTaskProgressHandler {
    void onProgress(Integer[] progress);

    void onStarted();

    void onFinished();

    void onCanceled();

    void onError(ErrorMessage code);
}
