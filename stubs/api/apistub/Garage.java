/*
 * Stand-in for the app's API server (see ApiStandIn): the user's cars (profiles), their photo and
 * documents, the car brand and model lists and the warning-light indicators of each model.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static apistub.ApiStandIn.arr;
import static apistub.ApiStandIn.bad;
import static apistub.ApiStandIn.blank;
import static apistub.ApiStandIn.list;
import static apistub.ApiStandIn.obj;
import static apistub.ApiStandIn.str;
import static apistub.ApiStandIn.strings;
import static apistub.ApiStandIn.success;

final class Garage {
    /** Document upload and delete paths, by the car field that keeps the document. */
    private static final String[][] DOCUMENTS = {
            {"/v1/car/photo/upload", "/v1/car/image/*", "image"},
            {"/v1/insurance/photo/upload", "/v1/insurance/image/*", "insurancecertificate"},
            {"/v1/rc/photo/upload", "/v1/rc/image/*", "rcertificate"},
            {"/v1/puc/photo/upload", "/v1/puc/image/*", "puccertificate"}};
    private static final int INDICATOR_PAGE = 20;

    private final ApiStandIn api;
    private final Map<String, Map<String, JsonObject>> cars = new HashMap<>();
    private int lastProfileId = 5000;

    Garage(ApiStandIn api) {
        this.api = api;
        api.route("GET", "/v1/user/profile", call -> new ArrayList<>(cars(call).values()));
        api.route("POST", "/v1/user/profile", this::save);
        api.route("PUT", "/v1/user/profile", this::update);
        api.route("GET", "/v1/user/profile/*", call -> arr(car(call, call.arg(0))));
        api.route("DELETE", "/v1/user/profile/*", this::delete);
        for (String[] document : DOCUMENTS) {
            api.route("POST", document[0], call -> upload(call, document[2]));
            api.route("DELETE", document[1], call -> deleteDocument(call, document[2]));
        }
        api.route("GET", "/v1/brands", call -> list(api.seed, "brands"));
        api.route("GET", "/v1/models", call -> list(api.seed, "models"));
        api.route("POST", "/v1/indicator/model/", this::indicators);
        api.route("GET", "/v1/indicator/*", this::indicator);
    }

    int carCount(Accounts.User user) {
        return cars.getOrDefault(user.id, new HashMap<>()).size();
    }

    /** The seeded model of a car id "brandId.modelId.variantId", or null. */
    JsonObject model(String carId) {
        String[] ids = String.valueOf(carId).split("\\.");
        for (JsonElement e : list(api.seed, "models")) {
            JsonObject model = e.getAsJsonObject();
            if (ids.length > 1 && ids[0].equals(str(model, "brandId")) && ids[1].equals(str(model, "modelId"))) {
                return model;
            }
        }
        return null;
    }

    /** "Brand Model" for a car id, or "" when the id is unknown. */
    String carName(String carId) {
        JsonObject model = model(carId);
        if (model == null) {
            return "";
        }
        for (JsonElement e : list(api.seed, "brands")) {
            if (str(model, "brandId").equals(str(e.getAsJsonObject(), "brandId"))) {
                return str(e.getAsJsonObject(), "brandLabel") + " " + str(model, "modelLabel");
            }
        }
        return str(model, "modelLabel");
    }

    private Map<String, JsonObject> cars(Call call) {
        return cars.computeIfAbsent(api.accounts.user(call).id, id -> new LinkedHashMap<>());
    }

    private JsonObject car(Call call, String profileId) {
        JsonObject car = cars(call).get(profileId);
        if (car == null) {
            throw bad("profileId", 905, "No such car");
        }
        return car;
    }

    private Object save(Call call) {
        Map<String, JsonObject> mine = cars(call);
        JsonObject car = checked(call.json());
        String profileId = String.valueOf(++lastProfileId);
        car.addProperty("profileId", profileId);
        car.addProperty("createdDate", now());
        car.addProperty("modifiedDate", now());
        for (String[] document : DOCUMENTS) {
            car.add(document[2], new JsonArray());
        }
        mine.put(profileId, car);
        return arr(obj("profileId", profileId));
    }

    private Object update(Call call) {
        JsonObject body = call.json();
        JsonObject car = car(call, str(body, "profileId"));
        JsonObject fields = checked(body);
        for (String key : new String[]{"carId", "label", "vrn", "vin"}) {
            car.add(key, fields.get(key));
        }
        car.addProperty("modifiedDate", now());
        return success();
    }

    private Object delete(Call call) {
        JsonObject car = car(call, call.arg(0));
        for (String[] document : DOCUMENTS) {
            for (JsonElement file : list(car, document[2])) {
                api.deleteFile(str(file.getAsJsonObject(), "name"));
            }
        }
        cars(call).remove(call.arg(0));
        return success();
    }

    /** A car as sent (carId, label, vrn, vin), checked the way the car screen checks it. */
    private JsonObject checked(JsonObject body) {
        if (model(str(body, "carId")) == null) {
            throw bad("carId", 904, "Please choose a car from the list");
        }
        if (blank(str(body, "label"))) {
            throw bad("label", 904, "Please give the car a name");
        }
        String vin = str(body, "vin");
        if (!blank(vin) && vin.trim().length() < 17) {
            throw bad("vin", 904, "A VIN has 17 characters");
        }
        return obj("profileId", null, "label", str(body, "label").trim(), "vrn", str(body, "vrn"),
                "carId", str(body, "carId"), "vin", vin);
    }

    /** Keeps the uploaded photo or document of a car (the form's profileId), replacing the old one. */
    private Object upload(Call call, String field) {
        Map<String, Call.Part> parts = call.parts();
        Call.Part profileId = parts.get("profileId");
        JsonObject car = car(call, profileId == null ? null : profileId.text());
        JsonObject file = api.storeFile(call, parts.get("file"));
        for (JsonElement old : list(car, field)) {
            api.deleteFile(str(old.getAsJsonObject(), "name"));
        }
        car.add(field, arr(file));
        car.addProperty("modifiedDate", now());
        return arr(obj("status", "success", "filename", arr(file)));
    }

    private Object deleteDocument(Call call, String field) {
        for (JsonObject car : cars(call).values()) {
            for (JsonElement file : list(car, field)) {
                if (call.arg(0).equals(str(file.getAsJsonObject(), "name"))) {
                    api.deleteFile(call.arg(0));
                    car.add(field, new JsonArray());
                    return success();
                }
            }
        }
        throw bad("name", 905, "No such file");
    }

    /** The indicators of the model of a car id, a page of 20 at a time (p, from 1). */
    private Object indicators(Call call) {
        JsonObject body = call.json();
        JsonObject model = model(str(body, "modelId"));
        if (model == null) {
            throw bad("modelId", 904, "Please choose a car from the list");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(api.seed, "indicators")) {
            JsonObject indicator = e.getAsJsonObject();
            List<String> models = strings(indicator, "models");
            if (models.isEmpty() || models.contains(str(model, "modelId"))) {
                found.add(obj("id", str(indicator, "id"), "icon", str(indicator, "icon"), "name", str(indicator, "name")));
            }
        }
        int page = Math.max(1, (int) ApiStandIn.num(body, "p"));
        int from = Math.min(found.size(), (page - 1) * INDICATOR_PAGE);
        return arr(obj("total", found.size(),
                "results", found.subList(from, Math.min(found.size(), from + INDICATOR_PAGE))));
    }

    private Object indicator(Call call) {
        for (JsonElement e : list(api.seed, "indicators")) {
            JsonObject indicator = e.getAsJsonObject();
            if (call.arg(0).equals(str(indicator, "id"))) {
                return arr(obj("indicator_name", str(indicator, "name"), "meaning", str(indicator, "meaning")));
            }
        }
        throw bad("id", 905, "No such indicator");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
