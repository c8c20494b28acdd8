/*
 * Plain holder of an account's fields. uid, accountName, birthday, authState, openId, sign and ts
 * are public and also have setters. password, phoneNumber and token are private and set through
 * setters, and of these only token can be read back, through getToken.
 */
package com.bravitor.account.listener;

public class YDAccountModel {
    public String uid;
    public String accountName;
    public String birthday;
    public int authState;
    public String openId;
    public String sign;
    public String ts;
    private String password;
    private String phoneNumber;
    private String token;

    public String getToken() {
        return token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAuthState(int authState) {
        this.authState = authState;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
