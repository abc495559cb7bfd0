/*
 * Immutable holder pairing an answer's text with its integer position, both set once.
 */
package com.welretia;

class Answer {
    private final String text;
    private final int position;

    Answer(String text, int position) {
        this.position = position;
        this.text = text;
    }

    String getText() {
        return text;
    }

    int getPosition() {
        return position;
    }
}
