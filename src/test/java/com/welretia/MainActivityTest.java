/*
 * Drives the main roulette screen under Robolectric after a real login through the session
 * manager. It checks entered numbers, the proposed bet, undo and redo, saving across a restart,
 * the status menu, the back button and loss of network. Each test starts from the activity opened
 * by the login's intent, so the saved answers and the created session are what the screen sees.
 * The helper enter taps a chart cell at its computed centre and presses Add, and the other helpers
 * read back the total bet, the history slots and the highlighted numbers.
 */
package com.welretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can rebuild MainActivity with the same login extras after the first one is
     * stopped.
     */
    private Intent mainIntent;
    /**
     * Kept so tests can drive the first activity through pause and stop, which is what saves the
     * entered numbers.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Logs a user in as the app does, up to the intent that opens the main screen. */
    @Before
    public void logIn() throws Exception {
        // Binds the session manager the app uses, so create below runs the real login path.
        SessionManager manager = AppHost.bindSessionManager();
        // these answers select the strategy Params(13, 13, 1, 7)
        int[] answers = {2, 2, 0};
        // Stores each answer under its question index, in addition to passing the same answers to
        // create.
        for (int i = 0; i < answers.length; i++)
            AIRoulethor.putAnswer(context, i, answers[i]);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        User user = User.fromJSONObject(new JSONObject().put("email", StandIn.user("secret", true)), AccountType.Email);
        manager.create(user, new AnswerList(answers), new ProgressHandler(login));
        // The session is created in the background, so the intent only exists once LoginActivity
        // has started the next screen.
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Unlike the peek in the wait condition, this consumes the intent.
        mainIntent = shadowOf(login).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        activity = controller.get();
    }

    /** Taps a number on the chart, then Add. */
    private void enter(int number) {
        RouletteChart chart = activity.findViewById(R.id.main_window_chart);
        float line = context.getResources().getDimension(R.dimen.roulette_chart_line_width);
        // The width is 4 cells plus one line width, so subtracting the line before dividing gives
        // the cell size; the height is 14 rows in the same way.
        float cellWidth = (chart.getWidth() - line) / 4;
        float cellHeight = (chart.getHeight() - line) / 14;
        // Because the width is 4 cells plus a line, this comes to one cell plus half a line: the
        // first column is skipped and the numbers start in the second, and top likewise skips the
        // first row.
        float left = cellWidth + (chart.getWidth() - 4 * cellWidth) / 2;
        float top = cellHeight + (chart.getHeight() - 14 * cellHeight) / 2;
        // Numbers 1 to 36 fill three columns row by row; for 5, (5-1)%3 = 1 and (5-1)/3 = 1, so
        // the tap lands 1.5 cells right of left and 1.5 cells below top. Zero sits half a cell
        // above top, centred at 1.5 columns.
        float x = left + (number == 0 ? 1.5f : (number - 1) % 3 + 0.5f) * cellWidth;
        float y = top + (number == 0 ? -0.5f : (number - 1) / 3 + 0.5f) * cellHeight;
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN selects the cell; the assertion after it proves the tap hit the intended
        // number.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(number, chart.selectedNumber());
        View add = activity.findViewById(R.id.main_window_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        // Add is visible while a number is selected and hidden again once that number has been
        // added.
        add.performClick();
        assertEquals(View.INVISIBLE, add.getVisibility());
    }

    private String totalBet() {
        return ((TextView) activity.findViewById(R.id.main_window_bet)).getText().toString();
    }

    /** The number the history list shows in a slot, newest first. */
    private String history(int slot) {
        RecyclerView list = activity.findViewById(R.id.main_window_history);
        // Empty slots hold null, which is returned as an empty string.
        Integer number = ((NumberListAdapter) list.getAdapter()).getAll()[slot];
        return number == null ? "" : number.toString();
    }

    @Test
    public void spinsReachABetShownWithItsCoins() {
        RouletteChart chart = activity.findViewById(R.id.main_window_chart);
        // Thirteen entries are not enough for a proposal, so the total stays at zero.
        for (int number = 1; number <= 13; number++)
            enter(number);
        assertEquals("0", totalBet());

        // The fourteenth entry produces the first bet.
        enter(1);

        assertNotEquals("0", totalBet());
        // The proposal is checked through samples: 0 and 36 are covered and 13 is not.
        assertTrue(chart.isWinningNumber(0));
        assertTrue(chart.isWinningNumber(36));
        assertFalse(chart.isWinningNumber(13));
        assertEquals("1", history(0));
        assertEquals("13", history(1));
    }

    /** The numbers the chart highlights as the proposed bet. */
    private String highlighted() {
        RouletteChart chart = activity.findViewById(R.id.main_window_chart);
        StringBuilder numbers = new StringBuilder();
        // Each number from 0 to 36 is tested in turn, so the string lists the whole proposal in
        // ascending order, each number followed by a space.
        for (int number = 0; number <= 36; number++)
            if (chart.isWinningNumber(number))
                numbers.append(number).append(' ');
        return numbers.toString();
    }

    @Test
    public void undoAndRedoFollowTheHistoryAndGiveBackTheBet() {
        View undo = activity.findViewById(R.id.main_window_undo);
        View redo = activity.findViewById(R.id.main_window_redo);
        for (int number = 1; number <= 13; number++)
            enter(number);
        enter(1);
        enter(2);
        // Both values are kept to compare with the state that redo restores.
        String total = totalBet();
        String bet = highlighted();
        assertNotEquals("0", total);
        assertTrue(undo.isEnabled());
        // Nothing has been undone yet, so redo is disabled.
        assertFalse(redo.isEnabled());

        // Two undos remove the 2 and then the 1.
        undo.performClick();
        undo.performClick();
        assertEquals("13", history(0));
        assertTrue(redo.isEnabled());
        // the undone 1 started the bet: no proposal is left
        assertEquals("0", totalBet());
        assertEquals("", highlighted());

        // Two redos replay them in order, after which nothing is left to redo.
        redo.performClick();
        redo.performClick();
        assertEquals("2", history(0));
        assertEquals("1", history(1));
        assertFalse(redo.isEnabled());
        // After redo, both the total and the highlighted numbers match the values from before the
        // undos.
        assertEquals(total, totalBet());
        assertEquals(bet, highlighted());
    }

    @Test
    public void numbersAreSavedWhenTheScreenStopsAndReplayedWhenItStarts() {
        enter(17);
        enter(32);
        controller.pause().stop();

        // A new activity built from the same intent replays the saved numbers, newest first.
        activity = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        assertEquals("32", history(0));
        assertEquals("17", history(1));
    }

    @Test
    public void statusMenuClearsAndLogsOut() {
        enter(3);
        // The status button opens a StatusDialog whose list holds the menu items.
        activity.findViewById(R.id.main_window_status).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status instanceof StatusDialog);
        ListView items = status.findViewById(R.id.status_window_clickable_items);

        items.performItemClick(null, 1, 1);     // clear the history
        assertEquals("", history(0));
        // Choosing an item also closes the dialog.
        assertFalse(status.isShowing());

        enter(4);
        activity.findViewById(R.id.main_window_status).performClick();
        // Each press of the status button shows a new dialog, so the list is looked up again from
        // the newest one.
        items = ShadowDialog.getLatestDialog().findViewById(R.id.status_window_clickable_items);
        items.performItemClick(null, 0, 0);     // log out

        // Logging out opens the questions screen with the logged-out flag and removes the saved
        // session token.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logged-out", false));
        assertNull(AIRoulethor.getLastSessionToken(context));
        controller.pause().stop();
        activity = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The 4 entered after the clear is not replayed after logging out and restarting, so the
        // saved numbers are gone as well.
        assertEquals("", history(0));
    }

    @Test
    public void userManualOpensFromTheStatusMenu() {
        activity.findViewById(R.id.main_window_status).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.status_window_clickable_items);
        // The third item opens the user manual as a new dialog.
        items.performItemClick(null, 2, 2);

        Dialog manual = ShadowDialog.getLatestDialog();
        assertTrue(manual.isShowing());
        assertTrue(manual.findViewById(R.id.instructions_window_item_list) != null);
    }

    @Test
    public void backAsksBeforeGoingToLogin() {
        // Back does not leave at once; it first shows a confirmation carrying the exit message.
        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.at_exit_are_you_sure),
                ((TextView) confirm.findViewById(R.id.alert_dialog_message)).getText().toString());
        confirm.findViewById(R.id.alert_dialog_ok).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostConnectionReturnsToLogin() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app finds no connection when the broadcast arrives.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is idled to let the receiver run and
        // show the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.cannot_use_the_app_disconnected_message),
                ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString());
        dialog.findViewById(R.id.alert_dialog_ok).performClick();
        // Idling runs the work posted by OK, which starts LoginActivity.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
