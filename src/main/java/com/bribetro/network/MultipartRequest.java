/*
 * Builds a multipart/form-data POST by hand. The URL is resolved through HttpRequest.resolve, and
 * getBodyContentType announces a random boundary. getBody writes each text part, then each file
 * part with the file's bytes, then the closing boundary. The reply is parsed with Gson into
 * replyType and passed to the listener, or passed to the error listener as a ParseError.
 */
package com.bribetro.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Posts a multipart form: a text part for each entry of textParts, and a file part for each entry
 * of fileParts (form field to local file path). The reply is parsed by Gson into the reply class.
 */
public class MultipartRequest<T> extends Request<T> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The boundary is made once per request, so the one in the Content-Type header and the one
     * between the body's parts are the same string.
     */
    private final String boundary = "----" + UUID.randomUUID();
    private final Map<String, String> headers;
    private final Class<T> replyType;
    private final Response.Listener<? super T> listener;
    private final HashMap<String, String> textParts;
    private final HashMap<String, String> fileParts;

    public MultipartRequest(String url, Map<String, String> headers, Class<T> replyType,
                            Response.Listener<? super T> listener,
                            Response.ErrorListener errorListener,
                            HashMap<String, String> textParts, HashMap<String, String> fileParts) {
        super(Method.POST, HttpRequest.resolve(url), errorListener);
        this.headers = headers;
        this.replyType = replyType;
        this.listener = listener;
        this.textParts = textParts;
        this.fileParts = fileParts;
    }

    @Override
    public Map<String, String> getHeaders() {
        // When no headers are given, this returns a fresh empty map, so callers never get null.
        return headers != null ? headers : new HashMap<String, String>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (textParts != null) {
                // Parts follow HashMap iteration order, not insertion order. For the entry tag=x,
                // the part is --<boundary>, a Content-Disposition line with name="tag", a blank
                // line, then x and CRLF.
                for (Map.Entry<String, String> part : textParts.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + part.getKey() + "\"\r\n\r\n" + part.getValue() + "\r\n").getBytes(UTF_8));
                }
            }
            if (fileParts != null) {
                for (Map.Entry<String, String> part : fileParts.entrySet()) {
                    File file = new File(part.getValue());
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + part.getKey() + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
                    // The whole file is read into memory here, so the file must still exist when
                    // Volley asks for the body, not only when the request is created.
                    out.write(Files.readAllBytes(file.toPath()));
                    out.write("\r\n".getBytes(UTF_8));
                }
            }
            // The closing delimiter is the boundary with two trailing dashes. It is written even
            // when both maps are null, which gives a body with no parts.
            out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        } catch (IOException e) {
            // getBody cannot throw the checked IOException, so a missing or unreadable file is
            // rethrown unchecked.
            throw new IllegalStateException("Cannot read a file part", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header, with UTF-8 used when none is
            // named.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new Gson().fromJson(json, replyType),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
