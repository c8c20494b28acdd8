// Stand-in for the TapTap sign-in SDK's AccessToken (com.taptap.sdk): the token handed to onLoginSuccess; the caller reads nothing from it.
package com.taptap.sdk;

public class AccessToken {
}
