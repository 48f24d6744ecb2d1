/*
 * Stand-in for the app's API server (see ApiStandIn): quotes. The seeded service groups of each
 * quote category; a saved quote request, its photos, its confirmation for a mobile number, after
 * which each seeded vendor of the category near the given point answers with a price made from the
 * seeded option prices; and the user's quotes and their answers.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static apistub.ApiStandIn.arr;
import static apistub.ApiStandIn.bad;
import static apistub.ApiStandIn.blank;
import static apistub.ApiStandIn.km;
import static apistub.ApiStandIn.list;
import static apistub.ApiStandIn.num;
import static apistub.ApiStandIn.obj;
import static apistub.ApiStandIn.str;

final class Quotes {
    /** The path of the service groups of each quote category (1 service, 3 battery, 4 wheels, 6 accessories). */
    private static final Map<String, String> CATEGORIES = Map.of("1", "/v1/servicegroups", "3", "/v1/batterygroups",
            "4", "/v1/tyregroups", "6", "/v1/accessorygroups");
    private final ApiStandIn api;
    private final Map<String, JsonObject> quotes = new LinkedHashMap<>();

    Quotes(ApiStandIn api) {
        this.api = api;
        CATEGORIES.forEach((category, path) -> api.route("GET", path, call -> groups(category)));
        api.route("POST", "/v1/quote/save", this::save);
        api.route("POST", "/v1/quote/addPhoto", this::photo);
        api.route("POST", "/v1/quote/confirm", this::confirm);
        api.route("GET", "/v1/quote/userQuotes/*", this::userQuotes);
        api.route("GET", "/v1/quote/detail/*", this::detail);
    }

    private JsonArray groups(String category) {
        return list(api.seed.getAsJsonObject("serviceGroups"), category);
    }

    /** Keeps a quote request: the car, the point, the category, the options chosen (the query holds
     * the group key with the comma-joined option ids) and the description. A user signed in with a
     * verified mobile needs no confirmation, so the quote goes out at once. */
    private Object save(Call call) {
        JsonObject body = call.json();
        String category = str(body, "categoryIds");
        if (!CATEGORIES.containsKey(category)) {
            throw bad("categoryIds", 904, "Please choose what the quote is for");
        }
        if (api.garage.model(str(body, "carId")) == null) {
            throw bad("carId", 904, "Please choose a car from the list");
        }
        List<JsonObject> options = new ArrayList<>();
        for (JsonElement g : groups(category)) {
            String chosen = "," + call.query.getOrDefault(str(g.getAsJsonObject(), "key"), "") + ",";
            for (JsonElement o : list(g.getAsJsonObject(), "data")) {
                if (chosen.contains("," + str(o.getAsJsonObject(), "id") + ",")) {
                    options.add(o.getAsJsonObject());
                }
            }
        }
        if (options.isEmpty() && blank(str(body, "detail"))) {
            throw bad("detail", 904, "Please choose a service or describe the problem");
        }
        Accounts.User user = api.accounts.userOrNull(call);
        String id = "Q" + (7001 + quotes.size());
        JsonObject quote = obj("id", id, "userId", user == null ? null : user.id, "category", category,
                "carId", str(body, "carId"), "vendorId", str(body, "vendorId"), "lat", num(body, "lat"),
                "lon", num(body, "lon"), "detail", str(body, "detail"), "options", options, "photos", arr(),
                "status", 0, "addedOn", new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date()),
                "responses", arr());
        quotes.put(id, quote);
        if (user != null && user.mobileVerified == 1) {
            dispatch(quote, user, user.mobile);
        }
        return arr(obj("quoteId", id));
    }

    private Object photo(Call call) {
        Map<String, Call.Part> parts = call.parts();
        JsonObject quote = quote(parts.get("quoteId") == null ? null : parts.get("quoteId").text());
        JsonObject file = api.storeFile(call, parts.get("file"));
        quote.getAsJsonArray("photos").add(file);
        return arr(obj("status", "success", "filename", arr(file)));
    }

    /** Confirms a quote for the signed-in user's mobile; the vendors near it then answer, or, with
     * none, the quote is rejected. */
    private Object confirm(Call call) {
        Accounts.User user = api.accounts.user(call);
        JsonObject body = call.json();
        JsonObject quote = quote(str(body, "quoteId"));
        if (str(quote, "userId") != null && !user.id.equals(str(quote, "userId"))) {
            throw bad("quoteId", 905, "No such quote");
        }
        String mobile = str(body, "mobile");
        if (!ApiStandIn.isMobile(mobile)) {
            throw bad("mobile", 904, "Please enter a valid mobile number");
        }
        dispatch(quote, user, mobile);
        return arr(obj("quoteId", str(quote, "id")));
    }

    private void dispatch(JsonObject quote, Accounts.User user, String mobile) {
        quote.addProperty("userId", user.id);
        quote.addProperty("mobile", mobile);
        JsonArray responses = new JsonArray();
        for (JsonElement e : list(api.seed, "vendors")) {
            JsonObject vendor = e.getAsJsonObject();
            boolean chosen = blank(str(quote, "vendorId")) ? km(num(quote, "lat"), num(quote, "lon"),
                    num(vendor, "lat"), num(vendor, "lon")) <= api.seed.getAsJsonObject("search").get("quoteRadius").getAsInt()
                    : str(quote, "vendorId").equals(str(vendor, "id"));
            if (chosen && vendor.get("quotes").getAsBoolean() && str(quote, "category").equals(str(vendor, "catId"))) {
                responses.add(answer(quote, vendor));
            }
        }
        quote.add("responses", responses);
        quote.addProperty("status", responses.size() > 0 ? 1 : 2);
    }

    /** One vendor's answer: each option at its seeded price times the vendor's price factor. */
    private JsonObject answer(JsonObject quote, JsonObject vendor) {
        double factor = num(vendor, "priceFactor") == 0 ? 1 : num(vendor, "priceFactor");
        List<String> lines = new ArrayList<>();
        long total = 0;
        for (JsonElement o : list(quote, "options")) {
            long price = Math.round(num(o.getAsJsonObject(), "price") * factor);
            total += price;
            lines.add(str(o.getAsJsonObject(), "label") + ": Rs " + price);
        }
        List<String> extra = new ArrayList<>();
        if (!blank(str(quote, "detail"))) {
            extra.add("Inspection for \"" + str(quote, "detail") + "\" is included");
        }
        return obj("quoteId", str(quote, "id"), "vendorId", str(vendor, "id"), "vendorName", str(vendor, "name"),
                "contact", str(vendor, "contact"), "url", api.vendors.detailUrl(vendor), "price", String.valueOf(total),
                "addedOn", str(quote, "addedOn"), "additionalText", extra, "responseDetail", lines,
                "responseSummary", lines.size() + " item(s) for " + api.garage.carName(str(quote, "carId")),
                "categoryId", str(quote, "category"), "photo", "", "locality", str(vendor, "locality"));
    }

    /** The signed-in user's quotes, newest first, ten a page. */
    private Object userQuotes(Call call) {
        Accounts.User user = api.accounts.user(call);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject quote : quotes.values()) {
            if (user.id.equals(str(quote, "userId"))) {
                mine.add(0, quote);
            }
        }
        int from = Math.min(mine.size(), (Math.max(1, Integer.parseInt(call.arg(0))) - 1) * 10);
        JsonArray page = new JsonArray();
        for (JsonObject quote : mine.subList(from, Math.min(mine.size(), from + 10))) {
            String category = str(quote, "category");
            List<String> labels = new ArrayList<>();
            for (JsonElement o : list(quote, "options")) {
                labels.add(str(o.getAsJsonObject(), "label"));
            }
            String chosen = String.join(", ", labels);
            int status = quote.get("status").getAsInt();
            page.add(obj("quoteId", str(quote, "id"), "title", api.garage.carName(str(quote, "carId")),
                    "services", "1".equals(category) ? chosen : "", "accessories", "6".equals(category) ? chosen : "",
                    "tyreBrands", "4".equals(category) ? chosen : "", "batteryBrands", "3".equals(category) ? chosen : "",
                    "status", String.valueOf(status),
                    "statusText", status == 1 ? "Quotes received" : status == 2 ? "Rejected" : "Awaiting confirmation",
                    "vendorId", str(quote, "vendorId"), "addedOn", str(quote, "addedOn"),
                    "rejectionReason", status == 2 ? "No vendor near you gives quotes for this yet" : null));
        }
        return arr(obj("total", String.valueOf(mine.size()), "result", page));
    }

    private Object detail(Call call) {
        Accounts.User user = api.accounts.user(call);
        JsonObject quote = quote(call.arg(0));
        if (!user.id.equals(str(quote, "userId"))) {
            throw bad("quoteId", 905, "No such quote");
        }
        return arr(obj("responses", quote.get("responses")));
    }

    private JsonObject quote(String id) {
        JsonObject quote = id == null ? null : quotes.get(id);
        if (quote == null) {
            throw bad("quoteId", 905, "No such quote");
        }
        return quote;
    }
}
