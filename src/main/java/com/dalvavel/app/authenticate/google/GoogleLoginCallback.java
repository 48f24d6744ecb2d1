/*
 * Receives a loaded Plus person with the account id and name, or an error message.
 */
package com.dalvavel.app.authenticate.google;

public interface GoogleLoginCallback {

    void onPersonLoaded(com.google.android.gms.plus.model.people.Person person, String accountId, String accountName);
    void onError(String errorMessage);
}
