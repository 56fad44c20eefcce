// Stands in for com.facebook.login.LoginResult of the Facebook SDK; made for a login of the account a
// test set (the current AccessToken).
package com.facebook.login;

public final class LoginResult {
    public LoginResult() {
    }
}
