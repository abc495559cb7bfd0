/*
 * Tests the questions screen the app opens with: its intro, the three question pages and the
 * screen it leads to. launch waits until the pager exists or the activity is finishing, then lets
 * the intro play out. answer finds the page showing a question by its title and clicks one of its
 * buttons. nextActivity checks that exactly one screen, LoginActivity, was started and reads the
 * answers it carries.
 */
package com.welretia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void host() {
        // Binds the session manager before each test, as the other screen tests do.
        AppHost.bindSessionManager();
    }

    private QuestionsActivity launch(Intent intent) {
        QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();
        // With a saved session token the activity finishes without showing questions, so finishing
        // also ends the wait.
        AppHost.waitFor(() -> activity.findViewById(R.id.question_window_pager) != null
                || activity.isFinishing());
        // the intro's spin lasts about two seconds; let it end
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity;
    }

    /** Clicks the answer button of the page that shows the given question. */
    private static void answer(ViewPager pager, int question, int button) {
        String text = pager.getContext().getString(question);
        // Pages are matched by their title rather than by index, since a ViewPager's child order
        // need not follow its page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView title = page.findViewById(R.id.common_header_layout_title);
            if (title != null && text.contentEquals(title.getText())) {
                page.findViewById(button).performClick();
                // Idling lets the pager move on before the next answer is clicked.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no loaded page shows the question.
        throw new AssertionError("question not shown: " + text);
    }

    private static LoginActivityIntent nextActivity(QuestionsActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // A second started screen would mean the activity navigated twice.
        assertNull("a second screen was started", shadowOf(activity).getNextStartedActivity());
        return new LoginActivityIntent(next);
    }

    private static final class LoginActivityIntent {
        final Intent intent;

        LoginActivityIntent(Intent intent) {
            this.intent = intent;
            // Constructing the wrapper already asserts that the target is LoginActivity.
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        }

        int[] answers() {
            return ((AnswerList) intent.getParcelableExtra("answers")).getAll();
        }
    }

    @Test
    public void threeAnswersLeadToLoginAndAreSaved() {
        QuestionsActivity activity = launch(new Intent(context, QuestionsActivity.class));
        ViewPager pager = activity.findViewById(R.id.question_window_pager);

        // The first child is the welcome page; its next button moves to item 1, the first
        // question.
        ViewGroup welcome = (ViewGroup) pager.getChildAt(0);
        welcome.findViewById(R.id.welcome_page_next_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        answer(pager, R.string.question_1, R.id.A3);
        answer(pager, R.string.question_2, R.id.A1);
        answer(pager, R.string.question_3, R.id.A2);

        // Buttons A1 to A3 map to answers 0 to 2, so A3, A1, A2 give {2, 0, 1}; the same answers
        // are passed to the login and also saved.
        assertArrayEquals(new int[] {2, 0, 1}, nextActivity(activity).answers());
        assertArrayEquals(new int[] {2, 0, 1}, AIRoulethor.getSavedAnswers(context));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void aQuestionLeftAndShownAgainCanBeAnsweredAgain() {
        QuestionsActivity activity = launch(new Intent(context, QuestionsActivity.class));
        ViewPager pager = activity.findViewById(R.id.question_window_pager);

        // Skips the welcome page by moving the pager directly to the first question.
        pager.setCurrentItem(1);
        answer(pager, R.string.question_1, R.id.A3);
        answer(pager, R.string.question_2, R.id.A1);
        pager.setCurrentItem(1);        // back from the third question to the first
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Answering the first question again replaces its answer: A1 gives 0, then A2 gives 1 for
        // each of the other two, so the result is {0, 1, 1}.
        answer(pager, R.string.question_1, R.id.A1);
        answer(pager, R.string.question_2, R.id.A2);
        answer(pager, R.string.question_3, R.id.A2);

        assertArrayEquals(new int[] {0, 1, 1}, nextActivity(activity).answers());
    }

    @Test
    public void theQuestionsWaitForTheIntroToEnd() throws Exception {
        ShadowChoreographer.setPaused(true);    // the intro's frames wait for the clock
        QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
        View intro = activity.findViewById(R.id.animation_view);
        // the questions are inflated on another thread, while the intro's clock stands still
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // While the intro cannot advance, the pager is not added.
        assertNull(activity.findViewById(R.id.question_window_pager));
        // as under a parent whose height wraps its content
        intro.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // The intro takes the exact width it is given.
        assertEquals(300, intro.getMeasuredWidth());

        AppHost.waitFor(() -> activity.findViewById(R.id.question_window_pager) != null);
    }

    @Test
    public void savedSessionTokenSkipsTheQuestions() {
        // A token in the session preferences sends the activity straight to LoginActivity with the
        // saved answers.
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("token", "t").commit();
        AIRoulethor.putAnswer(context, 0, 1);
        AIRoulethor.putAnswer(context, 2, 2);

        QuestionsActivity activity = launch(new Intent(context, QuestionsActivity.class));

        // Only questions 0 and 2 were answered, with 1 and 2, so question 1 reads as 0.
        assertArrayEquals(new int[] {1, 0, 2}, nextActivity(activity).answers());
    }

    @Test
    public void loggedOutLaunchSkipsTheIntro() {
        Intent intent = new Intent(context, QuestionsActivity.class).putExtra(QuestionsActivity.LOGGED_OUT, true);
        QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();

        // With the logged-out flag there is no intro view, and the pager is present right after
        // setup.
        assertNull(activity.findViewById(R.id.animation_view));
        assertNotNull(activity.findViewById(R.id.question_window_pager));
    }
}
