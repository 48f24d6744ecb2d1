package com.dalvavel.app.api;

import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import apistub.ApiStandIn;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.authenticate.model.AuthResponse;
import com.dalvavel.app.authenticate.model.RegisterRequest;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;

import org.junit.After;
import org.junit.Before;

import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.Map;

/** Base of the API tests: a stand-in on a free loopback port, the app pointed at it, and calls
 * made through RequestFactory and each request's own execute. */
public abstract class ApiTestSupport {
    protected ApiStandIn api;

    /** What one request reported back. */
    public static final class Result implements RequestCallback {
        public ResponseItem[] items;
        public ErrorDetail[] errors;
        public Exception failure;
        public boolean done;

        @Override
        public void onStatusChanged(int status) {
        }

        @Override
        public void onFailure(Exception exception, int requestType) {
            failure = exception;
            done = true;
        }

        @Override
        public void onItemsLoaded(ResponseItem[] items, int requestType) {
            this.items = items;
            done = true;
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errors, int requestType) {
            this.errors = errors;
            done = true;
        }

        /** The first error's code; fails when the call did not answer with an error. */
        public String code() {
            return errors[0].code;
        }
    }

    @Before
    public void startStandIn() throws Exception {
        api = ApiStandIn.start(0);
        System.setProperty("api.server", "http://127.0.0.1:" + api.port());
    }

    @After
    public void stopStandIn() {
        // The app's queued background work finishes against this test's stand-in, not the next one's.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        TestSupport.waitFor(() -> drained.getCount() == 0);
        System.clearProperty("api.server");
        api.stop();
    }

    /** Runs request type code with the arguments and waits for its callback. */
    public static Result call(int code, Object... args) {
        Result result = new Result();
        RequestFactory.createRequest(code, result).execute(args);
        TestSupport.waitFor(() -> result.done);
        return result;
    }

    /** Starts request type code for requests that report only through what they store. */
    public static void start(int code, Object... args) {
        RequestFactory.createRequest(code, new Result()).execute(args);
    }

    /** Runs the request and returns its items, failing on an error or failure. */
    @SuppressWarnings("unchecked")
    public static <T> T items(int code, Object... args) {
        Result result = call(code, args);
        assertNull(result.errors == null ? null : result.errors[0].message, result.errors);
        assertNull(result.failure);
        return (T) result.items;
    }

    /** A JSON body from name/value pairs, for bodies whose model class is not in the build yet. */
    public static Map<String, Object> body(Object... pairs) {
        Map<String, Object> body = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /** The code last sent to the login id, read off the stand-in's SMS (or mail) message. */
    public String codeSentTo(String loginId) {
        return api.lastMessageTo(loginId).replaceAll(".*: (\\d{6}) .*", "$1");
    }

    /** Signs up a new user and keeps the token, as the screens do. */
    public static AuthResponse signIn(String loginId) {
        RegisterRequest register = new RegisterRequest();
        register.loginId = loginId;
        register.password = "secret1";
        register.firstName = "Asha";
        register.source = 1;
        AuthResponse auth = ApiTestSupport.<AuthResponse[]>items(1, register)[0];
        UserPreferences.setToken(auth.token);
        return auth;
    }
}
