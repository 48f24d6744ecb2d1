// Stand-in for the Facebook SDK 4.x (FacebookAuthorizationException): a login that was refused.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
