package app.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

public class CacheCleaner {

    /**
     * 清除缓存：Glide 的内存和磁盘缓存，应用的内部和外部缓存目录。
     * Glide's memory cache is cleared here on the main thread, the files on the pool.
     */
    public static void clean(Context context) {
        Context appContext = context.getApplicationContext();
        Glide.get(appContext).clearMemory();
        AppExecutor.getInstance().execute(() -> {
            Glide.get(appContext).clearDiskCache();
            deleteContents(appContext.getCacheDir());
            deleteContents(appContext.getExternalCacheDir());
        });
    }

    public static void clearCache(Context context) {
        clean(context);
    }

    /**
     * Deletes everything inside dir. Glide's disk cache directory is left to Glide, which keeps
     * its journal open there.
     */
    public static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (DiskCache.Factory.DEFAULT_DISK_CACHE_DIR.equals(file.getName())) {
                continue;
            }
            deleteContents(file);
            file.delete();
        }
    }
}
