/*
 * Plain holder for one outgoing report: source, user id, app id, environment and exception list,
 * all starting as null.
 */
package com.bribetro.blooper.network;

import com.bribetro.blooper.model.ErrorReport;
import com.bribetro.blooper.model.ExceptionList;

public final class ReportPayload {
    public String source = null;
    public String uid = null;
    public String appId = null;
    public ErrorReport environment = null;
    public ExceptionList exceptions = null;
}
