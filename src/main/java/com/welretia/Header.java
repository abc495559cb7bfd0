package com.welretia;

@SuppressWarnings("WeakerAccess")
final class Header {
    private final String mValue;
    private final String mName;

    public Header(String name, String value) {
        mValue = value;
        mName = name;
    }

    String getName() {
        return mName;
    }

    String getValue() {
        return mValue;
    }
}
