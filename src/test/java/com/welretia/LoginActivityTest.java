/*
 * Drives LoginActivity under Robolectric with SessionManager bound and an answer list in the
 * intent, using accounts made through StandIn. logIn fills both fields and clicks login,
 * nextActivity pumps the main looper until an activity is started, checks its class and returns
 * its intent, and dialogText reads a text view of the newest dialog. The tests follow each
 * outcome. A known user reaches the main screen with a stored session token. A new account goes
 * through consent and confirmation. A wrong password shows the forbidden message, a user without a
 * plan goes to payments, and the offline banner appears on resume.
 */
package com.welretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Used both to create accounts and to log in, so the correct password is always this value.
     */
    private static final String PASSWORD = "secret";
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void launch() {
        AppHost.bindSessionManager();
        // Three answer indices, one per question; userWithoutPlanGoesToPayments checks they travel
        // on with the user.
        Intent intent = new Intent(context, LoginActivity.class)
                .putExtra("answers", new AnswerList(new int[] {1, 2, 0}));
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        activity = controller.get();
    }

    private void logIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.login_username)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.bwr_login).performClick();
    }

    private Intent nextActivity(Class<?> type) {
        // peek leaves the intent queued and get then takes it off, so each call consumes one
        // started activity.
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void knownUserLogsInToTheMainScreen() throws Exception {
        // true here and false in userWithoutPlanGoesToPayments, the test that ends on payments
        // instead.
        String email = StandIn.user(PASSWORD, true);

        logIn(email, PASSWORD);

        Intent main = nextActivity(MainActivity.class);
        assertEquals(email, ((User) main.getParcelableExtra("username.email")).getEmail());
        // the user as the main screen receives it, parceled
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing the whole intent out and reading it back runs User through its Parcelable code,
        // as a hand-off between activities does.
        main.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        User received = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("username.email");
        // The unparceled user prints its email inside angle brackets.
        assertTrue(received.toString().contains("<" + email + ">"));
        // The token given to MainActivity is the one AIRoulethor stored last.
        assertEquals(main.getStringExtra("session.token"), AIRoulethor.getLastSessionToken(context));
        assertNotNull(main.getStringExtra("session.token"));
        assertEquals(email, Util.getLastUserName(context));

        // the login screen, finished, is let go as it goes
        assertTrue(activity.isFinishing());
        // Pausing the finished activity clears the application's current activity.
        controller.pause();
        assertNull(((AIRoulethor) context).getCurrentActivity());
    }

    @Test
    public void newAccountWaitsForConfirmation() throws Exception {
        String email = StandIn.newEmail();
        logIn(email, PASSWORD);
        // An unknown email leads to the consent dialog instead of a login.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExtendedAlertDialog);

        Dialog consent = ShadowDialog.getLatestDialog();
        Button accept = consent.findViewById(R.id.alert_dialog_ok);
        // Accept stays disabled until the consent box is checked.
        assertFalse(accept.isEnabled());
        ((CheckBox) consent.findViewById(R.id.gdpr_compliant_message_check)).setChecked(true);
        assertTrue(accept.isEnabled());
        accept.performClick();

        String awaiting = context.getString(R.string.users_awaiting_confirmation_message);
        // While confirmation is pending, the loading dialog shows it as secondary text and no
        // activity starts.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && awaiting.equals(dialogText(R.id.loading_dialog_secondary_task_text)));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Once the account is confirmed, the pending login goes on without another click, and
        // nextActivity pumps the looper until it does.
        StandIn.confirm(email);
        // confirmed but without a plan: on to the payments screen
        assertEquals(email, ((User) nextActivity(PaymentsActivity.class).getParcelableExtra("username.email")).getEmail());
    }

    @Test
    public void wrongPasswordIsForbidden() throws Exception {
        String email = StandIn.user(PASSWORD, true);

        logIn(email, "wrong");

        String forbidden = context.getString(R.string.login_forbidden_message);
        // The failure lands in the loading dialog's error text, and no screen is started.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && forbidden.equals(dialogText(R.id.loading_dialog_error_message)));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void userWithoutPlanGoesToPayments() throws Exception {
        String email = StandIn.user(PASSWORD, false);

        logIn(email, PASSWORD);

        Intent payments = nextActivity(PaymentsActivity.class);
        assertEquals(email, ((User) payments.getParcelableExtra("username.email")).getEmail());
        assertNotNull(payments.getParcelableExtra("answers"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void screenControls() {
        TextView google = activity.findViewById(R.id.social_login_google);
        assertEquals((int) context.getResources().getDimension(R.dimen.social_font_size), google.getTextSize(), 0f);

        EditText password = activity.findViewById(R.id.login_password);
        View eye = activity.findViewById(R.id.login_password_show_button);
        // The eye toggles: the first click removes the password masking and the second restores
        // it.
        eye.performClick();
        assertNull(password.getTransformationMethod());
        eye.performClick();
        assertNotNull(password.getTransformationMethod());

        activity.findViewById(R.id.forget_password).performClick();
        // Forgotten password opens an ACTION_VIEW intent, not a screen of the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.login_terms_and_conditions_link).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.html_view_content));

        // The stored last user name pre-fills the username field of a login screen created
        // afterwards.
        Util.setLastUserName(context, "last@mail.example");
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("last@mail.example", ((EditText) next.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void offlineShowsTheBannerAndDisablesLogin() {
        controller.pause().stop();      // a screen in the background hears nothing
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Still GONE, since the broadcast sent while stopped changed nothing.
        assertEquals(View.GONE, activity.findViewById(R.id.login_window_must_be_connected).getVisibility());

        controller.restart().resume();  // and learns the state when it comes back
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_window_must_be_connected).getVisibility());
        // While offline, both the email login button and the Google button are disabled.
        assertFalse(activity.findViewById(R.id.bwr_login).isEnabled());
        assertFalse(activity.findViewById(R.id.social_login_google).isEnabled());
    }
}
