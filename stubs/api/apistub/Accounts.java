/*
 * Stand-in for the app's API server (see ApiStandIn): accounts. Sign-up, log-in, social log-in,
 * one-time codes sent by "SMS" (printed on the console), password reset and change, the profile
 * and its photo, and the session tokens that every call acting for a user must carry.
 */
package apistub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static apistub.ApiStandIn.arr;
import static apistub.ApiStandIn.bad;
import static apistub.ApiStandIn.blank;
import static apistub.ApiStandIn.isEmail;
import static apistub.ApiStandIn.isMobile;
import static apistub.ApiStandIn.mobileKey;
import static apistub.ApiStandIn.obj;
import static apistub.ApiStandIn.str;
import static apistub.ApiStandIn.success;

final class Accounts {
    static final class User {
        String id, firstName, lastName = "", email, mobile, passwordHash, dob, about;
        int gender, mobileVerified, emailVerified;
        JsonObject image;
    }

    private final ApiStandIn api;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Codes sent and not yet used, by purpose, user id and login id. */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(ApiStandIn api) {
        this.api = api;
        api.route("POST", "/v1/user/register", this::signUp);
        api.route("POST", "/v1/user/login", this::logIn);
        api.route("POST", "/v1/user/socialLogin", this::socialLogIn);
        api.route("POST", "/v1/user/forgotPassword", this::forgotPassword);
        api.route("POST", "/v1/user/resetPassword", this::resetPassword);
        api.route("POST", "/v1/user/sendOtp", this::sendCode);
        api.route("POST", "/v1/user/verifyOtp", this::verifyCode);
        api.route("POST", "/v1/user/authenticate", this::quoteLogIn);
        api.route("GET", "/v1/user", call -> arr(profile(user(call))));
        api.route("POST", "/v2/user", this::updateProfile);
        api.route("POST", "/v1/user/changePassword", this::changePassword);
        api.route("POST", "/v1/user/photo/upload", this::uploadPhoto);
        api.route("DELETE", "/v1/user/image/*", this::deletePhoto);
    }

    /** The signed-in user of the call; a missing or unknown API-TOKEN is a 401. */
    User user(Call call) {
        User user = userOrNull(call);
        if (user == null) {
            throw new ApiStandIn.Reply(401, ApiStandIn.errors("API-TOKEN", 401, "Session expired, please log in again"));
        }
        return user;
    }

    User userOrNull(Call call) {
        String token = call.header("API-TOKEN");
        return token == null ? null : users.get(tokens.get(token));
    }

    User byLoginId(String loginId) {
        if (blank(loginId)) {
            return null;
        }
        for (User u : users.values()) {
            if (isEmail(loginId) ? loginId.trim().equalsIgnoreCase(u.email)
                    : u.mobile != null && isMobile(loginId) && mobileKey(loginId).equals(mobileKey(u.mobile))) {
                return u;
            }
        }
        return null;
    }

    private Object signUp(Call call) {
        JsonObject body = call.json();
        String loginId = loginId(body);
        if (byLoginId(loginId) != null) {
            throw bad("loginId", 902, loginId + " is already registered, please log in");
        }
        String password = str(body, "password");
        checkPassword(password);
        String firstName = str(body, "first_name");
        if (blank(firstName)) {
            throw bad("first_name", 904, "Please enter your first name");
        }
        User user = newUser(loginId, firstName.trim(), password);
        sendCode(user, loginId);
        return arr(session(user, "A verification code has been sent to " + loginId));
    }

    private Object logIn(Call call) {
        JsonObject body = call.json();
        User user = known(str(body, "loginId"));
        if (user.passwordHash == null || !user.passwordHash.equals(hash(user, str(body, "password")))) {
            throw bad("password", 901, "The password is incorrect");
        }
        return arr(session(user, "Welcome back, " + user.firstName));
    }

