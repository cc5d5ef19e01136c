/*
 * Stand-in for the pay-certification SDK's JSON writer (util.JsonHelper), over GsonProvider's Gson.
 */
package util;

public class JsonHelper {
    private static final JsonHelper INSTANCE = new JsonHelper();

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        return GsonProvider.get().toJson(value);
    }
}
