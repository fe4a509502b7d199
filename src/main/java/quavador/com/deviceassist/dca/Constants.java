/*
 * Holds the backend endpoint and web page URL templates for the device assistant. Tokens such as
 * %userId%, %productId% and %deviceName% are filled by plain string replacement; DCAPhone does
 * this for the three device APIs.
 */
package quavador.com.deviceassist.dca;

public class Constants {

    public static final String API_PREFIX = "http://api.device-assist.example";
    /**
     * Example: user 1001 and product p7 give /dcas/v1/users/1001/products/p7/devices.
     */
    public static final String DEVICE_BIND_API = API_PREFIX + "/dcas/v1/users/%userId%/products/%productId%/devices";
    public static final String DEVICE_QUERY_API = API_PREFIX + "/dcas/v1/users/%userId%/devices";
    public static final String DEVICE_DELETE_API = API_PREFIX + "/dcas/v1/users/%userId%/products/%productId%/devices/%deviceName%";

    public static final String WEBVIEW_URL_PREFIX = API_PREFIX + "/index.html";
    /**
     * Everything after # is a URL fragment, so the browser keeps it and does not send it to the
     * server.
     */
    public static final String SKILL_URL = WEBVIEW_URL_PREFIX + "?userId=%userId%&productId=%productId%&productVersion=latest&deviceId=%deviceId%#/skill";
    public static final String ME_URL = "http://account.device-assist.example/?userId=%userId%#/hybrid/account";
    public static final String CHAT_URL = WEBVIEW_URL_PREFIX + "?userId=%userId%&productId=%productId%&deviceId=%deviceId%#/dialog";

}
