/*
 * Stand-in for the pay-certification SDK's shared Gson (util.GsonProvider).
 */
package util;

import com.google.gson.Gson;

public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
