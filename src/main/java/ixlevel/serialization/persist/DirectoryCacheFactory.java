/*
 * Keeps a process-wide registry of DirectoryCacheSet instances keyed by a unique name.
 * getOrCreateCache returns the registered set for a name if there is one. Otherwise it creates the
 * directory cachePath/uniqueName, checks access to it, builds the set and registers it. closeCache
 * unregisters a set and then closes it, so getCache stops returning that set.
 */
package ixlevel.serialization.persist;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ixlevel.serialization.Serializer;

public class DirectoryCacheFactory {

    /**
     * A static map shared by all callers. The name alone identifies a cache, whatever its path or
     * serializer.
     */
    private static Map<String, DirectoryCacheSet> caches = new HashMap<>();

    public static <T> void closeCache(DirectoryCacheSet<T> cache) {
        caches.remove(cache.getName());
        cache.close();
    }

    public static <T> DirectoryCacheSet<T> getCache(String uniqueName) {
        return caches.get(uniqueName);
    }

    @SuppressLint("NewApi")
    public static <T> DirectoryCacheSet<T> getOrCreateCache(String cachePath, String uniqueName,
                                                            Serializer<T> serializer)
                                                            throws IOException {
        // When the name is already registered, the cachePath and serializer passed in are ignored
        // and the existing set is returned.
        DirectoryCacheSet cache = caches.get(uniqueName);
        if (cache != null) {
            return cache;
        }

        // For example, cachePath "/data/cache" and uniqueName "logs" give the directory
        // "/data/cache/logs".
        File cacheDirectory = new File(cachePath, uniqueName);
        if (!cacheDirectory.isDirectory()) {
            // The result of mkdirs is not checked. If creation failed, the access checks below see
            // an unreadable directory and throw.
            cacheDirectory.mkdirs();
        }

        if (Build.VERSION_CODES.FROYO == Build.VERSION.SDK_INT) {
            // SDK 8: File.canExecute() is not available
            if (!cacheDirectory.canRead() || !cacheDirectory.canWrite()) {
                throw new IOException("Cannot access " + cacheDirectory);
            }
        } else {
            if (!cacheDirectory.canExecute() || !cacheDirectory.canRead() || !cacheDirectory.canWrite()) {
                throw new IOException("Cannot access " + cacheDirectory);
            }
        }

        // Directory access has already been verified at this point, before the new set is built.
        cache = new DirectoryCacheSet(uniqueName, cacheDirectory, serializer);
        caches.put(uniqueName, cache);
        return cache;
    }

}
