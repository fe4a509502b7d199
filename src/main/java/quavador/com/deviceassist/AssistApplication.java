/*
 * Keeps the running Application and a main-looper Handler in static fields, so any code can get an
 * application context or show a short toast from any thread. Both fields are set in onCreate, so
 * the static methods work only after the application has been created.
 */
package quavador.com.deviceassist;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AssistApplication extends Application {

    private static AssistApplication application;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getApplication() {
        return application;
    }

    /**
     * 可在任意线程调用，提示在主线程显示
     */
    public static void showToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
