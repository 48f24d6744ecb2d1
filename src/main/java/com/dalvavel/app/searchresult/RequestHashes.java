package com.dalvavel.app.searchresult;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.dalvavel.app.find.model.SearchParams;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class RequestHashes {

    /**
     * Builds a JsonObject from params, removes member "p", adds the Integer, String and Boolean entries of
     * map, and hashes the string form. Other value types are skipped, and any exception yields 0.
     */
    public static int computeRequestHash(final SearchParams params, final HashMap map) {
        int hash = 0;
        try {
            final JsonObject object = new GsonBuilder().create().toJsonTree(params).getAsJsonObject();
            object.remove("p");
            if (map != null) {
                final JSONObject jsonObject = new JSONObject(map);
                final Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    if (jsonObject.get(key) instanceof Integer) {
                        object.addProperty(key, (Number) jsonObject.get(key));
                    } else if (jsonObject.get(key) instanceof String) {
                        object.addProperty(key, (String) jsonObject.get(key));
                    } else if (jsonObject.get(key) instanceof Boolean) {
                        object.addProperty(key, (Boolean) jsonObject.get(key));
                    }
                }
            }
            // String.hashCode is used, so two requests match only when their serialized text
            // matches exactly, including member order.
            hash = object.toString().hashCode();
        } catch (Exception ignored) {
        }
        return hash;
    }
}
