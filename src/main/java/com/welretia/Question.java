package com.welretia;

/**
 * A question of the questionnaire and its answers.
 */
class Question {
    private final String question;
    private final Answer[] answers;

    Question(String question, Answer[] answers) {
        this.question = question;
        this.answers = answers;
    }

    String getQuestion() {
        return question;
    }

    Answer getAnswer(int index) {
        return answers[index];
    }
}
