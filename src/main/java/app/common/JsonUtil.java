/*
 * Wraps one shared Gson instance for writing objects as JSON and reading JSON arrays, and reads an
 * app asset into a string.
 */
package app.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Gson helpers of the SDK: lists from JSON text, JSON of an object, and asset files.
 */
public final class JsonUtil {

    public static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Builds the runtime type List of the given class so Gson creates elements of that class; a
     * bare List type would give generic maps instead.
     */
    public static <T> List<T> fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    public static String readAsset(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end; try-with-resources closes
            // the asset stream, and an IOException reaches the caller.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
