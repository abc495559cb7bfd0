/*
 * Runs the main screen: the user taps a number on a RouletteChart, and the add button feeds it
 * both to the NumberListAdapter history and to the OneThirdStrategy held in brain.
 * performEvaluation then turns the strategy's verdict into bets, a total and a status icon. The
 * strategy is rebuilt in every onStart from the saved answers and then replayed from a per-user
 * file of numbers that onStop writes back, so the history survives restarts. Undo and redo move
 * the list and the strategy together. Network loss, a confirmed back press and the status dialog's
 * logout all close the session and leave this screen.
 */
package com.welretia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 * Main screen: records spun numbers, feeds them to a OneThirdStrategy and shows the bets it
 * proposes. It must be started with extras holding a parcelable under SessionManager.USER, because
 * that user's email names the saved-state file.
 */
public class MainActivity extends SessionAwareActivity implements View.OnClickListener {
    /**
     * Taken from the launching intent's extras in onCreate; its email names the saved numbers file
     * read in onStart and written in onStop.
     */
    private User user;
    /**
     * Replaced by a new strategy in every onStart, so its numbers outlive a stop only through the
     * file saveState writes.
     */
    private OneThirdStrategy brain;
    /**
     * Last index passed to setStatus, kept so showStatus can hand it to the StatusDialog.
     */
    private int statusIndex;
    /**
     * Visible history of up to 30 numbers, newest first; addNumber, undo, redo and clearAll keep
     * it in step with brain.
     */
    private NumberListAdapter numbers;

    /** state to serialize */
    private static class State implements Serializable {
        final int[] numbers;

        State(int[] numbers) {
            this.numbers = numbers;
        }
    }

