/*
 * Static helpers shared by the package: formatted logging under one tag, string formatting in the
 * default locale, Base64 decoding, a last user name kept in private shared preferences, service
 * URL building, stream and localized asset reading, window and locale queries, and lookups from a
 * status number to drawable and string resources. The constants at the top are intent extra keys,
 * request and result codes, page type ids and hosts that WebViewActivity reads to decide how to
 * load a page and which color to use. Every member is static, and the only state is the
 * preferences file.
 */
package com.welretia;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;

import com.meltemex.iasmi.BlurBehindApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

class Util {
    final static int RESPONSE_STATUS_OK = 200;
    /**
     * Intent extra keys read by WebViewActivity: the page to open, a flag passed to the web view's
     * client setup, and an optional body that switches loading from GET to POST.
     */
    final static String URL = "url";
    static final String USE_CUSTOM_HTTP_HANDLER = "use-custom-http-handler";
    static final String POST_DATA = "post-data";
    /**
     * Page type ids chosen by WebViewActivity from the URL host and returned with login results
     * under the social login type key. There -1 means no match, so these ids must stay distinct
     * and non-negative.
     */
    final static int TWITTER_URL_ID = 1;
    final static int FACEBOOK_URL_ID = 2;
    final static int GOOGLE_URL_ID = 3;
    final static int BBVA_URL_ID = 5;
    /**
     * Request codes for startActivityForResult. PLAN_CANCELED_RESULT is a result code, so sharing
     * the value 2 with a request code does not clash.
     */
    final static int LOGIN_ACTIVITY = 1;
    final static int BBVA_PAYMENT_ACTIVITY = 2;
    final static int PLAN_CANCELED_RESULT = 2;
    final static int BRAINTREE_PAYMENT_ACTIVITY = 3;
    final static int STRIPE_PAYMENT_ACTIVITY = 4;
    final static String SPECIAL_USER_AGENT = "ScrewGoogle/1.1";
    final static String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.0.4;) " +
            "AppleWebKit/535.19 (KHTML, like Gecko) " +
            "Chrome/18.0.1025.133 " +
            "Mobile Safari/535.19";
    /**
     * Login and payment hosts that WebViewActivity maps to the type ids above.
     */
    final static String FACEBOOK_LOGIN_HOST = "graph.facebook.com";
    final static String GOOGLE_LOGIN_HOST = "accounts.google.com";
    final static String TWITTER_LOGIN_HOST = "api.twitter.com";
    final static String BBVA_PAYMENTS_HOST = "sis-t.redsys.es";

    private static final String TAG = "Ruleta";
    /**
     * Name of the private preferences file, and the key inside it for the last user name.
     */
    private static final String USER_DATA = "USER_DATA";
    private static final String USER_DATA_LAST_USER_NAME = "USER_DATA_LAST_USER_NAME";

    /**
     * The message is always a format pattern, even with no arguments, so a literal percent sign
     * must be written as %%.
     */
    static void log(String message, Object... objects) {
        Log.i(TAG, String.format(Locale.getDefault(), message, objects));
    }

    static void log(Throwable ex) {
        Log.i(TAG, "Exception", ex);
    }

    /**
     * Uses the device's default locale, so decimals and digits follow it; for example,
     * format("%.1f", 1.5) gives "1,5" in a Spanish locale.
     */
    static String format(String text, Object... objects) {
        return String.format(Locale.getDefault(), text, objects);
    }

    /**
     * Decodes standard Base64; malformed input makes Base64.decode throw IllegalArgumentException.
     */
    static byte[] base64decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * Returns null when no name has been saved yet.
     */
    static String getLastUserName(Context context) {
        return context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE).getString(USER_DATA_LAST_USER_NAME, null);
    }

    static void setLastUserName(Context context, String userName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE).edit();
        editor.putString(USER_DATA_LAST_USER_NAME, userName);
        // apply updates the in-memory value at once, so a following getLastUserName sees it. The
        // disk write happens in the background and reports no failure.
        editor.apply();
    }

    static String getWSUrl(Context context, String method, String argument) {
        // Joins the three parts with slashes: base "<base>", method "user" and argument "42" give
        // "<base>/user/42". The argument is inserted as given, without URL encoding.
        return format("%s/%s/%s", context.getString(R.string.app_api_base_url), method, argument);
    }

    static void logStackTrace() {
        if (isDebuggingEnabled()) {
            Exception ex = new Exception("Stack Trace");
            StackTraceElement[] elements = ex.getStackTrace();
            // Frame 0 is this method, so starting at 2 also leaves out the direct caller and
            // prints from the caller's caller outward.
            for (int ct = 2; ct < elements.length; ++ct) {
                StackTraceElement e = elements[ct];
                log("%s %s.%s()", e.getFileName(), e.getClassName(), e.getMethodName());
            }
            log("-------------------------------------");
            log("");
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks and returns all bytes. The input stream is left
     * open for the caller to close, and an IOException from read propagates.
     */
    static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream dest = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int amount;
            while ((amount = inputStream.read(buffer)) != -1) {
                dest.write(buffer, 0, amount);
            }
            return dest.toByteArray();
        } finally {
            dest.close();
        }
    }

    /**
     * The context is used only to reach the application. The activity is started from whatever
     * activity the application reports as current, so that activity's onActivityResult receives
     * the result with the given request code.
     */
    static void startActivityForResult(Context context, Intent intent, int requestCode) {
        BlurBehindApplication application = (BlurBehindApplication) context.getApplicationContext();
        Activity currentActivity = application.getCurrentActivity();

        currentActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Ease-out curve: sin(x·π/2) maps 0 to 0, 0.5 to about 0.71 and 1 to 1, so motion is fast at
     * first and slows toward the end.
     */
    static TimeInterpolator getSinInterpolator() {
        return new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return (float) Math.sin(input * Math.PI / 2);
            }
        };
    }

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * On Lollipop and later, setStatusBarColor only takes effect after the translucent-status flag
     * is cleared and system bar backgrounds are enabled. Older versions leave the window
     * unchanged.
     */
    static void setWindowColor(Activity activity, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    static boolean isDebuggingEnabled() {
        return true;
    }

    /**
     * Returns only the language part of the default locale, such as "es" for Spanish (Spain),
     * without the country.
     */
    static String getLanguageName() {
        final Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * The direction comes from the default locale, not from any view's layout direction, so it
     * follows the device language.
     */
    static boolean isRTL() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Opens the asset in a folder named by the language string resource: language "en" and file
     * "help.html" give "en/help.html". The asset is read fully in 16 KB chunks, and a missing
     * asset makes open throw IOException.
     */
    static byte[] getLocalizedAssetContent(Context context, String fileName) throws IOException {
        final String language = context.getString(R.string.language);

        InputStream assetInputStream = context.getAssets().open(language + "/" + fileName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[16384];
        int len = 0;

        while ((len = assetInputStream.read(buffer)) > 0) {
            baos.write(buffer, 0, len);
        }

        baos.flush();
        baos.close();
        assetInputStream.close();

        return baos.toByteArray();
    }

    /**
     * Maps status 1 to 16 to status_01 to status_16. Status 0 and any value outside 0 to 16 give
     * -1, which callers must check before using it as a resource id. For example, 3 gives
     * status_03 and 17 gives -1.
     */
    @DrawableRes
    static int getStatusDrawable(int status) {
        final int[] drawables = {
                -1,
                R.drawable.status_01,
                R.drawable.status_02,
                R.drawable.status_03,
                R.drawable.status_04,
                R.drawable.status_05,
                R.drawable.status_06,
                R.drawable.status_07,
                R.drawable.status_08,
                R.drawable.status_09,
                R.drawable.status_10,
                R.drawable.status_11,
                R.drawable.status_12,
                R.drawable.status_13,
                R.drawable.status_14,
                R.drawable.status_15,
                R.drawable.status_16
        };

        return status >= 0 && status < drawables.length
                ? drawables[status]
                : -1;
    }

    /**
     * Uses the same mapping as getStatusDrawable for the status strings: 1 to 16 map to a string
     * resource, and anything else gives -1.
     */
    @StringRes
    static int getStatusString(int status) {
        final int[] strings = {
                -1,
                R.string.status_string_01,
                R.string.status_string_02,
                R.string.status_string_03,
                R.string.status_string_04,
                R.string.status_string_05,
                R.string.status_string_06,
                R.string.status_string_07,
                R.string.status_string_08,
                R.string.status_string_09,
                R.string.status_string_10,
                R.string.status_string_11,
                R.string.status_string_12,
                R.string.status_string_13,
                R.string.status_string_14,
                R.string.status_string_15,
                R.string.status_string_16
        };

        return status >= 0 && status < strings.length
                ? strings[status]
                : -1;
    }

    /**
     * Starts the authentication immediately. The callback is handed to FacebookLogin, and nothing
     * is returned here.
     */
    static void loginWithFacebook(Context context, LoginManager.OnAuthenticationResult onAuthenticationResult) {
        final FacebookLogin facebookLogin = new FacebookLogin(context, onAuthenticationResult);
        facebookLogin.authenticate();
    }
}
