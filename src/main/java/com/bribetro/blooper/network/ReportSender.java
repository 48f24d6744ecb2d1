/*
 * Turns a ReportPayload into one JSON object, POSTs it to a configurable endpoint and returns the
 * HTTP status. send builds the JSON, postPayload writes it over a connection from openConnection,
 * and readBody drains the reply when the server accepts it. The endpoint comes from a static field
 * written by setEndpoint and is passed through HttpRequest.resolve before a connection opens. A
 * failure in building, connecting or writing is logged and leaves the status at 500, which callers
 * treat as a rejection because only 202 and 204 count as accepted.
 */
package com.bribetro.blooper.network;

import com.bribetro.blooper.Blooper;
import com.bribetro.network.HttpRequest;
import com.bribetro.blooper.util.ErrorUtils;
import com.bribetro.blooper.logging.BlooperLog;
import com.bribetro.blooper.model.AppInfo;
import com.bribetro.blooper.model.ErrorReport;
import com.bribetro.blooper.model.ExceptionRecord;
import com.bribetro.blooper.model.ProcessInfo;
import com.bribetro.blooper.model.ThreadInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportSender {

    /**
     * Shared by every call; it stays null until setEndpoint writes it.
     */
    private static String endpointUrl = null;

    public static int send(ReportPayload payload) {
        // Starts at 500 so that an exception while building the JSON reaches the caller as a
        // status that isAcceptedStatus rejects.
        int accepted = 500;

        try {
            BlooperLog.info("Hit Webservice");

            // The top-level keys are source, appId and uId; the JSON key uId is spelled
            // differently from the payload field uid.
            JSONObject root = new JSONObject();
            root.put("source", ErrorUtils.trimOrEmpty(payload.source));
            root.put("appId", ErrorUtils.trimOrEmpty(payload.appId));
            root.put("uId", ErrorUtils.trimOrEmpty(payload.uid));

            ErrorReport env = payload.environment;
            // Each environment section is written only when its object is non-null, so a missing
            // part drops its key instead of writing null.
            if (env != null) {
                JSONObject envObj = new JSONObject();

                ProcessInfo proc = env.process;
                if (proc != null) {
                    JSONObject os = new JSONObject();
                    os.put("name", ErrorUtils.trimOrEmpty(proc.processName));
                    // The JSON names define the wire format: os.version is filled from the process
                    // object's cpuUsage field and app.version from the thread object's threadName.
                    os.put("version", proc.cpuUsage);
                    envObj.put("os", os);
                }

                ThreadInfo thread = env.thread;
                if (thread != null) {
                    JSONObject app = new JSONObject();
                    // Written without trimOrEmpty, so a null threadName makes org.json drop the
                    // version key instead of writing an empty string.
                    app.put("version", thread.threadName);
                    envObj.put("app", app);
                }

                AppInfo device = env.app;
                if (device != null) {
                    JSONObject dev = new JSONObject();
                    dev.put("name", ErrorUtils.trimOrEmpty(device.packageName));
                    envObj.put("device", dev);
                }

                root.put("environment", envObj);
            }

            // A null list or a null records array leaves out the exceptions key; an empty array
            // still writes an empty JSON array.
            if (payload.exceptions != null) {
                ExceptionRecord[] errors = payload.exceptions.records;
                if (errors != null) {
                    JSONArray exceptionsArr = new JSONArray();
                    int len = errors.length;
                    for (int i = 0; i < len; i++) {
                        JSONObject err = new JSONObject();
                        // String fields go through trimOrEmpty, so null becomes an empty string;
                        // count, timestamp, code and line are written as they are stored.
                        err.put("tag", ErrorUtils.trimOrEmpty(errors[i].tag));
                        err.put("count", errors[i].count);
                        err.put("timestamp", errors[i].timestamp);
                        err.put("type", ErrorUtils.trimOrEmpty(errors[i].type));
                        err.put("message", ErrorUtils.trimOrEmpty(errors[i].message));
                        err.put("code", errors[i].code);
                        err.put("file", ErrorUtils.trimOrEmpty(errors[i].file));
                        err.put("line", errors[i].line);
                        err.put("stackTrace", ErrorUtils.trimOrEmpty(errors[i].stackTrace));
                        exceptionsArr.put(err);
                    }
                    root.put("exceptions", exceptionsArr);
                }
            }

            String jsonPayload = root.toString();
            BlooperLog.info("Request : " + jsonPayload);
            // Reached only if the whole JSON was built without an exception; the status from
            // postPayload is returned unchanged.
            accepted = postPayload(jsonPayload);

        } catch (Exception e) {
            BlooperLog.infoWithThrowable("Exception : ", e);
        }
        return accepted;
    }

    /**
     * Joins the reply lines with no separator, so line breaks are dropped; on a read error it
     * returns whatever was read so far.
     */
    private static String readBody(final InputStream input) {
        StringBuilder body = new StringBuilder();
        try {
            InputStreamReader reader = new InputStreamReader(input);
            BufferedReader buffered = new BufferedReader(reader);
            String line;
            while ((line = buffered.readLine()) != null) {
                body.append(line);
            }
            buffered.close();
            reader.close();
        } catch (Exception e) {
            BlooperLog.errorWithThrowable("Exception : ", e);
        }
        return body.toString();
    }

    /**
     * Takes effect on the next postPayload, which reads the static field each time it opens a
     * connection.
     */
    public static void setEndpoint(String url) {
        endpointUrl = url;
    }

    /**
     * Copies each entry of the configured extras map into a request header; a null map adds no
     * headers.
     */
    private static void applyHeaders(HttpURLConnection conn) {
        Map<String, String> headers = Blooper.getConfig().extras;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry != null) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Writes the body, then reads the status; on 202 or 204 it reads the reply only to log it, and
     * any other code is just logged. If openConnection returned null, nothing is sent and 500
     * comes back.
     */
    private static int postPayload(String payload) {
        int statusCode = 500;
        HttpURLConnection conn = openConnection(HttpRequest.resolve(endpointUrl));
        String result = null;

        if (conn != null) {
            try {
                OutputStream out = conn.getOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(out);
                writer.write(payload);
                writer.flush();
                writer.close();

                // If the write or getResponseCode throws, statusCode stays at 500 and the caller
                // treats the send as rejected.
                statusCode = conn.getResponseCode();
                if (ErrorUtils.isAcceptedStatus(statusCode)) {
                    InputStream responseStream = conn.getInputStream();
                    result = readBody(responseStream);
                    responseStream.close();
                    BlooperLog.info("Sent Successfully. Response code received " + statusCode);
                } else {
                    BlooperLog.error("Response code must be either 202 or 204. Received response code is " + statusCode);
                }
            } catch (IOException e) {
                BlooperLog.errorWithThrowable("Socket Time Out Exception", e);
            } catch (Exception e) {
                BlooperLog.errorWithThrowable("Exception : ", e);
            } finally {
                // Runs on success and on every caught failure, so the connection is released on
                // each path through the try.
                conn.disconnect();
            }
        }

        // result stays null unless the status was 202 or 204.
        BlooperLog.info("Response : " + result);
        return statusCode;
    }

    /**
     * Connect and read timeouts are 30 seconds each. Headers are set before connect because
     * request properties cannot be changed after connecting, and enabling output makes
     * HttpURLConnection send the later write as a POST. If connect throws, the object is still
     * returned and the write in postPayload fails inside its own catch; null comes back only when
     * the URL or the connection object could not be created.
     */
    private static HttpURLConnection openConnection(final String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            applyHeaders(conn);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
        } catch (IOException ioe) {
            BlooperLog.errorWithThrowable("Connection Time Out Exception", ioe);
        } catch (Exception e) {
            BlooperLog.infoWithThrowable("Exception : ", e);
        }
        return conn;
    }
}
