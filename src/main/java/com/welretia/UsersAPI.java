/*
 * Client for the users web service under the api/users path. It opens or pings sessions, checks
 * and creates accounts, and uploads profile data. Each public call builds form parameters, chooses
 * a progress title and message, and passes them with the shared progressHandler to the inherited
 * callAPI as a POST. check and create first fetch a device client id on a background thread
 * through ClientIdRequester. That id is the advertising ID, or ANDROID_ID when the advertising ID
 * is unavailable. They post only once the id arrives.
 */
package com.welretia;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Iterator;

import org.json.JSONObject;

final class UsersAPI extends API {

    /**
     * HTTP verbs for callAPI; every call in this class uses POST.
     */
    enum Method {
        GET, POST
    }

    private final ProgressHandler progressHandler;

    UsersAPI(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    String getUrlForEndpoint(Context context, @NonNull String endpoint) {
        return Util.getWSUrl(context, "api/users", endpoint);
    }

    /**
     * Uses the same endpoint and progress texts as createSession; only the cmd value differs.
     */
    void ping(Context context, String email, String pingToken, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        String        progressMessage,
                progressTitle;

        params.add("cmd", "ping");
        params.add("token", pingToken);
        params.add("email", email);
        progressMessage = context.getString(R.string.creating_user_session_message);
        progressTitle   = context.getString(R.string.creating_user_session_title);
        callAPI(context, "session", Method.POST, params, progressTitle, progressMessage, progressHandler, callback);
    }

    void createSession(Context context, String email, String pingToken, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        String        progressMessage,
                progressTitle;

        params.add("cmd", "create");
        params.add("email", email);
        params.add("token", pingToken);
        progressMessage = context.getString(R.string.creating_user_session_message);
        progressTitle   = context.getString(R.string.creating_user_session_title);
        callAPI(context, "session", Method.POST, params, progressTitle, progressMessage, progressHandler, callback);
    }

    /**
     * password is sent only when non-null. registration changes only which progress texts are
     * shown; the request itself is the same either way.
     */
    private void postCheck(final @NonNull Context context, final @NonNull String email, final @Nullable String password, final @NonNull AccountType type, final boolean registration, final @NonNull String clientId, ResponseCallback callback) {
        RequestParams params = new RequestParams();

        params.add("email", email);
        params.add("id", clientId);
        params.add("type", type.getId());
        if (password!=null)
            params.add("password", password);
        if (registration) {
            String      progressMessage,
                    progressTitle;
            progressMessage = context.getString(R.string.users_awaiting_confirmation_message);
            progressTitle   = context.getString(R.string.users_awaiting_confirmation_title);
            callAPI(context, "check", Method.POST, params, progressTitle, progressMessage, progressHandler, callback);
        } else {
            String      progressMessage,
                    progressTitle;
            progressMessage = context.getString(R.string.users_checking_message);
            progressTitle   = context.getString(R.string.users_checking_title);
            callAPI(context, "check", Method.POST, params, progressTitle, progressMessage, progressHandler, callback);
        }
    }

    /**
     * Returns at once: the check is posted only after the client id arrives, and the callback
     * fires after that.
     */
    void check(final @NonNull Context context, final @NonNull String email, final @Nullable String password, final @NonNull AccountType type, final boolean registration, final ResponseCallback callback) {
        new ClientIdRequester().execute(context, new ClientIdReceiver() {
            @Override
            public void received(String clientId) {
                postCheck(context, email, password, type, registration, clientId, callback);
            }
        });
    }

    private void postCreate(Context context, final @NonNull String email, final @Nullable String password, final @NonNull AccountType type, final @NonNull String clientId, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        String      progressMessage,
                    progressTitle;

       params.add("email", email);
       params.add("id", clientId);
       params.add("type", type.getId());
       if (password!=null)
            params.add("password", password);
       progressMessage = context.getString(R.string.users_creating_message);
       progressTitle   = context.getString(R.string.users_creating_title);
       callAPI(context, "create", Method.POST, params, progressTitle, progressMessage, progressHandler, callback);
    }

    /**
     * Copies every top-level key of the profile JSON as a string, renaming id to id_facebook; for
     * example, {"id":42,"name":"N"} adds id_facebook=42 and name=N. It then appends type, both
     * OAuth2 tokens and email, and posts everything to update.
     */
    void sendUserData(Context context, JSONObject user, OAuth2AccessToken accessToken, String email, AccountType type, ResponseCallback callback) {
        Iterator<String> keys       = user.keys();
        RequestParams    params     = new RequestParams();
        String           progressMessage,
                         progressTitle;
        
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers and booleans into their text, and nested objects into their
            // JSON text.
            String value = user.optString(key);
            
            if (key.equals("id"))
                key = "id_facebook";
            params.add(key, value);
        }
        params.add("type", type.getId());
        params.add("access_token", accessToken.getTokenString());
        params.add("refresh_token", accessToken.getRefreshToken());
        params.add("email", email);
        progressMessage = context.getString(R.string.users_creating_message);
        progressTitle   = context.getString(R.string.users_creating_title);
        callAPI(context, "update", Method.POST, params, progressTitle, progressMessage, progressHandler, callback);
    }

    /**
     * As with check, the create request is posted only after the client id arrives.
     */
    void create(Context context, final @NonNull String email, final @Nullable String password, final @NonNull AccountType type, ResponseCallback callback) {
        new ClientIdRequester().execute(context, new ClientIdReceiver() {
            @Override
            public void received(String clientId) {
                postCreate(context, email, password, type, clientId, callback);
            }
        });
    }

    interface ClientIdReceiver {
        void received(String clientId);
    }

    /**
     * Argument order is fixed: args[0] must be the Context and args[1] the ClientIdReceiver. The
     * advertising ID lookup runs in doInBackground because it blocks and must not run on the main
     * thread. onPostExecute then delivers the id on the main thread.
     */
    static class ClientIdRequester extends AsyncTask<Object, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute, which runs afterwards.
         */
        ClientIdReceiver   receiver;

        @SuppressLint("HardwareIds")
        @Override
        protected String doInBackground(Object... args) {
            Context    context = (Context)args[0];
            String     result;

            receiver = (ClientIdReceiver)args[1];
            // A null advertising ID, or any exception such as Play services being unavailable,
            // falls back to ANDROID_ID.
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

                result = info.getId();
                if (result == null)
                    result = getAndroidId(context.getContentResolver());
            } catch (Exception e) {
                Util.log(e);
                result = getAndroidId(context.getContentResolver());
            }
            return result;
        }

        private String getAndroidId(ContentResolver resolver) {
            return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        }

        @Override
        protected void onPostExecute(String id) {
            receiver.received(id);
        }
    }
}
