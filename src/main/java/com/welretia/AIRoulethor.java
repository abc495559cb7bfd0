/*
 * Application class that, on creation, sends System.out to the Android log and starts the
 * SessionManager service, and holds static preference and dialog helpers. Answers are kept in the
 * "answers" preferences under keys "0" to "2", and the session token under "token" in "session".
 * destroySession removes exactly those entries. loadDialogWithHTML hands an asset file name to an
 * HtmlView inside a themed dialog.
 */
package com.welretia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.meltemex.iasmi.BlurBehindApplication;
import com.meltemex.iasmi.BlurBehindDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class AIRoulethor extends BlurBehindApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, System.out output goes line by line to the log through
        // RedirectOutputStream, and this is in place before the SessionManager service is started.
        PrintStream printStream = new PrintStream(new RedirectOutputStream());
        System.setOut(printStream);
        startService(new Intent(this, SessionManager.class));
    }


    /**
     * Buffers bytes until a newline, then writes the buffered line to the log under the
     * "Ruleta.redirected" tag.
     */
    class RedirectOutputStream extends OutputStream {
        /**
         * Holds the bytes of the current unfinished line. Each flush, whether called directly or
         * caused by a newline, logs the line and empties it, so a System.out.flush() in mid-line
         * logs the partial line.
         */
        final ByteArrayOutputStream line = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            if (b != '\n')
                line.write(b);
            else
                flush();
        }

        @Override
        public void close() {
            flush();
        }

        @Override
        public void flush() {
            Log.i("Ruleta.redirected", line.toString());
            line.reset();
        }
    }

    private static int getAnswer(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences("answers", MODE_PRIVATE);
        if(prefs == null)
            return 0;
        // The index becomes the key as text, so index 2 reads key "2". A missing key yields 0.
        return prefs.getInt(Integer.toString(index), 0);
    }

    /**
     * Indices outside 0 to 2 are stored, but getSavedAnswers does not read them and destroySession
     * does not remove them.
     */
    static void putAnswer(Context context, int index, int value) {
        SharedPreferences prefs = context.getSharedPreferences("answers", MODE_PRIVATE);
        if(prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Integer.toString(index), value);
        editor.apply();
    }

    static String getLastSessionToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("session", MODE_PRIVATE);
        if(prefs == null)
            return null;
        return prefs.getString("token", null);
    }

    static int[] getSavedAnswers(Context context) {
        int result[] = new int[3];
        for(int i = 0; i < 3; i ++)
            result[i] = getAnswer(context, i);
        return result;
    }

    static void destroySession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("session", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("token");
        edit.apply();
        prefs = context.getSharedPreferences("answers", MODE_PRIVATE);
        edit = prefs.edit();
        edit.remove("0");
        edit.remove("1");
        edit.remove("2");
        edit.apply();
    }

    static void loadDialogWithHTML(Context context, String assetFile) {
        BlurBehindDialog dialog = new BlurBehindDialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.html_view);
        HtmlView htmlView = (HtmlView) dialog.findViewById(R.id.html_view_content);
        // The view is only filled when the layout contains it, and the dialog is shown either way.
        if (htmlView != null) {
            htmlView.setHtmlFileFromAssets(assetFile);
        }
        dialog.show();
    }

}
