/*
 * Parcelable wrapper around an int array of answers.
 */
package com.welretia;

import android.os.Parcel;
import android.os.Parcelable;

class AnswerList implements Parcelable {
    private final int[] answers;

    /**
     * Keeps the caller's array itself, and getAll hands that same array back, so edits on either
     * side show through.
     */
    AnswerList(int answers[]) {
        this.answers = answers;
    }

    /**
     * Always reads into three slots. Parcel.readIntArray throws when the written length differs,
     * so only three-element lists survive a parcel round trip.
     */
    private AnswerList(Parcel source) {
        answers = new int[3];
        source.readIntArray(answers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(answers);
    }

    public static final Parcelable.Creator<AnswerList> CREATOR = new Parcelable.Creator<AnswerList>() {
        public AnswerList createFromParcel(Parcel in) {
            return new AnswerList(in);
        }

        public AnswerList[] newArray(int size) {
            return new AnswerList[size];
        }
    };

    int get(int index) {
        return answers[index];
    }

    int length() {
        return answers.length;
    }

    public int[] getAll() {
        return answers;
    }
}
