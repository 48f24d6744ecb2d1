// Stand-in for the Facebook SDK 4.x (CallbackManager): the handle that LoginManager keeps a login
// callback under.
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
