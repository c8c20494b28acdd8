package com.bravitor.account.jsbridge;

/**
 * A String handed to a page's JavaScript function by ServerCallback.
 */
public class MarshallableString {

    private final String value;

    public MarshallableString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
