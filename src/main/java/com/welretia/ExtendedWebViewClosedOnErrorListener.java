package com.welretia;

import android.support.annotation.StringRes;

interface ExtendedWebViewClosedOnErrorListener {
    void closedOnError(@StringRes int resId);
}
