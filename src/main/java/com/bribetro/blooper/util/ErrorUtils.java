/*
 * Helpers for the report pipeline: buildRecord turns a Throwable into an ExceptionRecord carrying
 * its printed stack trace, trimOrEmpty maps null and empty strings to an empty string and trims
 * the rest, and isAcceptedStatus decides whether a send succeeded.
 */
package com.bribetro.blooper.util;

import com.bribetro.blooper.logging.BlooperLog;
import com.bribetro.blooper.model.ExceptionRecord;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

public final class ErrorUtils {

    public static ExceptionRecord buildRecord(Throwable error, String source) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        error.printStackTrace(printWriter);

        ExceptionRecord record = new ExceptionRecord();
        String tag = trimOrEmpty(source);
        record.tag = lastTag(tag);
        record.count = "1";
        record.timestamp = System.currentTimeMillis() / 1000;
        record.type = error != null ? error.getClass().getName() : "unknown_type";
        record.message = error.getMessage();
        record.code = "0";
        record.file = tag;
        record.line = 0;
        record.stackTrace = stringWriter.toString();

        BlooperLog.info(stringWriter.toString());
        return record;
    }

    public static String trimOrEmpty(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        return s.trim();
    }

    /**
     * Only 202 and 204 count as accepted, so a plain 200 is treated as a failure.
     */
    public static boolean isAcceptedStatus(int code) {
        return code == 202 || code == 204;
    }

    // Returns the last dot-separated segment of the source name.
    private static String lastTag(String source) {
        // An empty source gives "unknown_tag". For "a.b.c" there are 3 tokens, the loop skips 2
        // and "c" is returned; StringTokenizer skips empty tokens, so "a.b." yields "b".
        String result = "unknown_tag";
        if (!source.isEmpty()) {
            StringTokenizer tokenizer = new StringTokenizer(source, ".");
            int total = tokenizer.countTokens();
            if (total != 1) {
                for (int i = 0; i < total - 1; i++) {
                    if (tokenizer.hasMoreTokens()) {
                        tokenizer.nextToken();
                    }
                }
            }
            if (tokenizer.hasMoreTokens()) {
                result = tokenizer.nextToken();
            }
        }
        return result;
    }
}
