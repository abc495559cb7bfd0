/*
 * Reports a clicked answer with its index, and dismissal of the first page.
 */
package com.welretia;

interface AnswerClickListener {
    void clicked(int index, Answer answer);

    void firstPageDismissed();
}
