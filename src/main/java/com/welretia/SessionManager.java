/*
 * Keeps a server session alive for a signed-in user and moves the app between screens as that
 * session changes. create loads the token saved in shared preferences and asks UsersAPI for a
 * session, and responded handles the reply: it stores the returned token, opens MainActivity and
 * starts a timer that pings every 15 seconds. Each ping reply either ends the session by opening
 * PaymentsActivity or passes the remaining seconds to checkExpirationTime, which shows time-up
 * warnings. The service also relays connectivity changes from its ConnectivityMonitor to
 * registered ConnectionListeners, and bound clients reach it through MBinder.
 */
package com.welretia;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager extends Service implements ResponseCallback, LoginManager.OnAuthenticationResult {
    /**
     * Intent extra keys, package-visible so the activities started here can read the same values
     * back.
     */
    static final String USER = "username.email";
    static final String TOKEN = "session.token";
    private static final String SESSION_TERMINATED = "session.terminated";
    private AIRoulethor application;
    private IBinder binder;
    private User user;
    private AnswerList answers;
    private ProgressHandler progress;
    private String token;
    private UsersAPI api;
    private Timer timer;
    private ConnectivityMonitor connectionMonitor;
    private ArrayList<ConnectionListener> connectionListeners;
    /**
     * Next warning threshold in seconds (600, 300 or 0). A negative value means the next active
     * ping picks a new threshold.
     */
    private int expirationWarning;
    private ExtendedAlertDialog notificationsDialog;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending; clients work with it through onBind.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        application = (AIRoulethor) getApplicationContext();
        binder = new MBinder();
        api = new UsersAPI(progress);
        timer = null;
        connectionListeners = new ArrayList<>();
        expirationWarning = -1;

        // The monitor is registered for connectivity broadcasts here and unregistered in
        // onDestroy, so the two calls must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionMonitor = new ConnectivityMonitor(this);
        // Each change is passed to every listener added with addConnectionListener, in the order
        // they were added.
        connectionMonitor.setOnDisconnectedListener(new ConnectivityMonitor.OnDisconnectedListener() {
            @Override
            public void onDisconnected() {
                for (ConnectionListener listener : connectionListeners)
                    listener.onDisconnected();
            }

            @Override
            public void onConnected() {
                for (ConnectionListener listener : connectionListeners)
                    listener.onConnected();
            }
        });
        registerReceiver(connectionMonitor, filter);
    }

    /**
     * Hands the token, user and answers to the payments screen. With sessionTerminated true, the
     * current activity is finished and the timer stopped. With false, pause stops the timer and
     * sends one last ping.
     */
    private void startPaymentsActivity(boolean sessionTerminated) {
        Activity activity = application.getCurrentActivity();
        Intent startIntent = new Intent(activity, PaymentsActivity.class);
        startIntent.putExtra(SESSION_TERMINATED, sessionTerminated);
        startIntent.putExtra(TOKEN, token);
        startIntent.putExtra(USER, user);
        startIntent.putExtra(QuestionsActivity.ANSWERS, answers);
        activity.startActivity(startIntent);
        if (sessionTerminated) {
            ActivityCompat.finishAfterTransition(activity);
            close();
        } else {
            pause();
        }

    }

    void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        return binder;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before close, so no further connectivity callbacks arrive
        // after destruction.
        unregisterReceiver(connectionMonitor);
        close();
    }

    @Override
    public void onUnauthorized() {

    }

    @Override
    public void onCreateUser() {

    }

    @Override
    public void onAuthorized(User user) {

    }

    @Override
    public void onPaymentRequired(User user) {

    }

    @Override
    public void canceled() {

    }

    /**
     * Passes the same three extras as the payments path and finishes the current activity, so back
     * does not return to it.
     */
    private void startMainActivity() {
        Activity activity = application.getCurrentActivity();
        Intent startIntent = new Intent(activity, MainActivity.class);
        startIntent.putExtra(USER, user);
        startIntent.putExtra(QuestionsActivity.ANSWERS, answers);
        startIntent.putExtra(TOKEN, token);
        activity.startActivity(startIntent);
        ActivityCompat.finishAfterTransition(activity);
    }


    /**
     * The first ping runs at once, because its start time is now, and then one runs every 15 000
     * ms. A new Timer is made on each call because a cancelled Timer cannot be scheduled again,
     * which matters after pause or close.
     */
    private void startTimeManager() {
        final int interval = 15 * 1000;
        timer = new Timer();
        Calendar calendar = Calendar.getInstance();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the main thread.
                ping();
            }
        };
        timer.scheduleAtFixedRate(task, calendar.getTime(), interval);
    }

    /**
     * Replies with null data are ignored, and a JSON error is only logged, so the session stays as
     * it was. Only "active" keeps the session going.
     */
    private void ping() {
        api.ping(this, user.getEmail(), token, new ResponseCallback() {
            @Override
            public void responded(HttpStatus status, JSONObject data) {
                if (data == null)
                    return;
                try {
                    String result = data.getString("status");
                    switch (result) {
                        case "expired":
                            startPaymentsActivity(true);
                            break;
                        case "active":
                            checkExpirationTime(data.getInt("expires_after"));
                            break;
                        default:
                            // Any status other than "active" ends the session.
                            startPaymentsActivity(true);
                            break;
                    }
                } catch (JSONException e) {
                    Util.log(e);
                }

            }

            @Override
            public void canceled() {

            }
        });

    }

    /**
     * The first active reply picks the largest threshold at or below the remaining time, without
     * warning: 450 s gives 300, 1200 s gives 600 and 120 s gives 0. Later replies warn once the
     * time reaches the threshold, then lower it by 300. From 600: at 598 s it warns with 10
     * minutes and moves to 300; at 300 s it warns with 5 and moves to 0; at 0 s it warns with 0
     * and drops to -300, so the next reply picks a threshold again.
     */
    private void checkExpirationTime(int seconds) {
        if (expirationWarning < 0) {
            if (seconds < 300)
                expirationWarning = 0;
            else if (seconds < 600)
                expirationWarning = 300;
            else
                expirationWarning = 600;
        } else if (seconds <= expirationWarning) {
            showTimeUpWarning(expirationWarning / 60);
            expirationWarning -= 300;
        }
    }

    /**
     * The dialog is built from the activity in front at that time, and reused for later warnings
     * while that activity stays in front. It cannot be cancelled by back or an outside tap.
     */
    private void setupTimeUpWindow(int minutes) {
        Activity activity = application.getCurrentActivity();
        if (notificationsDialog == null || notificationsDialog.getOwnerActivity() != activity) {
            notificationsDialog = new ExtendedAlertDialog(activity);
            notificationsDialog.setOwnerActivity(activity);
        }
        String text = getString(R.string.time_is_up_message);
        // The message resource is a format string that takes the minute count, filled in with the
        // default locale.
        String message = String.format(Locale.getDefault(), text, minutes);
        String title = getString(R.string.time_is_up_title);
        notificationsDialog.setCancelable(false);
        notificationsDialog.setTitle(title);
        notificationsDialog.setMessage(message);

        // Below 10 minutes the negative button offers to buy a plan. At 10 minutes it is hidden.
        if (minutes < 10) {
            notificationsDialog.setNegativeButtonText(R.string.buy_a_plan);
        } else
            notificationsDialog.hideNegativeButton();
    }

    private void showTimeUpWarning(int minutes) {
        setupTimeUpWindow(minutes);
        // Below 10 minutes the negative button opens payments while keeping the session (pause
        // rather than close). Otherwise its listener only dismisses the dialog.
        if (minutes < 10) {
            notificationsDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startPaymentsActivity(false);
                }
            });
        } else {
            notificationsDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        notificationsDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        notificationsDialog.show();
    }

    /**
     * Stores the user and answers, moves the progress dialog onto the activity in front, and reads
     * the saved token, which is null when none was saved, before requesting a session. This
     * service is passed as the request's callback.
     */
    public void create(@NonNull User user, AnswerList answers, ProgressHandler progress) {
        this.user = user;
        progress.reparentDialog(application.getCurrentActivity());
        loadSessionIdentifier();
        this.progress = progress;
        this.answers = answers;
        api.createSession(this, this.user.getEmail(), token, this);
    }

    /**
     * OK with data sets the token, saves it, opens MainActivity and starts pinging. OK without
     * data reports an error through the progress handler. Statuses other than OK and NOT_FOUND get
     * no action here.
     */
    @Override
    public void responded(HttpStatus status, JSONObject data) {
        switch (status) {
            case OK:
                if (data != null) {
                    initializeFromJSONData(data);
                    saveSessionIdentifier();
                    startMainActivity();
                    startTimeManager();
                } else
                    progress.onError(R.string.unexpected_error_title, R.string.unexpected_error_message);
                break;
            case NOT_FOUND:
                // Retries once, with the email passed in the token position. A further NOT_FOUND
                // reports an error.
                if (!user.getEmail().equals(token)) {
                    token = user.getEmail();
                    api.createSession(this, user.getEmail(), token, this);
                } else
                    progress.onError(R.string.unexpected_error_title, R.string.unexpected_error_message);
                break;
            default:
                break;
        }
    }

    private void initializeFromJSONData(JSONObject data) {
        // A reply without a "token" field sets the token to null, and that null is what gets
        // saved.
        this.token = data.optString("token", null);
    }

    private void loadSessionIdentifier() {
        SharedPreferences preferences = getSharedPreferences("session", MODE_PRIVATE);
        // Reads the same "session" preferences file and key that saveSessionIdentifier writes.
        token = preferences.getString("token", null);
    }

    private void saveSessionIdentifier() {
        SharedPreferences preferences = getSharedPreferences("session", MODE_PRIVATE);
        SharedPreferences.Editor writer = preferences.edit();
        writer.putString("token", token);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        writer.apply();
    }

    boolean isNetworkUnavailable() {
        return connectionMonitor.isDisconnected();
    }

    /**
     * Repeats the whole create flow with the stored values, which restarts pinging when the reply
     * is OK.
     */
    void resume() {
        create(user, answers, progress);
    }

    /**
     * Stops the periodic pings but still sends one immediate ping, whose reply can end the session
     * as usual.
     */
    void pause() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        ping();
    }

    /**
     * Does nothing when no timer was started.
     */
    void close() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Lets a client bound in the same process get this service instance directly.
     */
    class MBinder extends Binder {
        SessionManager get() {
            return SessionManager.this;
        }
    }

}
