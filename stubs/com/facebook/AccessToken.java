// Stands in for com.facebook.AccessToken of the Facebook SDK. There is no current token until the
// Facebook sign-in stand-in logs in the account a test set; the token then carries that account's
// name and email, which the Graph stand-in answers.
package com.facebook;

import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;
    final String name, email;

    public AccessToken(String name, String email, Set<String> permissions) {
        this.token = UUID.randomUUID().toString();
        this.permissions = permissions;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only the static field is set here, whereas the Facebook SDK also caches the token and
     * notifies listeners of the change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
