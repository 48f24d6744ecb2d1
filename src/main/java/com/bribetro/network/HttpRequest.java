/*
 * Wraps the shared Volley queue for JSON calls. sendRequest resolves the URL through resolve,
 * wraps the body, reply class and headers in a GsonRequest and queues it; sendRequestWithParams
 * first adds query parameters and then posts through the same path. On the way back, GsonRequest
 * parses the reply into the reply class and hands the object to the listener, or hands a
 * ParseError to the error listener. A tag given to sendRequest lets cancelAll drop the queued
 * requests that carry it.
 */
package com.bribetro.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Sends a JSON request on the shared Volley queue: the body goes out as Gson JSON with the given
 * headers, and the reply is parsed by Gson into the reply class before it reaches the listener.
 */
public class HttpRequest {
    /**
     * The setting that points every API host at another server: a system property holding a
     * scheme, host and port such as http://127.0.0.1:8080. Unset, each URL is used as it is.
     */
    public static final String API_SERVER = "api.server";
    /**
     * One Gson instance writes every body and parses every reply; Gson instances are thread-safe,
     * so Volley's network threads can share it.
     */
    private static final Gson GSON = new Gson();
    public final RequestQueue requestQueue;

    public HttpRequest(Context context) {
        // The queue is taken once, at construction, so this object keeps it even if VolleyManager
        // later builds a new queue for another application context.
        requestQueue = VolleyManager.getInstance(context).getRequestQueue();
    }

    /** The URL with the scheme, host and port of the API_SERVER setting, if it is set. */
    public static String resolve(String url) {
        String server = System.getProperty(API_SERVER);
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri target = Uri.parse(server);
        return Uri.parse(url).buildUpon().scheme(target.getScheme())
                .encodedAuthority(target.getEncodedAuthority()).build().toString();
    }

    public void sendRequest(int method, String url, Object body, Class<?> replyType,
                            Map<String, String> headers, Response.Listener<Object> listener,
                            Response.ErrorListener errorListener) {
        sendRequest(method, url, body, replyType, headers, listener, errorListener, null);
    }

    public void sendRequest(int method, String url, Object body, Class<?> replyType,
                            Map<String, String> headers, Response.Listener<Object> listener,
                            Response.ErrorListener errorListener, String tag) {
        // The URL is resolved at send time, so a change to the API_SERVER property affects every
        // request queued after it.
        GsonRequest request = new GsonRequest(method, resolve(url), body, replyType, headers,
                listener, errorListener);
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /** Posts the body with each of the params added to the URL's query. */
    public void sendRequestWithParams(String url, Object body, Class<?> replyType,
                                      Map<String, String> headers, Map<?, ?> params,
                                      Response.Listener<Object> listener,
                                      Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                // Keys and values go through String.valueOf, so a null becomes the text "null";
                // Uri.Builder encodes each pair and appends it after any query the URL already
                // has.
                builder.appendQueryParameter(String.valueOf(entry.getKey()),
                        String.valueOf(entry.getValue()));
            }
        }
        sendRequest(Request.Method.POST, builder.build().toString(), body, replyType, headers,
                listener, errorListener);
    }

    public void cancelAll(String tag) {
        requestQueue.cancelAll(tag);
    }

    private static final class GsonRequest extends Request<Object> {
        private final Object body;
        private final Class<?> replyType;
        private final Map<String, String> headers;
        private final Response.Listener<Object> listener;

        GsonRequest(int method, String url, Object body, Class<?> replyType,
                    Map<String, String> headers, Response.Listener<Object> listener,
                    Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.body = body;
            this.replyType = replyType;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // With no headers given, Volley's own default headers are used.
            return headers != null ? headers : super.getHeaders();
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // A null body sends no request body; any other object is written as Gson JSON in
            // UTF-8, the charset that getBodyContentType declares.
            return body == null ? null : GSON.toJson(body).getBytes(Charset.forName("UTF-8"));
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the reply's Content-Type header, with UTF-8 used when
                // none is named.
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success((Object) GSON.fromJson(json, replyType),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any failure, such as malformed JSON or JSON that does not fit replyType, reaches
                // the error listener as a ParseError rather than reaching the listener.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object response) {
            // The queue's default delivery calls this on the main thread; a request built without
            // a listener drops the parsed reply.
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }
}
