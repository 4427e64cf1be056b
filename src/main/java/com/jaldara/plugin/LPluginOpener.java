/*
 * Opens a Service class from a plug-in file much as Context.bindService opens an installed one.
 * bindService first checks that the file exists, then loads the class through LApkManager's cached
 * loader. It gives the new instance the application context as its base and calls onCreate and
 * onBind directly. The resulting binder reaches the connection later, on the main thread.
 */
package com.jaldara.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jaldara.plugin.exception.NotFoundPluginException;
import com.jaldara.plugin.exception.PluginCreateFailedException;
import com.jaldara.plugin.manager.LApkManager;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Opens a service of a plug-in file, as Context.bindService opens an installed one.
 */
public class LPluginOpener {

    public static void bindService(Context context, String apkPath, String serviceClass, Intent intent,
            final ServiceConnection connection, int flags) {
        // The existence check comes first, so a missing file fails with NotFoundPluginException,
        // whose message holds the path, rather than as a create failure.
        if (!new File(apkPath).exists()) {
            throw new NotFoundPluginException(apkPath);
        }
        final IBinder binder;
        try {
            Service service = (Service) LApkManager.getClassLoader(context, apkPath).loadClass(serviceClass).newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            // A Service made with newInstance has no base context, so attachBaseContext is reached
            // by reflection; without it, context calls in onCreate would have nothing to delegate
            // to.
            attach.invoke(service, context.getApplicationContext());
            service.onCreate();
            binder = service.onBind(intent);
        } catch (Throwable e) {
            // Every failure, including a class that is not a Service (a ClassCastException),
            // becomes PluginCreateFailedException.
            throw new PluginCreateFailedException("Create plugin service failed: " + serviceClass + ", " + e);
        }
        final ComponentName component = new ComponentName(context.getPackageName(), serviceClass);
        // Posting runs onServiceConnected on the main looper thread, always after bindService has
        // returned, even when bindService is called from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(component, binder);
            }
        });
    }

}
