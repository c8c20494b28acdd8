// Stand-in for the TapTap sign-in SDK's AccountGlobalError (com.taptap.sdk): a login error the caller shows with toString().
package com.taptap.sdk;

public class AccountGlobalError {
    private final String message;

    AccountGlobalError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AccountGlobalError{" + message + "}";
    }
}
