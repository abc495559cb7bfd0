/*
 * Email-and-password login in which check and authenticate both call UsersAPI.check with the same
 * credentials, the same account type and this object as callback. The two calls differ only in the
 * boolean flag: check passes true and authenticate passes false.
 */
package com.welretia;

import android.content.Context;
import android.content.Intent;

class EmailLogin extends LoginManager {
    private final UsersAPI users;

    EmailLogin(Context context, String address, String password,
               OnAuthenticationResult listener) {
        super(context, address, password, listener);
        users = new UsersAPI(progressHandler);
    }

    @Override
    void check() {
        users.check(getContext(), username, password, getType(), true,
                this);
    }

    @Override
    void authenticate() {
        users.check(getContext(), username, password, getType(), false, this);
    }

    @Override
    AccountType getType() {
        return AccountType.Email;
    }

    /**
     * No Intent result is read for this account type.
     */
    @Override
    void getAccessToken(Intent data) {
        //do nothing
    }
}
