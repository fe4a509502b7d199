/*
 * Background service that keeps DCAPhone alive. Each start command creates it through getInstance
 * if needed, START_STICKY asks the system to recreate the service after it is killed, and
 * onDestroy releases both connections and then starts the service again.
 */
package quavador.com.deviceassist.dca;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DCAService extends Service {
    public static final String TAG = "DCAService";

    private static final int SERVICE_NOTIFICATION_ID = 230015;

    public DCAService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "DCAService on create");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        init();
        return START_STICKY;
    }

    private void init() {
        // 初始化连接
        DCAPhone.getInstance();
    }
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy..");
        DCAPhone.getInstance().release();
        super.onDestroy();
        // This restart creates a fresh DCAPhone, because release cleared the shared instance.
        Intent intent = new Intent(getApplicationContext(), DCAService.class);
        startService(intent);
    }
}
