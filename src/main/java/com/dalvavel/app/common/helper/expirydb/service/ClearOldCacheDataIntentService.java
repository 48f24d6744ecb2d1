/*
 * Deletes all rows from six content provider tables whenever any intent arrives, working on the
 * IntentService worker thread and ignoring the intent's contents.
 */
package com.dalvavel.app.common.helper.expirydb.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;

public class ClearOldCacheDataIntentService  extends IntentService{

    public ClearOldCacheDataIntentService()
    {
        // The name passed to super only labels the worker thread.
        super("ClearDbService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null selection and null arguments make each delete remove every row of its table, and
        // the returned counts are discarded.
        RpmApplication.appContext.getContentResolver().delete(ProviderUris.srpUri, null, null);
        RpmApplication.appContext.getContentResolver().delete(ProviderUris.jdUri, null, null);
        RpmApplication.appContext.getContentResolver().delete(ProviderUris.dealsUri, null, null);
        RpmApplication.appContext.getContentResolver().delete(ProviderUris.totalReviewUri, null, null);
        RpmApplication.appContext.getContentResolver().delete(ProviderUris.writeReviewUri, null, null);
        RpmApplication.appContext.getContentResolver().delete(ProviderUris.expiryTableTimeUri, null, null);

    }
}
