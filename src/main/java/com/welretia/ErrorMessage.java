/*
 * Immutable pair of string resource IDs holding an error's title and its detail text.
 */
package com.welretia;

import android.support.annotation.StringRes;

class ErrorMessage {
    private final int detail;
    private final int title;

    ErrorMessage(@StringRes int title, @StringRes int detail) {
        this.detail = detail;
        this.title = title;
    }

    int getDetail() {
        return detail;
    }

    int getTitle() {
        return title;
    }
}
