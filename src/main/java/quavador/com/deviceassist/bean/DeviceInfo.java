/*
 * Serializable holder of a device's Wi-Fi and Bluetooth MAC strings, so it can be serialized
 * together with a device record.
 */
package quavador.com.deviceassist.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private String wifiMac;
    private String btMac;

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getBtMac() {
        return btMac;
    }
}
