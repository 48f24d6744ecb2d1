/*
 * Stand-in for the app's API server (see ApiStandIn): settings and version info from the seed,
 * feedback, device registrations and notification push status, and the crash reporter's log
 * endpoint, which keeps each report and accepts it with 202.
 */
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static apistub.ApiStandIn.arr;
import static apistub.ApiStandIn.bad;
import static apistub.ApiStandIn.blank;
import static apistub.ApiStandIn.list;
import static apistub.ApiStandIn.num;
import static apistub.ApiStandIn.obj;
import static apistub.ApiStandIn.str;
import static apistub.ApiStandIn.success;

final class AppService {
    private final ApiStandIn api;
    private final Map<String, JsonObject> devices = new HashMap<>();

    AppService(ApiStandIn api) {
        this.api = api;
        api.route("POST", "/v1/settings", this::settings);
        api.route("GET", "/v1/versionInfo", call -> arr(obj("text", str(version(), "text"),
                "forceUpdate", version().get("forceUpdate"))));
        api.route("POST", "/v1/feedback", this::feedback);
        api.route("POST", "/v1/registerDevice", this::registerDevice);
        api.route("POST", "/v1/mobile/pushStatus", this::pushStatus);
        api.route("POST", "/errLogger.php", this::crashReport);
    }

    private JsonObject version() {
        return api.seed.getAsJsonObject("version");
    }

    /** The sync flags (1: the data changed after the app's last sync time sent), the seeded
     * intervals and deal setting, and the latest version code. */
    private Object settings(Call call) {
        JsonObject body = call.json();
        JsonObject out = obj("androidVersion", version().get("androidVersion"));
        for (String key : new String[]{"browseCategory", "fetchCarBrandModel", "catAccessory", "catWheel", "catService", "catBattery"}) {
            out.addProperty(key, num(body, key) < api.seededAt ? 1 : 0);
        }
        for (Map.Entry<String, JsonElement> interval : api.seed.getAsJsonObject("settings").entrySet()) {
            out.add(interval.getKey(), interval.getValue());
        }
        return arr(out);
    }

    private Object feedback(Call call) {
        JsonObject body = call.json();
        if (blank(str(body, "comment"))) {
            throw bad("comment", 904, "Please write your feedback");
        }
        if (!blank(str(body, "email")) && !ApiStandIn.isEmail(str(body, "email"))) {
            throw bad("email", 904, "Please enter a valid email address");
        }
        Accounts.User user = api.accounts.userOrNull(call);
        body.addProperty("userId", user == null ? null : user.id);
        api.keep("feedback", body);
        return success();
    }

    /** Keeps the push token of a device: "success" for a new device, "update" for a known one. */
    private Object registerDevice(Call call) {
        JsonObject body = call.json();
        if (blank(str(body, "deviceId")) || blank(str(body, "token"))) {
            throw bad(blank(str(body, "deviceId")) ? "deviceId" : "token", 904, "A device id and a token are required");
        }
        JsonObject known = devices.put(str(body, "deviceId"), body);
        api.keep("device", body);
        return arr(obj("status", known == null ? "success" : "update"));
    }

    private Object pushStatus(Call call) {
        JsonObject body = call.json();
        if (list(body, "data").size() == 0) {
            throw bad("data", 904, "No notification status was sent");
        }
        for (JsonElement item : list(body, "data")) {
            JsonObject status = item.getAsJsonObject().deepCopy();
            status.addProperty("deviceId", call.header("API-DEVICE-ID"));
            api.keep("push", status);
        }
        return success();
    }

    private Object crashReport(Call call) {
        JsonObject report;
        try {
            report = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw bad(null, 904, "The report is not JSON");
        }
        if (blank(str(report, "appId")) || list(report, "exceptions").size() == 0) {
            throw bad(blank(str(report, "appId")) ? "appId" : "exceptions", 904, "A report needs an appId and exceptions");
        }
        api.keep("crash", report);
        throw new ApiStandIn.Reply(202, obj("status", "accepted", "exceptions", list(report, "exceptions").size()));
    }
}
