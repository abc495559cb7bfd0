package com.welretia;

import android.content.Context;
import android.support.annotation.StringRes;

/**
 * A plan the user can buy: its id on the server and the name the payments screen shows.
 */
class Plan {
    private final int id;
    private final String name;

    Plan(Context context, int id, @StringRes int name) {
        this.id = id;
        this.name = context.getString(name);
    }

    int getId() {
        return id;
    }

    String getName() {
        return name;
    }
}
