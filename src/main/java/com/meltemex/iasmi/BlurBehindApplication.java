package com.meltemex.iasmi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

@SuppressLint("Registered")
public class BlurBehindApplication extends Application {

    private BlurBehindActivity currentActivity;

    /**
     * Only BlurBehindActivity instances, or null to clear it, are recorded. Any other activity
     * leaves the previous value in place.
     */
    void setCurrentActivity(Activity currentActivity) {
        if(currentActivity == null || currentActivity instanceof BlurBehindActivity) {
            this.currentActivity = (BlurBehindActivity) currentActivity;
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

}
