// Stand-in for the channel SDK (sign-in, payment, exit): not the real SDK; written from the calls
// in QuickProxy. The signed-in user that User.login hands to LoginNotifier.onSuccess.
package com.jwuc.entity;

public class UserInfo {

    private String uid;
    private String userName;
    private String token;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
