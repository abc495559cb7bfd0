/*
 * Builds a Question for each row of QUESTIONS, where the first column is the text and the rest are
 * its answers numbered from 0, and gives them to the pager's adapter. Page 0 comes before the
 * questions, so firstPageDismissed moves to page 1. Each answer click stores the choice and
 * advances, and the last one hands the whole answer array to the listener.
 */
package com.welretia;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Loads the questions into the pager of the questionnaire and records the index of the answer
 * chosen for each one.
 */
class QuestionLoader implements AnswerClickListener {

    private static final int[][] QUESTIONS = {
            {R.string.question_1, R.string.question_1_answer_1, R.string.question_1_answer_2, R.string.question_1_answer_3},
            {R.string.question_2, R.string.question_2_answer_1, R.string.question_2_answer_2, R.string.question_2_answer_3},
            {R.string.question_3, R.string.question_3_answer_1, R.string.question_3_answer_2, R.string.question_3_answer_3}
    };

    private final ViewPager pager;
    /**
     * Entries stay 0 until answered; this same array, not a copy, is what the listener receives.
     */
    private final int[] answers = new int[QUESTIONS.length];
    private OnFinishedListener onFinishedListener;

    QuestionLoader(Activity activity, View view) {
        Question[] questions = new Question[QUESTIONS.length];

        for (int i = 0; i < QUESTIONS.length; i++) {
            // Each row holds 4 ids, giving 3 choices: choice j reads column j + 1 and carries j as
            // its index.
            Answer[] choices = new Answer[QUESTIONS[i].length - 1];

            for (int j = 0; j < choices.length; j++)
                choices[j] = new Answer(activity.getString(QUESTIONS[i][j + 1]), j);
            questions[i] = new Question(activity.getString(QUESTIONS[i][0]), choices);
        }
        pager = (ViewPager) view.findViewById(R.id.question_window_pager);
        pager.setAdapter(new QuestionsAdapter(questions, this));
    }

    void setOnFinishedListener(OnFinishedListener listener) {
        onFinishedListener = listener;
    }

    @Override
    public void firstPageDismissed() {
        pager.setCurrentItem(1);
    }

    /**
     * Page i + 1 holds question i; the last answer ends the questionnaire.
     */
    @Override
    public void clicked(int index, Answer answer) {
        // On page 3 this gives question 2; with 3 answers, 2 + 1 < 3 fails, so the listener fires
        // instead of moving to a page.
        int question = pager.getCurrentItem() - 1;

        answers[question] = index;
        if (question + 1 < answers.length)
            pager.setCurrentItem(question + 2);
        else if (onFinishedListener != null)
            onFinishedListener.finished(answers);
    }

    interface OnFinishedListener {
        void finished(int[] answers);
    }
}
