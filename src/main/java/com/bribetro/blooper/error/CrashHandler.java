package com.bribetro.blooper.error;

import com.bribetro.blooper.logging.BlooperLog;
import com.bribetro.blooper.model.ExceptionRecord;
import com.bribetro.blooper.report.ExceptionDaoFactory;
import com.bribetro.blooper.storage.ExceptionDao;
import com.bribetro.blooper.util.ErrorUtils;

/**
 * Installed by Blooper.init as the process-wide default uncaught exception handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler = null;

    /**
     * handler is the previous default and may be null.
     */
    public CrashHandler(Thread.UncaughtExceptionHandler handler) {
        defaultHandler = handler;
    }

    /**
     * Saves the exception to the Database and then kills the process.
     */
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // Saves the record with a null tag, then kills its own process. If building or saving
        // throws, the error is logged and the previous handler is invoked, or the process is
        // killed when there is none.
        try {
            ExceptionRecord exceptionRecord = ErrorUtils.buildRecord(e, null);
            System.out.println("Exception");
            ExceptionDaoFactory.create();
            ExceptionDao.save(exceptionRecord);
            // quiet crash the application
            android.os.Process.killProcess(android.os.Process.myPid());

        } catch (Exception exception) {
            BlooperLog.errorWithThrowable("Exception : ", exception);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
