/*
 * Provides a per-installation identifier stored in the device_config preferences, plus a helper
 * that makes random UUIDs without hyphens.
 */
package quavador.com.deviceassist.util;

import quavador.com.deviceassist.AssistApplication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CommonUtil {

    /**
     * 本机唯一标识，首次生成后保存，之后保持不变
     */
    public static String getDeviceUniqueID() {
        SharedPreferences prefs = AssistApplication.getApplication().getSharedPreferences("device_config", Context.MODE_PRIVATE);
        String id = prefs.getString("device_unique_id", null);
        if (id == null) {
            id = getRandomUUID();
            // Saved only when absent, so every later call reads back the same id instead of making
            // a new one.
            prefs.edit().putString("device_unique_id", id).apply();
        }
        return id;
    }

    public static String getRandomUUID() {
        // Removes the four hyphens from the 36-character UUID text, leaving 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
