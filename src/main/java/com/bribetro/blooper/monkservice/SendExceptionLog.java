package com.bribetro.blooper.monkservice;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.bribetro.blooper.Blooper;
import com.bribetro.blooper.network.ReportPayload;
import com.bribetro.blooper.network.ReportSender;
import com.bribetro.blooper.util.ErrorUtils;
import com.bribetro.blooper.logging.BlooperLog;
import com.bribetro.blooper.model.AppInfo;
import com.bribetro.blooper.model.BuildConstants;
import com.bribetro.blooper.model.ErrorReport;
import com.bribetro.blooper.model.ExceptionList;
import com.bribetro.blooper.model.ProcessInfo;
import com.bribetro.blooper.model.ThreadInfo;
import com.bribetro.blooper.report.ExceptionDaoFactory;
import com.bribetro.blooper.storage.ExceptionDao;

/**
 * Runs on the IntentService worker thread. It sends all stored exceptions in one report and removes
 * the sent rows only once the server accepts it.
 */
public class SendExceptionLog extends IntentService {

	public SendExceptionLog() {
		super("service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			ExceptionDao dao = ExceptionDaoFactory.create();
			// Highest rowid before loading, so that only rows that may have been loaded are deleted.
			long lastRowId = dao.helper != null ? DatabaseUtils.longForQuery(dao.helper.getReadableDatabase(),
					"SELECT IFNULL(MAX(rowid), 0) FROM blooper_exception", null) : 0;
			// loadAll is static. dao is kept only for its helper, which the query above and the delete below use.
			ExceptionList exceptions = ExceptionDao.loadAll();
			if (exceptions.records != null && exceptions.records.length > 0) {
				BlooperLog.info("Web service hit");
				ReportPayload request = new ReportPayload();
				request.source = "app";

				Blooper.getConfig();
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(Blooper.getContext());
				String uid = prefs.getString("uid", "");
				request.uid = ErrorUtils.trimOrEmpty(uid);
				request.appId = ErrorUtils.trimOrEmpty(Blooper.getConfig().appId);

				// These holders carry other values: processName holds the OS name, cpuUsage the
				// SDK level, threadName the app version name, and packageName the device model.
				ErrorReport env = new ErrorReport();
				ProcessInfo processInfo = new ProcessInfo();
				processInfo.processName = "android";
				processInfo.cpuUsage = BuildConstants.sdkInt;

				ThreadInfo appInfo = new ThreadInfo();
				// If this throws, the catch below logs it and nothing is sent.
				appInfo.threadName = Blooper.getContext().getPackageManager()
						.getPackageInfo(Blooper.getContext().getPackageName(), 0).versionName;

				AppInfo deviceInfo = new AppInfo();
				deviceInfo.packageName = BuildConstants.model;

				env.thread = appInfo;
				env.process = processInfo;
				env.app = deviceInfo;
				request.environment = env;
				request.exceptions = exceptions;

				new ReportSender();
				int statusCode = ReportSender.send(request);
				// Rows are deleted only after 202 or 204. Otherwise they stay for the next run.
				if (ErrorUtils.isAcceptedStatus(statusCode)) {
					if (dao.helper != null) {
						SQLiteDatabase db = dao.helper.getWritableDatabase();
						if (db != null) {
							// Removes only rows stored before loadAll ran; later rows stay for the next run.
							db.delete("blooper_exception", "rowid <= ?",
									new String[] { String.valueOf(lastRowId) });
						} else {
							BlooperLog
									.error("Exception : Database deletion Error");
						}
					} else {
						BlooperLog
								.error("Exception : Data base writable permission Error");
					}
				}

			} else {
				BlooperLog.warn("No Exception in db, Web service cancel");
			}
		} catch (Exception e) {
			// Failures are logged and swallowed. Before the delete, stored rows are kept.
			BlooperLog.errorWithThrowable("Exception : ", e);
		}
	}
}
