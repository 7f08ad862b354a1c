/*
 * Wraps one lazily created, shared Gson instance for turning objects into JSON and JSON back into
 * typed objects.
 */
package yourpet.client.android.corelibrary;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson. parse throws on bad input; parseIfNull gives null instead (for null input or
 * text that does not parse).
 */
public class GsonUtils {

    private static GsonUtils sInstance;

    private final Gson mGson = new Gson();

    /**
     * synchronized so concurrent first calls share one instance.
     */
    public static synchronized GsonUtils getInstance() {
        if (sInstance == null) {
            sInstance = new GsonUtils();
        }
        return sInstance;
    }

    public Gson getGson() {
        return mGson;
    }

    public String parse(Object object) {
        return mGson.toJson(object);
    }

    /**
     * Type lets callers pass generic types, such as one taken from a TypeToken; malformed JSON
     * makes Gson throw.
     */
    public <T> T parse(Type type, String json) {
        return mGson.fromJson(json, type);
    }

    public String parseIfNull(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return mGson.toJson(object);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> T parseIfNull(Class<T> cls, String json) {
        // The cast picks the Type overload; without it this call would choose itself again and
        // recurse.
        return parseIfNull((Type) cls, json);
    }

    public <T> T parseIfNull(Type type, String json) {
        if (json == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
