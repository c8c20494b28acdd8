// Stand-in for the TapTap sign-in SDK's Profile (com.taptap.sdk): the signed-in player's openid and name.
package com.taptap.sdk;

public class Profile {
    private final String openid;
    private final String name;

    Profile(String openid, String name) {
        this.openid = openid;
        this.name = name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Profile{openid=" + openid + ", name=" + name + "}";
    }
}
