/*
 * Stand-in for the app's API server (see ApiStandIn): the seeded vendors. Search and suggestions
 * (by category, text and distance), popular keywords, browse categories, vendor detail, reviews,
 * error reports, deals, suggested vendors, and the Google Places autocomplete and geocode answers
 * from the seeded places.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static apistub.ApiStandIn.arr;
import static apistub.ApiStandIn.bad;
import static apistub.ApiStandIn.blank;
import static apistub.ApiStandIn.km;
import static apistub.ApiStandIn.list;
import static apistub.ApiStandIn.num;
import static apistub.ApiStandIn.obj;
import static apistub.ApiStandIn.str;
import static apistub.ApiStandIn.strings;
import static apistub.ApiStandIn.success;

final class Vendors {
    private static final String DETAIL_PATH = "/v1/vendor/detail/";
    private static final String[] LISTS = {"specializations", "facilities", "brands", "accessories",
            "accessoryBrands", "batteryBrands", "tyreBrands"};
    private final ApiStandIn api;
    private final JsonObject search;
    private final Map<String, JsonObject> vendors = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> reviews = new HashMap<>();
    private final Map<String, Integer> searches = new TreeMap<>();
    private final Map<String, Integer> dealViews = new HashMap<>();
    private final Map<String, JsonObject> suggested = new HashMap<>();

    Vendors(ApiStandIn api) {
        this.api = api;
        search = api.seed.getAsJsonObject("search");
        for (JsonElement e : list(api.seed, "vendors")) {
            vendors.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : list(api.seed, "reviews")) {
            JsonObject review = e.getAsJsonObject().deepCopy();
            reviews.computeIfAbsent(str(review, "vendorId"), k -> new ArrayList<>()).add(review);
        }
        api.route("POST", "/v1/vendor/search", this::search);
        api.route("POST", "/v1/vendor/suggest", this::suggest);
        api.route("GET", "/v1/vendor/popular", this::popular);
        api.route("GET", "/v1/browseCategories", call -> sorted(list(api.seed, "categories")));
        api.route("GET", DETAIL_PATH + "*", call -> arr(detail(call, vendor(call.arg(0)))));
        api.route("POST", "/v1/vendor/review", this::review);
        api.route("GET", "/v1/vendor/review/*", this::ownReview);
        api.route("GET", "/v1/vendor/reviews/*", this::reviews);
        api.route("POST", "/v1/vendor/rating", this::review);
        api.route("POST", "/v1/vendor/deals", this::vendorDeals);
        api.route("POST", "/v1/vendor/reportError", this::report);
        api.route("GET", "/v1/getDealsCategory", call -> list(api.seed, "dealCategories"));
        api.route("POST", "/v1/getDeals", this::deals);
        api.route("POST", "/v1/getDealTnc", this::terms);
        api.route("POST", "/v1/suggestVendor", this::suggestVendor);
        api.route("POST", "/v1/suggestVendor/addPhoto", this::suggestedPhoto);
        api.route("GET", "/maps/api/place/autocomplete/json", this::autocomplete);
        api.route("GET", "/maps/api/geocode/json", this::geocode);
    }

    private JsonObject vendor(String id) {
        JsonObject vendor = vendors.get(id);
        if (vendor == null) {
            throw bad("vendorId", 905, "No such vendor");
        }
        return vendor;
    }

    // ---- search, suggestions, popular keywords

    /** Vendors matching the text (q) within the radius (km) of the point, filtered, sorted and paged. */
    private Object search(Call call) {
        JsonObject body = call.json();
        Map<String, String> filters = call.query;
        String q = str(body, "q");
        double lat = num(body, "lat") != 0 ? num(body, "lat") : num(body, "clat");
        double lon = num(body, "lon") != 0 ? num(body, "lon") : num(body, "clon");
        int radius = blank(filters.get("radius")) ? search.get("defaultRadius").getAsInt()
                : (int) Double.parseDouble(filters.get("radius"));
        if (!blank(q)) {
            searches.merge(q.trim().toLowerCase(Locale.ROOT), 1, Integer::sum);
        }
        List<JsonObject> near = new ArrayList<>();
        Map<String, Double> distance = new HashMap<>();
        for (JsonObject vendor : vendors.values()) {
            double d = km(lat, lon, num(vendor, "lat"), num(vendor, "lon"));
            if (d <= radius && matches(vendor, q)) {
                near.add(vendor);
                distance.put(str(vendor, "id"), d);
            }
        }
        List<String> brands = chosen(filters, "brands");
        List<String> facilities = chosen(filters, "facilities");
        boolean openNow = "1".equals(filters.get("open_now"));
        boolean offers = "1".equals(filters.get("offers"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject vendor : near) {
            if ((!openNow || openNow(vendor)) && (!offers || offers(vendor) > 0)
                    && (brands.isEmpty() || brands.stream().anyMatch(strings(vendor, "brands")::contains))
                    && strings(vendor, "facilities").containsAll(facilities)) {
                found.add(vendor);
            }
        }
        Comparator<JsonObject> byDistance = Comparator.comparing(v -> distance.get(str(v, "id")));
        found.sort("true".equals(filters.get("srat"))
                ? Comparator.comparing((JsonObject v) -> -rating(v)).thenComparing(byDistance) : byDistance);
        int size = search.get("pageSize").getAsInt();
        int from = Math.min(found.size(), (Math.max(1, (int) num(body, "p")) - 1) * size);
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject vendor : found.subList(from, Math.min(found.size(), from + size))) {
            results.add(result(call, vendor, distance.get(str(vendor, "id"))));
        }
        int applied = (openNow ? 1 : 0) + (offers ? 1 : 0) + (brands.isEmpty() ? 0 : 1) + (facilities.isEmpty() ? 0 : 1);
        JsonArray groups = arr(obj("key", "filterby", "type", 1, "sectionLabel", "Filter by", "subFilterCount", 2,
                "sectionPriority", 3, "values", arr(
                        choice("open_now", "Open now", "1", near.stream().filter(this::openNow).count(), openNow),
                        choice("offers", "Offers", "1", near.stream().filter(v -> offers(v) > 0).count(), offers))));
        groups.add(group(near, "brands", "Car brands", 4, brands));
        groups.add(group(near, "facilities", "Facilities", 5, facilities));
        return arr(obj("result", results, "filters", groups,
                "distance", obj("dist", radius, "max", search.get("maxRadius"), "min", 1,
                        "default", search.get("defaultRadius"), "type", 4, "sectionLabel", "Distance", "sectionPriority", 2),
                "sort", obj("sectionLabel", "Sort by", "sectionPriority", 1, "type", 3),
                "total", found.size(), "filterAppliedCount", applied, "radius", radius));
    }

    /** True when every word of the text is found in the vendor's name, place, services, lists or category words. */
    private boolean matches(JsonObject vendor, String q) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"name", "locality", "services", "tags", "fuelTypes"}) {
            text.append(' ').append(str(vendor, key));
        }
        for (String key : LISTS) {
            text.append(' ').append(strings(vendor, key));
        }
        text.append(' ').append(strings(search.getAsJsonObject("categoryWords"), str(vendor, "catId")));
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        return blank(q) || Arrays.stream(q.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
                .allMatch(haystack::contains);
    }

    private static List<String> chosen(Map<String, String> filters, String key) {
        List<String> values = new ArrayList<>();
        for (String value : String.valueOf(filters.getOrDefault(key, "")).split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    private static JsonObject choice(String key, String name, String value, long count, boolean selected) {
        return obj("name", name, "value", value, "key", key, "count", count, "selected", selected, "showCount", true);
    }

    /** A multi-choice filter of the values of one vendor list, with the number of vendors of each. */
    private static JsonObject group(List<JsonObject> vendors, String key, String label, int priority, List<String> chosen) {
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject vendor : vendors) {
            for (String value : strings(vendor, key)) {
                counts.merge(value, 1, Integer::sum);
            }
        }
        JsonArray values = new JsonArray();
        counts.forEach((value, count) -> values.add(choice(key, value, value, count, chosen.contains(value))));
        return obj("key", key, "type", 2, "sectionLabel", label, "subFilterCount", counts.size(),
                "sectionPriority", priority, "values", values);
    }

    /** One search result, as the app's PlaceResult reads it. */
    private JsonObject result(Call call, JsonObject v, double distance) {
        return obj("id", str(v, "id"), "name", str(v, "name"), "locality", str(v, "locality"),
                "contact", str(v, "contact"), "coord", num(v, "lat") + "," + num(v, "lon"),
                "distance", String.format(Locale.ROOT, "%.1f km", distance), "services", str(v, "services"),
                "open_now", openNow(v), "timing", timing(v), "rating", ratingText(v), "fueltypes", str(v, "fuelTypes"),
                "category", v.get("catId").getAsInt(), "imagebaseurl", "http://" + call.header("Host") + "/files",
                "photos", strings(v, "photos"), "offers", offers(v), "url", detailUrl(v),
                "accessories", join(v, "accessories"), "tyreBrands", join(v, "tyreBrands"), "brands", join(v, "brands"),
                "facilities", join(v, "facilities"), "accessoryBrands", join(v, "accessoryBrands"),
                "batteryBrands", join(v, "batteryBrands"), "tags", str(v, "tags"));
    }

    /** Up to ten sub-categories and vendors whose name holds the text (two letters at least). */
    private Object suggest(Call call) {
        String q = String.valueOf(str(call.json(), "q")).trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (q.length() >= 2) {
            for (JsonElement group : list(api.seed, "categories")) {
                for (JsonElement e : list(group.getAsJsonObject(), "data")) {
                    JsonObject item = e.getAsJsonObject();
                    if (str(item, "label").toLowerCase(Locale.ROOT).contains(q)) {
                        found.add(obj("label", str(item, "label"), "value", str(item, "value"), "url", str(item, "url")));
                    }
                }
            }
            for (JsonObject vendor : vendors.values()) {
                if (str(vendor, "name").toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(obj("label", str(vendor, "name") + ", " + str(vendor, "locality"),
                            "value", str(vendor, "name"), "url", detailUrl(vendor)));
                }
            }
        }
        found.sort(Comparator.comparing(s -> !str(s, "label").toLowerCase(Locale.ROOT).startsWith(q)));
        return found.subList(0, Math.min(10, found.size()));
    }

    /** The ten most searched texts: the searches made here added to the seeded counts. */
    private Object popular(Call call) {
        Map<String, Integer> counts = new TreeMap<>(searches);
        Map<String, String> labels = new HashMap<>();
        for (JsonElement e : list(api.seed, "popularKeywords")) {
            JsonObject keyword = e.getAsJsonObject();
            String key = str(keyword, "value").toLowerCase(Locale.ROOT);
            counts.merge(key, keyword.get("count").getAsInt(), Integer::sum);
            labels.put(key, str(keyword, "label"));
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : ranked.subList(0, Math.min(10, ranked.size()))) {
            out.add(obj("label", labels.getOrDefault(entry.getKey(), entry.getKey()), "value", entry.getKey(), "url", null));
        }
        return out;
    }

    private static JsonArray sorted(JsonArray items) {
        List<JsonElement> out = new ArrayList<>();
        items.forEach(out::add);
        out.sort(Comparator.comparing(e -> e.getAsJsonObject().get("priority").getAsInt()));
        return ApiStandIn.GSON.toJsonTree(out).getAsJsonArray();
    }

    // ---- vendor detail and reviews

    String detailUrl(JsonObject vendor) {
        return "https://api.service.example" + DETAIL_PATH + str(vendor, "id");
    }

    /** The vendor as the app's ProviderDetail reads it. */
    private JsonObject detail(Call call, JsonObject v) {
        return obj("providerId", str(v, "id"), "catId", v.get("catId").getAsInt(), "name", str(v, "name"),
                "locality", str(v, "locality"), "address", str(v, "address"), "lat", str(v, "lat"), "lon", str(v, "lon"),
                "timing", timing(v), "opennow", openNow(v), "days", dayFlags(v), "contact", str(v, "contact"),
                "rating", ratingText(v), "reviews", obj("total", reviews.getOrDefault(str(v, "id"), List.of()).size()),
                "imagebaseurl", "http://" + call.header("Host") + "/files", "images", items(v, "photos", "photo"),
                "specializations", items(v, "specializations", "specialization"),
                "facilities", items(v, "facilities", "facility"), "brands", logos(v),
                "accessories", items(v, "accessories", "accessory"),
                "accessories_brands", items(v, "accessoryBrands", "brands"),
                "battery_brands", items(v, "batteryBrands", "brands"), "tyre_brands", items(v, "tyreBrands", "brands"),
                "tyre_sizes", items(v, "tyreSizes", "size"), "fueltypes", str(v, "fuelTypes"),
                "towcharges", str(v, "towCharges"), "puncturetiming", str(v, "punctureTiming"),
                "tags", str(v, "tags"), "payment", str(v, "payment"), "quotes", v.get("quotes").getAsBoolean(),
                "offers", offers(v));
    }

    /** Adds or replaces the signed-in user's review of a vendor (rating 1 to 5); a rating alone
     * keeps the comment of the user's earlier review. */
    private Object review(Call call) {
        Accounts.User user = api.accounts.user(call);
        JsonObject body = call.json();
        JsonObject vendor = vendor(str(body, "vendor"));
        double rating = num(body, "rating");
        if (rating < 1 || rating > 5) {
            throw bad("rating", 904, "Please give a rating from 1 to 5");
        }
        List<JsonObject> list = reviews.computeIfAbsent(str(vendor, "id"), k -> new ArrayList<>());
        String comment = body.has("comment") ? String.valueOf(str(body, "comment")).trim() : "";
        for (JsonObject old : list) {
            if (user.id.equals(str(old, "userId")) && !body.has("comment")) {
                comment = str(old, "comment");
            }
        }
        list.removeIf(r -> user.id.equals(str(r, "userId")));
        list.add(obj("vendorId", str(vendor, "id"), "userId", user.id, "reviewer",
                (user.firstName + " " + user.lastName).trim(), "rating", rating,
                "comment", comment, "date", LocalDate.now().toString(), "photo", arr()));
        return success();
    }

    /** The signed-in user's review of the vendor, or none. */
    private Object ownReview(Call call) {
        Accounts.User user = api.accounts.user(call);
        for (JsonObject r : reviews.getOrDefault(str(vendor(call.arg(0)), "id"), List.of())) {
            if (user.id.equals(str(r, "userId"))) {
                return arr(obj("rating", str(r, "rating"), "comment", str(r, "comment"), "date", str(r, "date")));
            }
        }
        return arr();
    }

    /** A vendor's reviews, newest first, ten a page (page, from 1). */
    private Object reviews(Call call) {
        List<JsonObject> all = new ArrayList<>(reviews.getOrDefault(str(vendor(call.arg(0)), "id"), List.of()));
        all.sort(Comparator.comparing((JsonObject r) -> str(r, "date")).reversed());
        int page = Math.max(1, Integer.parseInt(call.query.getOrDefault("page", "1")));
        int from = Math.min(all.size(), (page - 1) * 10);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : all.subList(from, Math.min(all.size(), from + 10))) {
            out.add(obj("rating", str(r, "rating"), "comment", str(r, "comment"), "date", str(r, "date"),
                    "reviewer", str(r, "reviewer"), "photo", list(r, "photo")));
        }
        return arr(obj("total", all.size(), "reviews", out));
    }

    private Object report(Call call) {
        JsonObject body = call.json();
        vendor(str(body, "providerId"));
        if (list(body, "issue").size() == 0 && blank(str(body, "comment"))) {
            throw bad("issue", 904, "Please choose what is wrong");
        }
        body.addProperty("category", call.query.get("category"));
        api.keep("report", body);
        return arr(obj("status", "success"));
    }

    private double rating(JsonObject vendor) {
        return reviews.getOrDefault(str(vendor, "id"), List.of()).stream()
                .mapToDouble(r -> num(r, "rating")).average().orElse(0);
    }

    private String ratingText(JsonObject vendor) {
        double rating = rating(vendor);
        return rating == 0 ? "" : String.format(Locale.ROOT, "%.1f", rating);
    }

    /** The vendor's open days as the app reads them: seven flags from Sunday, 1 for open. */
    private static JsonArray dayFlags(JsonObject vendor) {
        JsonArray flags = new JsonArray();
        for (int day = 0; day < 7; day++) {
            flags.add(strings(vendor, "days").contains(String.valueOf(day == 0 ? 7 : day)) ? 1 : 0);
        }
        return flags;
    }

    /** Open now, in the seeded time zone, on the vendor's days (1 Monday to 7 Sunday) and hours. */
    private boolean openNow(JsonObject vendor) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(search.get("timeZone").getAsString()));
        String[] hours = str(vendor, "hours").split("-");
        LocalTime time = now.toLocalTime();
        return strings(vendor, "days").contains(String.valueOf(now.getDayOfWeek().getValue()))
                && !time.isBefore(LocalTime.parse(hours[0])) && time.isBefore(LocalTime.parse(hours[1]));
    }

    private static String timing(JsonObject vendor) {
        return str(vendor, "hours").replace("-", " - ");
    }

    private static String join(JsonObject vendor, String key) {
        return String.join(", ", strings(vendor, key));
    }

    /** The logos of the car brands a vendor serves, from the seeded brands. */
    private JsonArray logos(JsonObject vendor) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(api.seed, "brands")) {
            if (strings(vendor, "brands").contains(str(e.getAsJsonObject(), "brandLabel"))) {
                out.add(obj("brandLogo", str(e.getAsJsonObject(), "brandLogo")));
            }
        }
        return out;
    }

    private static JsonArray items(JsonObject vendor, String key, String field) {
        JsonArray out = new JsonArray();
        for (String value : strings(vendor, key)) {
            out.add(obj(field, value));
        }
        return out;
    }

    // ---- deals

    /** The vendor's deals that have not expired. */
    private int offers(JsonObject vendor) {
        int count = 0;
        for (JsonElement e : list(api.seed, "deals")) {
            if (str(vendor, "id").equals(str(e.getAsJsonObject(), "vendorId")) && live(e.getAsJsonObject())) {
                count++;
            }
        }
        return count;
    }

    private static boolean live(JsonObject deal) {
        return !LocalDate.parse(str(deal, "dealExpiry")).isBefore(LocalDate.now());
    }

    /** Live deals of a category ("99": the featured ones) near the point, nearest first, paged. */
    private Object deals(Call call) {
        JsonObject body = call.json();
        String category = str(body, "dealCatId");
        int radius = (int) num(body, "radius") > 0 ? (int) num(body, "radius") : search.get("dealRadius").getAsInt();
        Map<JsonObject, Double> found = new LinkedHashMap<>();
        for (JsonElement e : list(api.seed, "deals")) {
            JsonObject deal = e.getAsJsonObject();
            JsonObject vendor = vendors.get(str(deal, "vendorId"));
            double d = km(num(body, "lat"), num(body, "lon"), num(vendor, "lat"), num(vendor, "lon"));
            if (live(deal) && d <= radius && ("99".equals(category) ? deal.get("featured").getAsBoolean()
                    : String.valueOf(category).equals(str(deal, "dealCatId")))) {
                found.put(deal, d);
            }
        }
        List<JsonObject> sorted = new ArrayList<>(found.keySet());
        sorted.sort(Comparator.comparing(found::get));
        int size = (int) num(body, "pageCount") > 0 ? (int) num(body, "pageCount") : 10;
        int from = Math.min(sorted.size(), (Math.max(1, (int) num(body, "page")) - 1) * size);
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject deal : sorted.subList(from, Math.min(sorted.size(), from + size))) {
            page.add(dealItem(deal));
        }
        return arr(obj("total", sorted.size(), "deals", page));
    }

    /** The live deals of one vendor. */
    private Object vendorDeals(Call call) {
        String id = str(vendor(str(call.json(), "vendorId")), "id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(api.seed, "deals")) {
            if (id.equals(str(e.getAsJsonObject(), "vendorId")) && live(e.getAsJsonObject())) {
                found.add(dealItem(e.getAsJsonObject()));
            }
        }
        return arr(obj("total", found.size(), "deals", found));
    }

    /** A deal as the app's DealItem reads it. */
    private JsonObject dealItem(JsonObject deal) {
        JsonObject vendor = vendors.get(str(deal, "vendorId"));
        return obj("dealId", deal.get("dealId").getAsInt(), "productCatId", vendor.get("catId").getAsInt(),
                "dealTitle", str(deal, "dealTitle"), "dealDesc", str(deal, "dealDesc"), "dealImg", str(deal, "dealImg"),
                "targetUrl", detailUrl(vendor), "dealLoc", str(vendor, "locality"),
                "dealExpiry", str(deal, "dealExpiry"), "dealViews", String.valueOf(dealViews.getOrDefault(str(deal, "dealId"), 0)),
                "highlightedText", deal.get("highlightedText"), "highlightedColor", str(deal, "highlightedColor"));
    }

    /** A deal's terms; each look counts as a view of the deal. */
    private Object terms(Call call) {
        String id = str(call.json(), "dealId");
        for (JsonElement e : list(api.seed, "deals")) {
            if (str(e.getAsJsonObject(), "dealId").equals(id)) {
                dealViews.merge(id, 1, Integer::sum);
                return arr(obj("tnc", e.getAsJsonObject().get("tnc")));
            }
        }
        throw bad("dealId", 905, "No such deal");
    }

    // ---- vendors suggested by users

    private Object suggestVendor(Call call) {
        JsonObject body = call.json();
        if (blank(str(body, "vendorName")) || blank(str(body, "address"))) {
            throw bad(blank(str(body, "vendorName")) ? "vendorName" : "address", 904, "Please give the vendor's name and address");
        }
        if (!blank(str(body, "mobile")) && !ApiStandIn.isMobile(str(body, "mobile"))) {
            throw bad("mobile", 904, "Please enter a valid mobile number");
        }
        String id = "S" + (suggested.size() + 1);
        JsonObject vendor = body.deepCopy();
        vendor.addProperty("vId", id);
        vendor.add("photos", new JsonArray());
        Accounts.User user = api.accounts.userOrNull(call);
        vendor.addProperty("userId", user == null ? null : user.id);
        suggested.put(id, vendor);
        api.keep("vendor", vendor);
        return arr(obj("vId", id));
    }

    private Object suggestedPhoto(Call call) {
        Map<String, Call.Part> parts = call.parts();
        JsonObject vendor = parts.get("vId") == null ? null : suggested.get(parts.get("vId").text());
        if (vendor == null) {
            throw bad("vId", 905, "No such suggested vendor");
        }
        JsonObject file = api.storeFile(call, parts.get("file"));
        vendor.getAsJsonArray("photos").add(file);
        return arr(obj("status", "success", "filename", arr(file)));
    }

    // ---- Google Places autocomplete and geocode, from the seeded places

    private Object autocomplete(Call call) {
        // Only the input and components parameters are read. Google's Place Autocomplete also
        // takes key, location, radius and language, and this stub ignores them all. A request
        // without a key still gets predictions here, where Google answers REQUEST_DENIED.
        String input = String.valueOf(call.query.get("input")).trim().toLowerCase(Locale.ROOT);
        // Google accepts up to five countries joined by "|", as in country:in|country:lk. This
        // stub strips every "country:" and compares all that is left with a single place's
        // country, so "in|lk" matches no seeded place.
        String country = String.valueOf(call.query.get("components")).replace("country:", "");
        JsonArray predictions = new JsonArray();
        for (JsonElement e : list(api.seed, "places")) {
            JsonObject place = e.getAsJsonObject();
            // A blank input gives ZERO_RESULTS in this stub, where Google answers INVALID_REQUEST.
            // Matching here is a plain case-insensitive substring test on the seeded description.
            if (!input.isEmpty() && predictions.size() < 5 && str(place, "description").toLowerCase(Locale.ROOT).contains(input)
                    && (call.query.get("components") == null || str(place, "country").equalsIgnoreCase(country))) {
                // Each prediction carries only description and place_id. Google's predictions also
                // hold matched_substrings, structured_formatting, terms and types.
                predictions.add(obj("description", str(place, "description"), "place_id", str(place, "place_id")));
            }
        }
        return obj("predictions", predictions, "status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
    }

    /**
     * Only place_id is looked up. Google also geocodes the address and latlng parameters and
     * requires a key, but this stub ignores all three. A request made by address or latlng falls
     * through to ZERO_RESULTS here.
     */
    private Object geocode(Call call) {
        for (JsonElement e : list(api.seed, "places")) {
            JsonObject place = e.getAsJsonObject();
            if (str(place, "place_id").equals(call.query.get("place_id"))) {
                // Each result holds just place_id, formatted_address and geometry.location.
                // Google's results also carry address_components, types, and the location_type and
                // viewport inside geometry.
                return obj("results", arr(obj("place_id", str(place, "place_id"),
                        "formatted_address", str(place, "description"),
                        "geometry", obj("location", obj("lat", place.get("lat"), "lng", place.get("lng"))))), "status", "OK");
            }
        }
        return obj("results", arr(), "status", "ZERO_RESULTS");
    }
}
