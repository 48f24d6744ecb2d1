/*
 * Pairs the shared DatabaseHelper with an empty ExceptionList; before init the context is null, so
 * the helper is null unless it was already created.
 */
package com.bribetro.blooper.report;

import com.bribetro.blooper.Blooper;
import com.bribetro.blooper.model.ExceptionList;
import com.bribetro.blooper.storage.DatabaseHelper;
import com.bribetro.blooper.storage.ExceptionDao;

public final class ExceptionDaoFactory {
    public static ExceptionDao create() {
        return new ExceptionDao(DatabaseHelper.getInstance(Blooper.getContext()), new ExceptionList());
    }
}
