/*
 * Callback with one no-argument method, onStarted, carrying no data.
 */
package com.welretia;

interface ActivityStartedListener {
    void onStarted();
}
