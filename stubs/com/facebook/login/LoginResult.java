// Stands in for com.facebook.login.LoginResult of the Facebook SDK; the login stand-in never
// succeeds, so none is ever made.
package com.facebook.login;

public final class LoginResult {
    private LoginResult() {
    }
}
