// Stand-in for the app's servers (not the product's code): the server's in-memory store, seeded from the data files
// stubs/server/data/*.json and keeping what the app posts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Tables of JSON objects by name. Each data file is one JSON object whose members are tables: {"materials": [{...}],
 * "categories": [...]}; files are read in name order, a table named in two files gets both lists. "${server}" in a
 * file becomes the server's base url. Items are JSON objects; as(...) turns them into the app's entities or JCE
 * structs with Gson (fields by name).
 */
public final class Store {
    /** Where the data files are: -Dstub.data=DIR, else stubs/server/data under the working folder (the project). */
    private static final String DATA_PROPERTY = "stub.data";

    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<String, List<JsonObject>>();
    private final Map<String, Long> lastIds = new ConcurrentHashMap<String, Long>();

    Store(String base) {
        File dir = new File(System.getProperty(DATA_PROPERTY, "stubs/server/data"));
        File[] found = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (found == null) {
            android.util.Log.w("StubServer", "no seed data folder " + dir.getAbsolutePath());
            return;
        }
        Arrays.sort(found);
        for (File f : found) {
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("${server}", base);
                JsonObject root = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        add(e.getKey(), item.getAsJsonObject());
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("bad seed file " + f + ": " + e, e);
            }
        }
    }

    /** The table (live, newest last); empty when unknown. */
    public List<JsonObject> list(String table) {
        return tables.computeIfAbsent(table, k -> new java.util.concurrent.CopyOnWriteArrayList<JsonObject>());
    }

    /** Items of the table that pass the test, in table order. */
    public List<JsonObject> filter(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : list(table)) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Items whose field equals the value (compared as text), e.g. where("materials", "cateId", 3). */
    public List<JsonObject> where(String table, String field, Object value) {
        return filter(table, o -> text(o, field).equals(String.valueOf(value)));
    }

    /** The first item whose field equals the value, or null. */
    public JsonObject find(String table, String field, Object value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Items with the keyword (case-insensitive) in any of the fields. */
    public List<JsonObject> search(String table, String keyword, String... fields) {
        String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        return filter(table, o -> {
            for (String f : fields) {
                if (text(o, f).toLowerCase(Locale.ROOT).contains(k)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Page (first is firstPage, usually 0 or 1 as the API counts) of the given size. */
    public static <T> List<T> page(List<T> items, int page, int size, int firstPage) {
        int from = Math.max(0, (page - firstPage) * size);
        if (from >= items.size() || size <= 0) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + size)));
    }

    /** Items after the one with id lastId (all when lastId is not found or <= 0), at most size: "load more" by id. */
    public static List<JsonObject> after(List<JsonObject> items, String idField, long lastId, int size) {
        int from = 0;
        if (lastId > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (text(items.get(i), idField).equals(String.valueOf(lastId))) {
                    from = i + 1;
                }
            }
        }
        return page(items.subList(Math.min(from, items.size()), items.size()), 0, size, 0);
    }

    /** Keeps an item; when it has no "id", gives it the next one (above every id of the table). Returns it. */
    public synchronized JsonObject add(String table, JsonObject item) {
        long id = item.has("id") && item.get("id").isJsonPrimitive() ? parseLong(item.get("id").getAsString()) : 0;
        long last = lastIds.getOrDefault(table, 0L);
        if (!item.has("id")) {
            id = last + 1;
            item.addProperty("id", id);
        }
        lastIds.put(table, Math.max(last, id));
        list(table).add(item);
        return item;
    }

    /** Keeps an object of the app (entity or struct) as JSON. */
    public JsonObject add(String table, Object item) {
        return add(table, StubServer.GSON.toJsonTree(item).getAsJsonObject());
    }

    public boolean remove(String table, JsonObject item) {
        return list(table).remove(item);
    }

    /** Items read into the class (the app's entity or JCE struct) with Gson. */
    public static <T> T as(JsonObject item, Class<T> type) {
        return StubServer.GSON.fromJson(item, type);
    }

    public static <T> ArrayList<T> as(List<JsonObject> items, Class<T> type) {
        ArrayList<T> out = new ArrayList<T>();
        for (JsonObject o : items) {
            out.add(as(o, type));
        }
        return out;
    }

    /** A list as a JSON array (for answers built from stored items). */
    public static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** A field as text ("" when absent). */
    public static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
