/*
 * Caches one DexClassLoader per path string, each parented by the host's class loader; clearApk
 * empties the cache, so the next getClassLoader reads the file anew.
 */
package com.jaldara.plugin.manager;

import android.content.Context;

import com.jaldara.sdk.shell.utils.IOUtils;

import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Keeps one class loader per plug-in file; clearApk() forgets them, so a replaced file is loaded anew.
 */
public class LApkManager {

    private static final Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();

    public static synchronized ClassLoader getClassLoader(Context context, String apkPath) {
        // The key is the exact string, so two spellings of one path get separate loaders.
        ClassLoader loader = loaders.get(apkPath);
        if (loader == null) {
            loader = new DexClassLoader(apkPath, IOUtils.getLoadPath(context), null, context.getClassLoader());
            loaders.put(apkPath, loader);
        }
        return loader;
    }

    public static synchronized void clearApk() {
        loaders.clear();
    }

}
