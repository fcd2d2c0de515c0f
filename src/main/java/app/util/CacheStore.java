/*
 * Keeps one lazily created instance whose CacheManager names each file by the key's hashCode
 * inside pay_cache in the app's cache folder. get reads a file back as UTF-8 text. put writes the
 * file and updates a per-file size table and a running total.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SDK's disk cache of API answers: one file per key in the app's cache folder.
 */
public final class CacheStore {

    private static CacheStore instance;

    public final CacheManager cache;

    private CacheStore(File cacheDir) {
        cache = new CacheManager(cacheDir);
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            // Only the cache folder is kept, not the context.
            instance = new CacheStore(new File(context.getApplicationContext().getCacheDir(), "pay_cache"));
        }
        return instance;
    }

    /** The text stored under the key, or null. */
    public String get(String key) {
        File file = cache.fileOf(key);
        if (!file.exists()) {
            return null;
        }
        // A read error counts as a miss, the same as a missing file.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, String value) {
        File file = cache.fileOf(key);
        try {
            // The folder is created on the first write. mkdirs returns false when the folder
            // already exists, and that result is ignored.
            cache.cacheDir.mkdirs();
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            Files.write(file.toPath(), bytes);
            // The total counts this process's writes only. Replacing a key subtracts its old
            // length, so 300 bytes over 200 adds 100. Files left from earlier runs start
            // uncounted.
            Long old = cache.entries.put(file, (long) bytes.length);
            cache.size.addAndGet(bytes.length - (old == null ? 0 : old));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The cache folder, its files and their total size. */
    public static final class CacheManager {
        public final Map<File, Long> entries = new ConcurrentHashMap<>();
        public final AtomicLong size = new AtomicLong();
        public final File cacheDir;

        CacheManager(File cacheDir) {
            this.cacheDir = cacheDir;
        }

        File fileOf(String key) {
            return new File(cacheDir, String.valueOf(key.hashCode()));
        }
    }
}