    /**
     * Acts only while a MainActivity is the application's current activity. The dialog is built on
     * that activity, and however it is closed, its dismiss listener logs out through
     * killMeIfTheUserAccepted.
     */
    @Override
    protected void networkDisconnected() {
        AIRoulethor app = (AIRoulethor) getApplicationContext();
        Activity current = app.getCurrentActivity();

        if (app.getCurrentActivity() instanceof MainActivity) {
            final ExtendedAlertDialog dialog = new ExtendedAlertDialog(current);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Null because the dialog is already being dismissed when this runs.
                    killMeIfTheUserAccepted(null);
                }
            });
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setTitle(R.string.cannot_use_the_app_disconnected_title);
            dialog.setMessage(R.string.cannot_use_the_app_disconnected_message);
            dialog.show();
        }
    }

    @Override
    protected void networkConnected() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_window);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Util.setWindowColor(this, ContextCompat.getColor(this, R.color.colorPrimary));

        // Extras are required; a launch without them fails here rather than later, when onStart
        // reads the user's email.
        Bundle parameters = getIntent().getExtras();
        if (parameters == null)
            throw new InvalidParameterException("not created through a login");

        user = parameters.getParcelable(SessionManager.USER);
        // Views are wired here, before onStart replays the saved numbers into the adapter that
        // setupNumbersList creates.
        setupMainButtons();
        setupChart();
        setupNumbersList();
    }

    private void setTotalBet(int sum) {
        TextView view = (TextView) findViewById(R.id.main_window_bet);
        if (view == null)
            return;
        view.setText(Util.format("%d", sum));
    }

    private void setStatus(int statusIndex) {
        ImageButton button = (ImageButton) findViewById(R.id.main_window_status);
        int drawableId = Util.getStatusDrawable(statusIndex);
        // -1 means there is no icon for that index, so the current image stays, but the index is
        // still recorded.
        if (drawableId != -1)
            button.setImageResource(drawableId);
        this.statusIndex = statusIndex;
    }

    private void redo() {
        RouletteChart roulette = (RouletteChart) findViewById(R.id.main_window_chart);

        // Redo takes the number back from the strategy and re-adds it to the list, so both show
        // the same history.
        if (brain.canRedo()) {
            int number = brain.restoreLastNumber();
            numbers.addNumber(number);
            performEvaluation();
        }
        roulette.clearSelectedNumber();
    }

    private void undo() {
        RouletteChart roulette = (RouletteChart) findViewById(R.id.main_window_chart);

        // The list's removeLastNumber drops its newest entry, matching the strategy's removal of
        // its most recent number.
        if (brain.canUndo()) {
            numbers.removeLastNumber();
            brain.removeLastNumber();
            performEvaluation();
        }
        roulette.clearSelectedNumber();
    }

    private void updateUndoAndRedoButton() {
        Button undo = (Button) findViewById(R.id.main_window_undo);
        if (undo != null)
            undo.setEnabled(brain.canUndo());
        Button redo = (Button) findViewById(R.id.main_window_redo);
        if (redo != null)
            redo.setEnabled(brain.canRedo());
    }

    private void performEvaluation() {
        RouletteChart chart = (RouletteChart) findViewById(R.id.main_window_chart);

        if (chart == null)
            return;

        // The three betting verdicts draw the proposed bets and their total, and Wait clears bets
        // and coins. Any other verdict changes only the status icon below.
        switch (brain.evaluate()) {
            case BettingAndAboutToQuit:
            case InsistBetting:
            case StartBetting:
                ResultSet result = brain.getBetGroups();
                int bets = result.getTotalBet();

                chart.setBets(result);
                setTotalBet(bets);
                break;
            case Wait:
                resetAll();
                break;
            default:
                break;
        }
        // Runs after the switch, so the strategy's status replaces the index 1 that resetAll sets
        // for Wait.
        setStatus(brain.getStatus());
        chart.clearSelection();
        updateUndoAndRedoButton();
    }

    /**
     * Shared by the add button and by the replay in loadFromSavedState. Any exception is logged
     * and not rethrown, so a replay carries on with the next number.
     */
    private void addNumber(int number) {
        try {
            numbers.addNumber(number);
            brain.addNumber(number);
            performEvaluation();
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    private void resetAll() {
        RouletteChart roulette = (RouletteChart) findViewById(R.id.main_window_chart);

        if (roulette == null)
            return;
        roulette.clearHighlightedNumbers();
        roulette.clearCoins();
        setTotalBet(0);
        setStatus(1);
    }

    /**
     * Deletes the per-user file, so the next onStart begins with an empty history.
     */
    private void clearSavedState() {
        String name = user.getEmail();
        File file = new File(getFilesDir(), name + ".numbers");
        file.delete();
    }

    /**
     * Clears the list, then replays each saved number through addNumber, so the list and the new
     * strategy from onStart rebuild the same history and bets. A missing or unreadable file leaves
     * both as they are.
     */
    private void loadFromSavedState(String name) {
        File file = new File(getFilesDir(), name + ".numbers");
        try (ObjectInputStream os = new ObjectInputStream(new FileInputStream(file))) {
            State state = (State) os.readObject();
            os.close();
            numbers.reset();
            for (int number : state.numbers)
                addNumber(number);
        } catch (IOException | ClassNotFoundException ex) {
        }
    }

    /**
     * Saves the strategy's numbers, not the list's 30 visible slots, as the email plus ".numbers"
     * in the app's files directory; write errors are ignored.
     */
    private void saveState(String name) {
        State state = new State(brain.getNumbers());
        File file = new File(getFilesDir(), name + ".numbers");
        try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
            os.writeObject(state);
            os.flush();
            os.close();
        } catch (IOException ex) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_window_add:
                add();
                break;
            case R.id.main_window_status:
                showStatus();
                break;
            case R.id.main_window_undo:
                undo();
                break;
            case R.id.main_window_redo:
                redo();
                break;
        }
    }

    private void hideAddButton() {
        ImageButton button = (ImageButton) findViewById(R.id.main_window_add);
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * Feeds in the chart's selected number, then hides the add button until the chart reports a
     * new selection other than -1.
     */
    private void add() {
        RouletteChart chart = (RouletteChart) findViewById(R.id.main_window_chart);
        int number = chart.selectedNumber();
        addNumber(number);
        hideAddButton();
    }

    private void setupChart() {
        RouletteChart chart = (RouletteChart) findViewById(R.id.main_window_chart);

        chart.setOnChangedListener(new RouletteChart.OnSelectedListener() {
            @Override
            public void selected(int number) {
                // show the add button
                if (number != -1)
                    ((ImageButton) findViewById(R.id.main_window_add)).setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupNumbersList() {
        numbers = new NumberListAdapter();
        RecyclerView list = (RecyclerView) findViewById(R.id.main_window_history);

        list.setAdapter(numbers);
    }

    /**
     * Views absent from the layout are skipped; onClick routes each listed button by its id.
     */
    private void setupMainButtons() {
        int[] buttons = {
                R.id.main_window_status, R.id.main_window_add,
                R.id.main_window_undo, R.id.main_window_redo
        };

        for (int button : buttons) {
            View view = findViewById(button);
            if (view != null)
                view.setOnClickListener(this);
        }
    }

    private void showStatus()
    {
        StatusDialog dialog = new StatusDialog(this);

        dialog.setOnClearListener(new StatusDialog.OnClearListener() {
            @Override
            public void onClear() {
                clearAll();
            }
        });
        // Logout closes the session and clears the list, bets, saved file and strategy. It then
        // finishes this screen and opens QuestionsActivity with the LOGGED_OUT flag.
        dialog.setOnLogoutListener(new StatusDialog.OnLogoutListener() {
            @Override
            public void onLogout() {
                Intent intent = new Intent(MainActivity.this, QuestionsActivity.class);
                intent.putExtra(QuestionsActivity.LOGGED_OUT, true);
                getSessionManager().close();
                clearAll();
                // perform the logout: this means we have to reset any user related
                // structure or information.
                AIRoulethor.destroySession(MainActivity.this);
                ActivityCompat.finishAfterTransition(MainActivity.this);
                startActivity(intent);
            }
        });
        dialog.setStatusIndex(statusIndex);
        dialog.show();
    }

    /**
     * Resets the chart, list, total, saved file and strategy; the status icon is left as it was.
     */
    private void clearAll()
    {
        RouletteChart roulette = (RouletteChart) findViewById(R.id.main_window_chart);
        if (roulette != null)
            roulette.reset();
        numbers.reset();
        setTotalBet(0);
        clearSavedState();
        brain.reset();
    }

    /**
     * Back asks for confirmation instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        attemptApplicationQuit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Eleven parameter sets; answerIndex picks the one used to build the strategy.
        OneThirdStrategy.Params knowns[] = {
                new OneThirdStrategy.Params(13, 13, 1, 7),
                new OneThirdStrategy.Params(13, 16, 0, 7),
                new OneThirdStrategy.Params(14, 16, 0, 8),
                new OneThirdStrategy.Params(14, 18, 0, 9),
                new OneThirdStrategy.Params(17, 20, 0, 10),
                new OneThirdStrategy.Params(13, 13, 0, 7),
                new OneThirdStrategy.Params(13, 15, 0, 8),
                new OneThirdStrategy.Params(17, 21, 0, 10),
                new OneThirdStrategy.Params(13, 16, 0, 8),
                new OneThirdStrategy.Params(16, 17, 0, 9),
                new OneThirdStrategy.Params(15, 15, 0, 9),
        };

        // Indexed by the three saved answers, each of which must be 0, 1 or 2; every entry is an
        // index into knowns, from 0 to 10. For answers {1, 1, 1}, the lookup answerIndex[1][1][1]
        // gives 10, so knowns[10] is used.
        int answerIndex[][][] = {
                {{7, 7, 3},
                 {2, 2, 2},
                 {4, 5, 1}},
                {{8, 9, 3},
                 {2, 10, 2},
                 {9, 8, 1}},
                {{4, 4, 6},
                 {10, 2, 2},
                 {0, 0, 5}}
        };

        int[] answers = AIRoulethor.getSavedAnswers(this);
        int index = answerIndex[answers[0]][answers[1]][answers[2]];

        // The strategy must exist before loadFromSavedState replays numbers into it.
        brain = new OneThirdStrategy(knowns[index]);
        loadFromSavedState(user.getEmail());
        SessionManager manager = getSessionManager();
        if (manager != null)
            manager.resume();
    }

    @Override
    protected void onStop() {
        SessionManager manager = getSessionManager();
        if (manager != null)
            manager.pause();
        super.onStop();
        // Runs on every stop, so the next onStart can rebuild the same history from this file.
        saveState(user.getEmail());
    }

    /**
     * The dialog cannot be cancelled. Only the positive button logs out to LoginActivity; the
     * negative one just closes the dialog.
     */
    private void attemptApplicationQuit() {
        ExtendedAlertDialog dialog = new ExtendedAlertDialog(this);

        dialog.setMessage(R.string.at_exit_are_you_sure);
        dialog.setTitle(R.string.at_exit_are_you_sure_title);
        dialog.setCancelable(false);
        dialog.setIcon(R.string.fa_exit);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            killMeIfTheUserAccepted(dialogInterface);
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Closes the session, finishes this activity and opens LoginActivity, first dismissing the
     * dialog when one is given.
     */
    private void killMeIfTheUserAccepted(@Nullable DialogInterface dialogInterface) {
        if (dialogInterface != null)
            dialogInterface.dismiss();
        getSessionManager().close();
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        ActivityCompat.finishAfterTransition(MainActivity.this);
        startActivity(intent);
    }
}
