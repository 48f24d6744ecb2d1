package com.dalvavel.app.find.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started once, on the first launch: fills the browse categories that the Find tab lists, before
 * any settings sync asks for them.
 */
public class SeedDataIntentService extends IntentService {

    public SeedDataIntentService() {
        super("SeedDataIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startService(new Intent(this, SyncBrowseCategoriesService.class));
    }
}
