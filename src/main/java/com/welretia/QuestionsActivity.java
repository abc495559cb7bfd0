/*
 * Shows a welcome animation while the question layout inflates off the main thread, and calls
 * start() once both have finished, whichever ends last; a logged-out intent skips the animation
 * and inflates and starts at once. start() either forwards saved answers when a session token
 * exists, or shows the inflated question window and waits for QuestionLoader to collect new ones.
 * Either way the answers are wrapped in an AnswerList and handed to LoginActivity, and this
 * activity finishes. The fields animated, started and inflatedView are the shared state that lets
 * the two callbacks agree on which one calls start().
 */
package com.welretia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QuestionsActivity extends FakeBackgroundActivity {

	static final String LOGGED_OUT = "logged-out";
	static final String ANSWERS = "answers";
	static final String QUESTIONS_ACTIVITY_SESSION_ID = "session-id";

	private boolean animated;
	private boolean started;

	/**
	 * Set by the synchronous inflate in onCreate or by the async callback; the animation's done()
	 * checks it for null to tell whether inflation has finished.
	 */
	private volatile View inflatedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		animated = false;
		started = false;

		if (bundle != null && bundle.getBoolean(LOGGED_OUT)) {

			// No animation runs on this path, so the layout is inflated synchronously; the
			// throwaway FrameLayout only supplies layout params, since attachToRoot is false.
			inflatedView = getLayoutInflater().inflate(
					R.layout.question_window, new FrameLayout(this), false);
			start();
			return;
		}

		setContentView(R.layout.activity_welcome, true);

		animate();
		inflate();
	}

	private void inflate() {
		new AsyncLayoutInflater(this).inflate(R.layout.question_window,
				new FrameLayout(this),
				new AsyncLayoutInflater.OnInflateFinishedListener() {

					@Override
					public void onInflateFinished(@NonNull View view,
							int resid, ViewGroup parent) {

						inflatedView = view;

						// If the animation has not finished yet, done() will call start() instead.
						if (!started && animated) {
							start();
						}
					}
				});
	}

	private void animate() {
		AnimationRouletteView view = (AnimationRouletteView) findViewById(R.id.animation_view);

		if (view != null) {

			view.setAnimationDoneListener(new AnimationRouletteView.AnimationDoneListener() {

				@Override
				public void started() {
					createBackgroundCache(QuestionsActivity.this,
							getLayoutInflater());
				}

				@Override
				public void done() {

					// remember the finished animation so a later inflation can start
					animated = true;

					// Inflation has already finished, so the animation is the second event;
					// started keeps a later done() from starting again.
					if (!started && inflatedView != null) {

						start();
					}
				}
			});

			view.start();
		}
	}

	private void start() {
		started = true;

		// A saved session token sends the stored answers straight on, without showing the
		// questions.
		if (AIRoulethor.getLastSessionToken(QuestionsActivity.this) != null) {
			startNewActivity(AIRoulethor
					.getSavedAnswers(QuestionsActivity.this));
		} else {
			setContentView(inflatedView);

			defaultQuestionsWindow();
		}
	}

	private void defaultQuestionsWindow() {
		QuestionLoader loader = new QuestionLoader(this,
				findViewById(android.R.id.content));
		loader.setOnFinishedListener(new QuestionLoader.OnFinishedListener() {

			@Override
			public void finished(int[] answers) {

				// Each answer is saved under its question index before moving on.
				for (int i = 0; i < answers.length; ++i) {
					AIRoulethor.putAnswer(QuestionsActivity.this, i,
							answers[i]);
				}
				startNewActivity(answers);
			}
		});
	}

	@Override
	protected void networkConnected() {
	}

	@Override
	protected void networkDisconnected() {
	}

	private void startNewActivity(int[] answers) {
		// success
		final Intent nextQuestion = new Intent(this, LoginActivity.class);

		nextQuestion.putExtra(ANSWERS, new AnswerList(answers));

		startActivity(nextQuestion);

		// finish() removes this screen, so Back from LoginActivity does not return to it.
		finish();

	}

}
