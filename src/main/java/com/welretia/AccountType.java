/*
 * Lists the sign-in kinds, each mapped by getId to an account type string. toString returns that
 * string, so Invalid yields null.
 */
package com.welretia;

enum AccountType {
    Email,
    Facebook,
    Twitter,
    Google,
    Invalid;

    @Override
    public String toString() {
        return getId();
    }

    String getId() {
        switch (this) {
            case Email:
                return "com.ai-roulethor.login";
            case Facebook:
                return "com.facebook.auth.login";
            case Twitter:
                return "com.twitter.android.auth.login";
            case Google:
                return "com.google";
            case Invalid:
            default:
                return null;
        }
    }
}
