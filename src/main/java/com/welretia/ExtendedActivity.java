/*
 * Base activity that adds an error result code and an intent-extra key, plus access to the root
 * content view.
 */
package com.welretia;

import android.annotation.SuppressLint;
import android.view.View;

import com.meltemex.iasmi.BlurBehindActivity;

@SuppressLint("Registered")
class ExtendedActivity extends BlurBehindActivity {
    static final int RESULT_ERROR = 2;
    static final String ERROR_MESSAGE_EXTRA = "error-message";

    View getContentView() {
        return findViewById(android.R.id.content);
    }


}