    /** Facebook or Google log-in: the provider vouches for the email, so it is verified; the
     * account is made on first use and has no password until one is set. */
    private Object socialLogIn(Call call) {
        JsonObject body = call.json();
        String email = str(body, "loginId");
        if (!isEmail(email)) {
            throw bad("loginId", 904, "The account has no valid email address");
        }
        User user = byLoginId(email);
        if (user == null) {
            String name = blank(str(body, "first_name")) ? email.substring(0, email.indexOf('@')) : str(body, "first_name");
            user = newUser(email, name.trim(), null);
            user.gender = (int) ApiStandIn.num(body, "gender");
        }
        user.emailVerified = 1;
        return arr(session(user, "Welcome, " + user.firstName));
    }

    private Object forgotPassword(Call call) {
        String loginId = str(call.json(), "loginId");
        sendCode(known(loginId), "reset", loginId);
        return success();
    }

    private Object resetPassword(Call call) {
        JsonObject body = call.json();
        String loginId = str(body, "loginId");
        User user = known(loginId);
        useCode(user, "reset", loginId, str(body, "otp"));
        checkPassword(str(body, "password"));
        user.passwordHash = hash(user, str(body, "password"));
        return success();
    }

    /** Sends a code to the login id (a mobile or an email) of the signed-in user, or of the user
     * named by id, or of the account that owns the login id. */
    private Object sendCode(Call call) {
        JsonObject body = call.json();
        String loginId = loginId(body);
        User user = codeUser(call, body, loginId);
        checkOwner(user, loginId, "loginId");
        sendCode(user, loginId);
        return success();
    }

    /** Checks the code; the login id becomes the user's verified mobile or email. */
    private Object verifyCode(Call call) {
        JsonObject body = call.json();
        String loginId = loginId(body);
        User user = codeUser(call, body, loginId);
        useCode(user, "verify", loginId, str(body, "otp"));
        if (isEmail(loginId)) {
            user.email = loginId.trim();
            user.emailVerified = 1;
        } else {
            user.mobile = loginId.trim();
            user.mobileVerified = 1;
        }
        return success();
    }

    /** The quote flow's log-in: logs in a known email or mobile, or signs up a new one. */
    private Object quoteLogIn(Call call) {
        JsonObject body = call.json();
        String loginId = loginId(body);
        String password = str(body, "password");
        String mobile = str(body, "mobile");
        User user = byLoginId(loginId);
        if (user == null) {
            checkPassword(password);
            if (!blank(mobile) && !isMobile(mobile)) {
                throw bad("mobile", 904, "Please enter a valid mobile number");
            }
            checkOwner(null, mobile, "mobile");
            user = newUser(loginId, loginId.contains("@") ? loginId.substring(0, loginId.indexOf('@')) : loginId, password);
            if (user.mobile == null && !blank(mobile)) {
                user.mobile = mobile.trim();
            }
        } else if (user.passwordHash == null || !user.passwordHash.equals(hash(user, password))) {
            throw bad("password", 901, "The password is incorrect");
        }
        return arr(session(user, null));
    }

    private Object updateProfile(Call call) {
        User user = user(call);
        JsonObject body = call.json();
        String firstName = str(body, "first_name");
        String email = str(body, "email");
        String mobile = str(body, "mobile");
        if (blank(firstName)) {
            throw bad("first_name", 904, "Please enter your first name");
        }
        if (!blank(email) && !isEmail(email)) {
            throw bad("email", 904, "Please enter a valid email address");
        }
        if (!blank(mobile) && !isMobile(mobile)) {
            throw bad("mobile", 904, "Please enter a valid mobile number");
        }
        checkOwner(user, email, "email");
        checkOwner(user, mobile, "mobile");
        if (!same(email, user.email)) {
            user.emailVerified = 0;
        }
        if (!same(mobile, user.mobile)) {
            user.mobileVerified = 0;
        }
        user.firstName = firstName.trim();
        user.lastName = blank(str(body, "last_name")) ? "" : str(body, "last_name").trim();
        user.email = blank(email) ? null : email.trim();
        user.mobile = blank(mobile) ? null : mobile.trim();
        user.gender = (int) ApiStandIn.num(body, "gender");
        user.dob = str(body, "dob");
        user.about = str(body, "about");
        return success();
    }

