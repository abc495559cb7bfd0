/*
 * Tests SessionManager's plan checks and cleanup against the StandIn server, with a LoginActivity
 * as the screen in front. createSession logs a user in and waits for MainActivity to start.
 * pingWithSecondsLeft sets the seconds left on the server, then triggers a single check through
 * pause. The tests cover the ten- and five-minute warnings, the move to payments once the plan has
 * run out, removal of the connectivity receiver on destroy, and the replacement of a stale saved
 * token.
 */
package com.welretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SessionManager manager;
    private LoginActivity activity;
    private String email;

    @Before
    public void host() throws Exception {
        manager = AppHost.bindSessionManager();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = StandIn.user("secret", true);
    }

    private void createSession() throws Exception {
        User user = User.fromJSONObject(new JSONObject().put("email", email), AccountType.Email);
        // create runs in the background; the MainActivity that gets started shows it has finished.
        manager.create(user, new AnswerList(new int[] {0, 1, 2}), new ProgressHandler(activity));
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sets the seconds left on the plan, then has the manager ping once. */
    private void pingWithSecondsLeft(long seconds) throws IOException {
        StandIn.request("POST", StandIn.APP + "/test/plan-left", "email", email, "seconds", Long.toString(seconds));
        manager.pause();
    }

    private static String warning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns empty unless the newest dialog is a showing alert, so a wait on the text keeps
        // polling.
        if (!(dialog instanceof ExtendedAlertDialog) || !dialog.isShowing())
            return "";
        return ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString();
    }

    @Test
    public void warnsAtTenAndFiveMinutesLeft() throws Exception {
        createSession();

        pingWithSecondsLeft(900);   // picks the ten-minute warning, shows nothing yet
        // With under ten minutes left, the warning is now shown.
        pingWithSecondsLeft(590);
        AppHost.waitFor(() -> warning().equals("Your session ends in 10 minutes."));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView cancel = dialog.findViewById(R.id.alert_dialog_cancel);
        // The first warning does not offer to buy a plan on its second button.
        assertFalse(context.getString(R.string.buy_a_plan).contentEquals(cancel.getText()));
        dialog.findViewById(R.id.alert_dialog_ok).performClick();

        // another screen takes the front before the next warning
        LoginActivity earlier = activity;
        // The new screen is created before the old one finishes, so the next dialog has to attach
        // to the new screen.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        earlier.finish();
        pingWithSecondsLeft(295);
        AppHost.waitFor(() -> warning().equals("Your session ends in 5 minutes."));
        Context owner = ShadowDialog.getLatestDialog().getContext();
        // A dialog's context may wrap its activity, so unwrapping base contexts reaches the
        // activity that owns the dialog.
        while (!(owner instanceof Activity))
            owner = ((ContextWrapper) owner).getBaseContext();
        assertSame(activity, owner);
        TextView buyPlan = ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_cancel);
        assertEquals(context.getString(R.string.buy_a_plan), buyPlan.getText().toString());
        buyPlan.performClick();

        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent payments = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentsActivity.class.getName(), payments.getComponent().getClassName());
        // Because the default is true, this passes only when the extra is present and set to
        // false.
        assertFalse(payments.getBooleanExtra("session.terminated", true));
    }

    @Test
    public void expiredSessionEndsInPayments() throws Exception {
        createSession();

        // A negative value means the plan has already run out.
        pingWithSecondsLeft(-1);

        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent payments = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentsActivity.class.getName(), payments.getComponent().getClassName());
        // Here the default is false, so this passes only when the extra is present and set to
        // true.
        assertTrue(payments.getBooleanExtra("session.terminated", false));
        assertEquals(email, ((User) payments.getParcelableExtra("username.email")).getEmail());
    }

    @Test
    public void destroyedManagerLetsGoOfTheNetwork() throws Exception {
        createSession();

        manager.onDestroy();

        // Every registered receiver is checked, so no ConnectivityMonitor may remain registered
        // after onDestroy.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(receiver.broadcastReceiver instanceof ConnectivityMonitor);
    }

    @Test
    public void unknownSavedTokenIsRetriedWithTheEmail() throws Exception {
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();

        createSession();

        // The login still succeeds, and the stored token is replaced by a new one.
        assertNotNull(AIRoulethor.getLastSessionToken(context));
        assertFalse("stale".equals(AIRoulethor.getLastSessionToken(context)));
    }
}
