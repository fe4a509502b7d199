/*
 * Wraps the list of devices that Gson fills from the JSON "devices" key.
 */
package quavador.com.deviceassist.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Result {
    @SerializedName("devices")
    private List<DeviceBean> devices;

    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
    }
    public List<DeviceBean> getDevices() {
        return devices;
    }
}