    private Object changePassword(Call call) {
        User user = user(call);
        JsonObject body = call.json();
        String password = str(body, "password");
        if (user.passwordHash != null && !user.passwordHash.equals(hash(user, str(body, "prevPassword")))) {
            throw bad("prevPassword", 901, "The current password is incorrect");
        }
        checkPassword(password);
        if (body.has("confirmPassword") && !password.equals(str(body, "confirmPassword"))) {
            throw bad("confirmPassword", 904, "The passwords do not match");
        }
        user.passwordHash = hash(user, password);
        return success();
    }

    private Object uploadPhoto(Call call) {
        User user = user(call);
        JsonObject file = api.storeFile(call, call.parts().get("file"));
        if (user.image != null) {
            api.deleteFile(str(user.image, "name"));
        }
        user.image = file;
        return arr(obj("status", "success", "filename", arr(file)));
    }

    private Object deletePhoto(Call call) {
        User user = user(call);
        if (user.image == null || !call.arg(0).equals(str(user.image, "name"))) {
            throw bad("name", 905, "No such photo");
        }
        api.deleteFile(call.arg(0));
        user.image = null;
        return success();
    }

    // ---- helpers

    JsonObject profile(User u) {
        return obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "mobile", u.mobile, "gender", u.gender, "dob", u.dob, "about", u.about,
                "isMobileVerified", u.mobileVerified, "isEmailVerified", u.emailVerified,
                "image", u.image == null ? arr() : arr(u.image), "defval", u.passwordHash == null ? 1 : 0);
    }

    /** A new session: a token for the user, with the profile (AuthResponse and LoginResponse). */
    private JsonObject session(User user, String message) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return obj("token", token, "userProfile", profile(user), "defval", user.passwordHash == null ? 1 : 0,
                "showCar", api.garage.carCount(user) == 0, "msg", message);
    }

    private User newUser(String loginId, String firstName, String password) {
        User user = new User();
        user.id = String.valueOf(1000 + users.size() + 1);
        user.firstName = firstName;
        if (isEmail(loginId)) {
            user.email = loginId.trim();
        } else {
            user.mobile = loginId.trim();
        }
        user.passwordHash = password == null ? null : hash(user, password);
        users.put(user.id, user);
        return user;
    }

    private String loginId(JsonObject body) {
        String loginId = str(body, "loginId");
        if (!isEmail(loginId) && !isMobile(loginId)) {
            throw bad("loginId", 904, "Please enter a valid email address or mobile number");
        }
        return loginId.trim();
    }

    private User known(String loginId) {
        User user = byLoginId(loginId);
        if (user == null) {
            throw bad("loginId", 900, "No account exists for " + loginId);
        }
        return user;
    }

    private User codeUser(Call call, JsonObject body, String loginId) {
        User user = userOrNull(call);
        if (user == null) {
            user = users.get(str(body, "id"));
        }
        if (user == null) {
            user = known(loginId);
        }
        return user;
    }

    private void sendCode(User user, String loginId) {
        sendCode(user, "verify", loginId);
    }

    private void sendCode(User user, String purpose, String loginId) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + "|" + user.id + "|" + key(loginId), code);
        api.send(loginId.trim(), code + " is your verification code. It is valid for one use.");
    }

    private void useCode(User user, String purpose, String loginId, String code) {
        String key = purpose + "|" + user.id + "|" + key(loginId);
        if (blank(code) || !code.trim().equals(codes.get(key))) {
            throw bad("otp", 903, "The verification code is incorrect");
        }
        codes.remove(key);
    }

    private static String key(String loginId) {
        return isEmail(loginId) ? loginId.trim().toLowerCase() : mobileKey(loginId);
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw bad("password", 904, "The password must have at least 6 characters");
        }
    }

    private void checkOwner(User user, String loginId, String param) {
        User owner = byLoginId(loginId);
        if (owner != null && owner != user) {
            throw bad(param, 902, loginId + " belongs to another account");
        }
    }

    private static boolean same(String a, String b) {
        return blank(a) ? blank(b) : !blank(b) && key(a).equals(key(b));
    }

    private static String hash(User user, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((user.id + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
