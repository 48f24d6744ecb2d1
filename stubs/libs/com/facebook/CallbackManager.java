// Stand-in for the Facebook SDK 4.x (CallbackManager): the handle that LoginManager keeps a login
// callback under. The stand-in's login answers without starting an activity, so no activity
// result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
